/*
 * Shows a video file on a TextureView and hands playback to a ZExoPlayer, reporting player events
 * to an optional VideoTextureInterface. prepare() must run first: it resolves the file path, reads
 * width, height and duration (from MediaMetadataRetriever, or from a short-lived MediaPlayer when
 * parsing fails or for reference videos), then registers the view as its own surface listener.
 * When the texture becomes available it allocates frame bitmaps, wraps the texture in a Surface
 * and creates a player. When the texture is destroyed it saves the position and releases the
 * player, bitmaps, retriever and surface, and playerAvailable() later seeks a new player back to
 * that position.
 */
package com.quarotia.videotextureview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.daldenix.utils.Command;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.utils.SettingUtility;
import com.daldenix.utils.Size;
import com.daldenix.utils.VideoAndFileUtils;
import com.quarotia.IZPlayer;
import com.quarotia.TestSingleVideoActivity;
import com.quarotia.exoplayer.ZExoPlayer;
import com.quarotia.exoplayer.ZPlayerCallBack;

import java.io.IOException;

public class VideoTextureView extends AbstractVideoTextureView implements TextureView.SurfaceTextureListener, ZPlayerCallBack, VideoTextureViewInterface {

    private VideoTextureInterface textureInterface;
    public Command onPlayerAvailableListener;
    private Bitmap templateFrame;
    private Bitmap currentFrame;
    private Canvas currentCanvas;
    private IZPlayer mPlayer;
    /**
     * Playback position to restore, or -1 when there is none; set when a player is released and
     * consumed once by playerAvailable().
     */
    private long savedPosition = -1;
    /**
     * Milliseconds; set by prepare and replaced by the player's own duration in startNewPlayer
     * when that is positive.
     */
    private int duration;
    private Surface surface;
    private boolean isFlip;
    private boolean isHighPerformance;
    private String filePath;
    /**
     * Source video size; stays 0 until prepare reads it, which sends onMeasure to its fallback
     * branch.
     */
    public int videoW, videoH, width, height;
    public boolean fullScreen;
    MediaMetadataRetriever metaRetriever;
    private AlertDialog.Builder errorDialog;
    private int videoRotation;

    private boolean isMuteAudio;


    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * videoResId == -1 marks a user video and any other value a reference video. Any exception
     * shows one warning dialog that finishes the activity, and the surface listener is then never
     * registered, so no player is created.
     */
    public void prepare(final Activity act, Uri uri, String videoPath, int videoResId, int videoRotation) {
        MLog.a("Prepare START");

        try {
            /**
             * Get video path from Uri
             */
            if (uri != null) {
                // A non-null Uri takes precedence over videoPath.
                filePath = VideoAndFileUtils.getRealPathFromURI(uri);
            } else {
                filePath = videoPath;
            }
            MLog.a("File Path = " + filePath);

            /**
             * If user is inputting video URI
             */
            if (videoResId == -1) {
                MLog.a("Is USER Video");

                /**
                 * Retrieve video's metadata
                 */
                metaRetriever = new MediaMetadataRetriever();
                // Kept in a field because getFrameAtTime reads frames from it later; on the
                // reference-video branch it is not created here.
                metaRetriever.setDataSource(act.getApplication(), Uri.parse(filePath));
                final int screenRot = act.getWindowManager().getDefaultDisplay().getRotation();

                String temp1 = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String temp2 = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String temp3 = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                MLog.a("from metadata: videoW=" + temp1 + ", videoH=" + temp2);
                // Integer.parseInt throws NumberFormatException for a missing (null) or
                // non-numeric value, which switches to reading the values through MediaPlayer.
                try {
                    videoW = Integer.parseInt(temp1);
                    videoH = Integer.parseInt(temp2);
                    boolean isInPortrait = true;
                    if (screenRot == 0 || screenRot == 2) {
                        isInPortrait = true;
                    } else {
                        isInPortrait = false;
                    }
                    int screenW = 0, screenH = 0;

                    screenW = act.getWindowManager().getDefaultDisplay().getWidth();
                    screenH = act.getWindowManager().getDefaultDisplay().getHeight();
                    // Metadata duration is trimmed by 60 ms, so 10000 becomes 9940.
                    duration = Integer.parseInt(temp3) - 60;
                } catch (NumberFormatException ex) {
                    retrieveVideoInfoByMediaPlayer();
                }
                // Mirrors only when the global mirror setting is on and the file lies in the
                // reference directory.
                isFlip = SettingUtility.mirrorVideo && VideoAndFileUtils.isInReferenceDir(filePath);

                // set video rotation
                this.videoRotation = videoRotation;
                MLog.a("videoRotation=" + videoRotation);
                // On API 19 and below the whole view is rotated here; onMeasure and getVideoSize
                // follow the same API split.
                if (Build.VERSION.SDK_INT <= 19) {
                    setRotation(videoRotation);
                }

                // don't mute audio
                isMuteAudio = false;
            } else {
                MLog.a("Is REFERENCE Video");
                /**
                 * For reference videos, read size and duration through MediaPlayer
                 */
                retrieveVideoInfoByMediaPlayer();
            }

            // Registered last, so the texture callbacks that create the player only run after the
            // steps above have completed without throwing.
            setSurfaceTextureListener(this);
        } catch (final Exception ex) {
            ex.printStackTrace();

            GeneralViewUtils.lockOrientation(act);
            if (errorDialog == null) {
                // The message depends on which activity hosts the view.
                errorDialog = GeneralViewUtils.showWarningDialog(act, act instanceof TestSingleVideoActivity ? "Please put a sample.mp4 video into the device's DCIM folder" : "Cannot play this video, please try again", new Command() {
                    @Override
                    public void perform() {
                        act.finish();
                    }
                });
                errorDialog.show();
            }
        }
    }

    /**
     * MediaPlayer.create returns null when the file cannot be opened; the resulting exception
     * reaches prepare's catch and shows the error dialog.
     */
    private void retrieveVideoInfoByMediaPlayer() {
        MediaPlayer mp = MediaPlayer.create(getContext(), Uri.parse(filePath));

        videoW = mp.getVideoWidth();
        videoH = mp.getVideoHeight();
        duration = mp.getDuration(); // duration in milliseconds

        MLog.a("videoW=" + videoW + ", videoH=" + videoH + ", duration=" + duration);

        mp.release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the video inside the available space, keeping its aspect ratio. Example: spec
        // 1080x1920, video 1920x1080, rotation 0: scaled height 1080*1080/1920 = 607 fits, giving
        // 1080x607. With rotation 90 the space is swapped to 1920x1080, which fits exactly, and
        // above API 19 the result is swapped back to 1080x1920.
        if (videoW > 0 && videoH > 0) {
            int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
            int screenHeight = MeasureSpec.getSize(heightMeasureSpec);
            int preferWidth, preferHeight;
            if (videoRotation == 0 || videoRotation == 180) {
                preferWidth = screenWidth;
                preferHeight = screenHeight;
            } else {
                preferWidth = screenHeight;
                preferHeight = screenWidth;
            }

            int scaledVideoHeight = videoH * preferWidth / videoW;
            if (scaledVideoHeight <= preferHeight) {
                preferHeight = scaledVideoHeight;
            } else {
                preferWidth = videoW * preferHeight / videoH;
            }

            if (Build.VERSION.SDK_INT <= 19) {
                setMeasuredDimension(preferWidth, preferHeight);
            } else {
                if (videoRotation == 90 || videoRotation == 270) {
                    setMeasuredDimension(preferHeight, preferWidth);
                } else {
                    setMeasuredDimension(preferWidth, preferHeight);
                }
            }

            return;
        }

        // With no known video size, measures from the default sizes, swapping the specs when the
        // view itself is rotated by 90 or 270.
        boolean isPortraitRotate = getRotation() == 90 || getRotation() == 270;
        int newWidthMeasureSpec = isPortraitRotate ? heightMeasureSpec : widthMeasureSpec;
        int newHeightMeasureSpec = isPortraitRotate ? widthMeasureSpec : heightMeasureSpec;

        int iWidth = getDefaultSize(videoW, newWidthMeasureSpec);
        int iHeight = getDefaultSize(videoH, newHeightMeasureSpec);
        if (videoW > 0 && videoH > 0) {
            if (videoW * iHeight > videoH * iWidth) {
                iHeight = videoH * iWidth / videoW;
            } else if (videoW * iHeight < videoH * iWidth) {
                iWidth = videoW * iHeight / videoH;
            }
        }
        setMeasuredDimension(iWidth, iHeight);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        MLog.a("On Surface Texture Available");

        // templateFrame matches the texture size, while currentFrame uses getVideoSize, which
        // swaps dimensions for rotated views on API 19 and below.
        templateFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Size videoSize = getVideoSize();
        currentFrame = Bitmap.createBitmap((int) videoSize.width, (int) videoSize.height, Bitmap.Config.ARGB_8888);
        currentCanvas = new Canvas(currentFrame);

        if (isFlip) {
            Matrix txMatrix = new Matrix();
            // Mirrors horizontally: scaling x by -1 puts the image left of the view, and
            // translating by width moves it back, so x=0 maps to x=width.
            txMatrix.preScale(-1, 1);
            txMatrix.postTranslate(width, 0);
            setTransform(txMatrix);
        }

        // Kept in a field so release() can free it.
        this.surface = new Surface(surface);
        startNewPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        MLog.a("On Surface Texture Size Changed");
        // Unlike startNewPlayer, this path also starts playback and applies the mute flag before
        // playing.
        if (mPlayer == null) {
            mPlayer = new ZExoPlayer(getContext(), filePath, this, VideoTextureView.this);
            mPlayer.setMuteAudio(isMuteAudio);
            mPlayer.play();
        }

        if (textureInterface != null) {
            textureInterface.textureUpdated();
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // A texture update with no player recreates one without starting playback.
        if (mPlayer == null) {
            startNewPlayer();
        }

        if (textureInterface != null) {
            textureInterface.textureUpdated();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        MLog.a("On Surface Texture Destroyed");
        if (mPlayer != null) {
            // Position is saved before release so the next player resumes there; release() below
            // does not overwrite it, because getCurrentPosition returns savedPosition while no
            // player exists. Returning true lets the TextureView release the SurfaceTexture.
            savedPosition = getCurrentPosition();
            mPlayer.release();
            mPlayer = null;
        }
        release();
        return true;
    }

    /**
     * Does nothing when prepare has not set a path.
     */
    public void startNewPlayer() {
        if (filePath != null) {
            mPlayer = new ZExoPlayer(getContext(), filePath, this, VideoTextureView.this);
            mPlayer.setMuteAudio(isMuteAudio);
            if (mPlayer.getDuration() > 0) {
                duration = (int) mPlayer.getDuration();
            }
            MLog.a("Start New Player - Video Duration: " + duration);
        }
    }

    public Size getVideoSize() {
        int currentVideoRotation = videoRotation;
        // On API 19 and below the view is rotated, so getWidth/getHeight are pre-rotation and are
        // swapped for 90 and 270 degrees.
        if (Build.VERSION.SDK_INT <= 19) {
            if (currentVideoRotation == 90 || currentVideoRotation == 270) {
                return new Size(getHeight(), getWidth());
            } else {
                return new Size(getWidth(), getHeight());
            }
        } else {
            return new Size(getWidth(), getHeight());
        }
    }

    @Override
    public Bitmap getCurrentFrame() {
        Bitmap bitmap = getBitmap();
        return prepareBitmap(bitmap);
    }

    /**
     * Returns a new mirrored bitmap when isFlip is set, otherwise the same bitmap instance.
     */
    private Bitmap prepareBitmap(Bitmap bitmap) {
        if (isFlip) {
            Matrix txMatrix = new Matrix();
            txMatrix.preScale(-1, 1);
            txMatrix.postTranslate(bitmap.getWidth(), 0);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), txMatrix, false);
        }
        return bitmap;
    }

    @Override
    public Bitmap getFrameAtTime(long time) {
        // Time is in microseconds, as MediaMetadataRetriever expects; OPTION_CLOSEST returns the
        // frame nearest that time rather than the nearest sync frame.
        Bitmap bitmap = metaRetriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
        return prepareBitmap(bitmap);
    }

    @Override
    public int getMaxSeeking() {
        return duration;
    }


    @Override
    public void playerAvailable() {
        if (textureInterface != null) {
            textureInterface.textureAvailable(this);
        }
        // Seeks at most once per saved position, then resets to -1 so later availability events
        // don't seek again.
        if (savedPosition > -1) {
            seekTo(savedPosition);
            savedPosition = -1;
        }
    }

    public void setMuteAudio(boolean isMute) {
        this.isMuteAudio = isMute;
    }

    public void setSpeed(float speed) {
        MLog.a("Speed: " + speed);
        mPlayer.setSpeed(speed);
        // Audio follows the mute flag only at normal speed; any other speed is always muted.
        // Requires an existing player.
        if (speed == 1) {
            mPlayer.setMuteAudio(isMuteAudio);
        } else {
            mPlayer.setMuteAudio(true);
        }
    }

    public void playOnPrepared() {
        // Spins on the calling thread until a player exists and reports running, then starts
        // playback.
        while (mPlayer == null || !mPlayer.isRunning()) {

        }
        mPlayer.play();
    }

    @Override
    public void play() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Player first, so its position is saved, then bitmaps, the metadata retriever and the
     * Surface.
     */
    public void release() {
        releaseAndSavePos();
        releaseBitMap();
        if (metaRetriever != null) {
            try {
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (surface != null) {
            surface.release();
        }
    }


    public void releaseVideo() {
        if (mPlayer != null) {
            try {
                // Pauses, waits 300 ms, then stops the player; if the sleep is interrupted,
                // stopRunning is skipped but the reference is still dropped.
                mPlayer.pause();
                Thread.sleep(300);
                mPlayer.stopRunning();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mPlayer = null;
        }
    }


    /**
     * Recycled bitmaps must not be drawn again; nulling the canvas also makes isPrepared() return
     * false.
     */
    private void releaseBitMap() {
        if (templateFrame != null) {
            templateFrame.recycle();
            templateFrame = null;
        }
        if (currentFrame != null) {
            currentFrame.recycle();
            currentFrame = null;
        }
        currentCanvas = null;
    }

    public void releaseAndSavePos() {
        // With no player, getCurrentPosition returns the earlier saved value, so calling this
        // twice keeps the first saved position.
        savedPosition = getCurrentPosition();
        releaseVideo();
    }

    public void setSeekingTimePerformance(boolean isHighPerformance) {
        this.isHighPerformance = isHighPerformance;
    }

    /**
     * Any exception, including a missing player, yields 0.
     */
    public long getExactPosition() {
        try {
            return mPlayer.getCurrentPosition();
        } catch (Exception ex) {
            return 0;
        }
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public long getDurationInUsec() {
        // Returns the player's current position, or 0 without a player.
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public void seekTo(long time) {
        if (mPlayer != null) {
            mPlayer.seekTo(time, 0);
        }
    }

    @Override
    public void seekTo(long time, int param) {
        if (mPlayer != null) {
            mPlayer.seekTo(time, param);
        }
    }


    public String getVideoPath() {
        return filePath;
    }


    public boolean isSeeking() {
        return mPlayer.isSeeking();
    }


    public boolean isPause() {
        return mPlayer == null ? true : mPlayer.isPause();
    }

    public boolean isRunning() {
        return mPlayer == null ? false : mPlayer.isRunning();
    }

    public boolean isPrepared() {
        // True only between onSurfaceTextureAvailable allocating the canvas and releaseBitMap
        // clearing it.
        return this.currentCanvas != null;
    }

    public boolean isEndVideo() {
        return mPlayer == null ? false : mPlayer.isEnd();
    }

    public boolean isEndAudio() {
        // Uses the same isEnd check as isEndVideo.
        return mPlayer == null ? false : mPlayer.isEnd();
    }

    @Override
    public int getCurrentPosition() {
        // Without a player it falls back to the saved position: savedPosition 5000 gives 5000,
        // while -1 gives 0.
        return mPlayer != null ? (int) mPlayer.getCurrentPosition() : savedPosition > 0 ? (int) savedPosition : 0;
    }

    public void setTextureInterface(VideoTextureInterface textureInterface) {
        this.textureInterface = textureInterface;
    }

    public IZPlayer getPlayer() {
        return mPlayer;
    }

    @Override
    public void playerFinishSeeking() {
        if (textureInterface != null) {
            textureInterface.textureFinishSeeking(this);
        }
    }

    @Override
    public void playerEndOfFile() {
        if (textureInterface != null) {
            textureInterface.textureEndOfFile(this);
        }
    }
}
