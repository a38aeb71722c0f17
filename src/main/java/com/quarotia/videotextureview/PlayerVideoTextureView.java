/*
 * A TextureView that plays one video file through a PlayerThread drawing onto a Surface wrapped
 * around the view's SurfaceTexture. prepare or prepareForPreviewDelay resolves the file path and
 * reads the video's size and duration, first from MediaMetadataRetriever and otherwise from a
 * short-lived MediaPlayer; onMeasure uses that size to fit the view to the video's aspect ratio.
 * When the texture becomes available, the frame bitmaps and Surface are created and startNewPlayer
 * launches the thread, whose callbacks are forwarded to a VideoTextureInterface. release stores
 * the current position in savedPosition, stops the thread and frees bitmaps, retriever and
 * surface, and playerAvailable seeks back to that position once a new player is ready.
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
import com.quarotia.TestSingleVideoActivity;

import java.io.IOException;

public class PlayerVideoTextureView extends AbstractVideoTextureView implements
		TextureView.SurfaceTextureListener, PlayerThread.PlayerCallback {
	/**
	 * Wraps the view's SurfaceTexture; every PlayerThread created here renders into it, so it must
	 * exist before a player is built.
	 */
	private Surface surface;

	/**
	 * Null before the first player starts and after releaseVideo; play, pause and the seek methods
	 * do nothing while it is null.
	 */
	private PlayerThread mPlayer;

	/**
	 * Non-null only between onSurfaceTextureAvailable and releaseBitMap, which is what isPrepared
	 * reports.
	 */
	private Canvas currentCanvas;
	private Bitmap templateFrame;
	private Bitmap currentFrame;

	private boolean isMuteAudio;
	private boolean isHighPerformance;

	/**
	 * position saved on release, restored when the player becomes available again (-1 = none)
	 */
	private long savedPosition = -1;

	private String filePath;
	MediaMetadataRetriever metaRetriever;

	/**
	 * In milliseconds; set from metadata or MediaPlayer in prepare, then overwritten by
	 * startNewPlayer from the player's microsecond duration.
	 */
	private int duration;
	public int height,width;
	public boolean fullScreen;
	public int videoW;
	public int videoH;

	private int videoRotation;

	private VideoTextureInterface textureInterface;

	/**
	 * When true, both the on-screen image and frames returned by getFrameAtTime are mirrored
	 * horizontally.
	 */
	private boolean isFlip;

	/**
	 * Kept once created so that repeated failures show a single warning dialog instead of stacking
	 * several.
	 */
	private AlertDialog.Builder errorDialog;
	/**
	 * Run only by the callback built in preloadPlayerThread, just before that player starts
	 * playing.
	 */
	public Command onPlayerAvailableListener;

	public PlayerVideoTextureView(Context context) {
		super(context);
	}

	public PlayerVideoTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerVideoTextureView(Context context, AttributeSet attrs,
								  int defStyle) {
		super(context, attrs, defStyle);
	}

	public void prepare(final Activity act, Uri videoUri, String videoPath, int resourceId, int videoRotation) {
		MLog.a("Prepare START");
		try {
			if (videoUri != null) {
				this.filePath = VideoAndFileUtils.getRealPathFromURI(videoUri);
			} else {
				this.filePath = videoPath;
			}
			MLog.a("File Path = " + filePath);
			// A resourceId of -1 selects the user-video branch; any other value reads size and
			// duration through MediaPlayer only.
			if (resourceId == -1) {
				MLog.a("Is USER Video");
				metaRetriever = new MediaMetadataRetriever();
				metaRetriever.setDataSource(act.getApplication(), Uri.parse(filePath));

				String videoWidth = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String videoHeight = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				MLog.a("from metadata: " + "videoW=" + videoWidth + ", videoH=" + videoHeight);

				try {
					this.videoW = Integer.parseInt(videoWidth);
					this.videoH = Integer.parseInt(videoHeight);
					int rotation = act.getWindowManager().getDefaultDisplay().getRotation();

					int width = act.getWindowManager().getDefaultDisplay().getWidth();
					int height = act.getWindowManager().getDefaultDisplay().getHeight();

					boolean portrait = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;

					// Metadata duration is in milliseconds; the stored value is that duration
					// minus 60.
					this.duration = Integer.parseInt(duration) - 60;

				} catch (NumberFormatException e) {
					// Reached when width, height or duration metadata is missing or not numeric.
					retrieveVideoInfoByMediaPlayer();
				}

				// Mirroring needs both the global mirror setting and a file inside the reference
				// directory.
				isFlip = SettingUtility.mirrorVideo && VideoAndFileUtils.isInReferenceDir(filePath);

				this.videoRotation = videoRotation;
				MLog.a("videoRotation=" + videoRotation);

				// On API 19 and below the view itself is rotated; onMeasure and getVideoSize rely
				// on this to decide whether to swap dimensions.
				if (Build.VERSION.SDK_INT <= 19) {
					setRotation(videoRotation);
				}

				isMuteAudio = false;
			} else {
				MLog.a("Is REFERENCE Video");

				retrieveVideoInfoByMediaPlayer();
			}
			// Registered last, so the texture callbacks, and with them player creation, only begin
			// after the path and video size are known.
			this.setSurfaceTextureListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			// in case the file path can not be retrieve here, we show an error
			// message
			GeneralViewUtils.lockOrientation(act);
			if (errorDialog == null) {
				errorDialog = GeneralViewUtils
						.showWarningDialog(
								act,
								act instanceof TestSingleVideoActivity ? "Please put a sample.mp4 video into the device's DCIM folder"
										: "Cannot play this video, please try again",
										new Command() {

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
	 * Requires mPlayer to exist already, for example from preloadPlayerThread; a null path does
	 * nothing.
	 */
	public void prepareForPreviewDelay(final Activity act, String path) {
		if (path != null) {
			this.filePath = path;

			MLog.a("Prepare for Preview Delay - " + path);

			// Metadata is read only on the first call; later calls reuse the existing retriever
			// and the size already stored.
			if (metaRetriever == null) {
				MLog.a("Prepare Meta Data Retriever");

				try {
					metaRetriever = new MediaMetadataRetriever();
					metaRetriever.setDataSource(act.getApplication(),
							Uri.parse(filePath));

					String videoWidth = metaRetriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
					String videoHeight = metaRetriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					try {
						this.videoW = Integer.parseInt(videoWidth);
						this.videoH =Integer.parseInt(videoHeight);
						MLog.a("videoW=" + videoW + ", videoH=" + videoH);
					} catch (NumberFormatException e) {
						retrieveVideoInfoByMediaPlayer();
					}

					isFlip = false;

					videoRotation = 0;
					setRotation(videoRotation);
					isMuteAudio = false;
					MLog.a("videoRotation=" + videoRotation);

				} catch (Exception e) {
					e.printStackTrace();
					GeneralViewUtils.lockOrientation(act);
					if (errorDialog == null) {
						errorDialog = GeneralViewUtils
								.showWarningDialog(
										act,
										"Cannot play this video, please try again",
										new Command() {

											@Override
											public void perform() {
												act.finish();
											}
										});
						errorDialog.show();
					}
				}
			}

			mPlayer.prepare(path);
			mPlayer.start();

			// Spins until the thread reports that it is running, so play is not sent before the
			// thread can act on it.
			while (!mPlayer.isRunning()) {
			}
			mPlayer.play();
		}
	}

	/**
	 * Builds a player on the current surface whose callback starts playback as soon as it is
	 * available and pauses it 50 ms after the end of the file, instead of forwarding events to the
	 * texture interface.
	 */
	public void preloadPlayerThread() {
		mPlayer = new PlayerThread(surface, isHighPerformance, isMuteAudio,
				new PlayerThread.PlayerCallback() {

					@Override
					public void playerAvailable() {
						if (onPlayerAvailableListener != null) {
							onPlayerAvailableListener.perform();
						}
						mPlayer.play();
					}

					@Override
					public void playerFinishSeeking() {
						// This method does not need to implement
					}

					@Override
					public void playerEndOfFile() {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mPlayer.pause();
					}
				});
	}

	/**
	 * Fallback when metadata cannot be parsed; MediaPlayer reports duration in milliseconds, and
	 * the player is released right after reading.
	 */
	private void retrieveVideoInfoByMediaPlayer() {
		MediaPlayer mp = MediaPlayer.create(this.getContext(), Uri.parse(filePath));
		videoW = mp.getVideoWidth();
		videoH = mp.getVideoHeight();
		duration = mp.getDuration();
		MLog.a("videoW=" + videoW + ", videoH=" + videoH + ", duration=" + duration);
		mp.release();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a known size the video is fitted inside the given bounds, for example 1080x1920
		// bounds with a 1920x1080 video gives 1080x607 after integer division.
		if (videoW > 0 && videoH > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);

			// rotated video: measure against swapped bounds
			if (videoRotation != 0 && videoRotation != 180) {
				int temp = width;
				width = height;
				height = temp;
			}

			int outWidth = width;
			int outHeight = width * videoH / videoW;
			if (outHeight > height) {
				outWidth = height * videoW / videoH;
				outHeight = height;
			}

			// Older APIs rotate the whole view with setRotation, so the fitted size is kept
			// unswapped.
			if (Build.VERSION.SDK_INT <= 19) {
				setMeasuredDimension(outWidth, outHeight);
			} else {
				if (videoRotation == 90 || videoRotation == 270) {
					setMeasuredDimension(outHeight, outWidth);
				} else {
					setMeasuredDimension(outWidth, outHeight);
				}
			}
		} else {
			// Without a known video size the raw measure specs are swapped when the view itself is
			// rotated, and getDefaultSize picks the size from each spec.
			boolean is90PortraitRotate = getRotation() == 90 || getRotation() == 270;
			int width = is90PortraitRotate ? heightMeasureSpec : widthMeasureSpec;
			int height = is90PortraitRotate ? widthMeasureSpec : heightMeasureSpec;

			width = getDefaultSize(videoW, width);
			height = getDefaultSize(videoH, height);
			if (videoW > 0 && videoH > 0) {
				if (videoW * height > videoH * width) {
					height = videoH * width / videoW;
				} else if (videoW * height < videoH * width) {
					width = videoW * height / videoH;
				}
			}

			setMeasuredDimension(width, height);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
						   int height) {
		MLog.a("On Surface Texture Available");

		// Sized to the texture, while currentFrame below uses the view size, swapped on older APIs
		// for rotated videos.
		templateFrame = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		// get the correct information of video size
		Size size = getVideoSize();

		currentFrame = Bitmap.createBitmap((int) size.width, (int) size.height, Bitmap.Config.ARGB_8888);
		currentCanvas = new Canvas(currentFrame);

		// Scaling x by -1 then shifting by the width maps x to width - x, a horizontal mirror that
		// stays inside the view.
		if (isFlip) {
			Matrix matrix = new Matrix();
			matrix.preScale(-1, 1);
			matrix.postTranslate(width, 0);
			setTransform(matrix);
		}

		this.surface = new Surface(surface);
		startNewPlayer();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
							 int height) {
		MLog.a("On Surface Texture Size Changed");

		// Creates a player only if none exists yet, using the same settings as startNewPlayer but
		// leaving duration unchanged.
		if (mPlayer == null) {
			mPlayer = new PlayerThread(this.surface, filePath, this);
			mPlayer.setMuteAudio(isMuteAudio);
			mPlayer.setSeekingTimePerformance(isHighPerformance);
			mPlayer.start();
		}

		if (textureInterface != null) {
			textureInterface.textureUpdated();
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		// player is null after a release, so we need to start a new player here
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
			// Interrupts the thread before release so a player that is blocked wakes up before
			// releaseVideo pauses and stops it.
			mPlayer.interrupt();
		}

		release();
		// Returning true lets the TextureView release the SurfaceTexture itself once this callback
		// returns.
		return true;
	}

	public void startNewPlayer() {
		if (filePath != null) {
			mPlayer = new PlayerThread(surface, filePath, this);
			mPlayer.setMuteAudio(isMuteAudio);

			// The player reports microseconds, so dividing by 1000 gives milliseconds, for example
			// 12,000,000 becomes 12000.
			this.duration = (int) (mPlayer.getDuration() / 1000);
			mPlayer.setSeekingTimePerformance(isHighPerformance);
			mPlayer.start();
			MLog.a("Start New Player - Video Duration: " + duration);
		}
	}

	/**
	 * Get the real video size after calculation
	 */
	public Size getVideoSize() {
		// Matches the setRotation done in prepare: on API 19 and below a 90 or 270 degree video
		// has the view's width and height swapped.
		if (Build.VERSION.SDK_INT <= 19) {
			if (videoRotation == 90 || videoRotation == 270) {
				return new Size(getHeight(), getWidth());
			}
		}

		return new Size(getWidth(), getHeight());
	}

	/**
	 * Capture the frame at the current playing position
	 */
	@Override
	public Bitmap getCurrentFrame() {
		// Milliseconds are multiplied by 1000 because MediaMetadataRetriever.getFrameAtTime takes
		// microseconds.
		return getFrameAtTime(getCurrentPosition() * 1000L);
	}

	@Override
	public Bitmap getFrameAtTime(long msec) {
		// The retriever is freed by release, so it is created again on demand from the stored
		// path.
		if (metaRetriever == null) {
			metaRetriever = new MediaMetadataRetriever();
			metaRetriever.setDataSource(getContext(), Uri.parse(filePath));
		}
		// OPTION_CLOSEST returns the frame nearest the time, not only the nearest sync frame.
		Bitmap bm = metaRetriever.getFrameAtTime(
				msec,
				MediaMetadataRetriever.OPTION_CLOSEST);

		if (isFlip) {
			Matrix matrix = new Matrix();
			matrix.preScale(-1, 1);
			matrix.postTranslate(bm.getWidth(), 0);
			Bitmap dstBmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
			return dstBmp;
		} else {
			return bm;
		}
	}

	@Override
	public int getMaxSeeking() {
		return this.duration;
	}

	@Override
	public void playerAvailable() {
		if (textureInterface != null) {
			textureInterface.textureAvailable(this);
		}

		// Restores a position saved by releaseAndSavePos once, then clears it so later
		// availability events do not seek again.
		if (savedPosition > -1) {
			seekTo(savedPosition);
			savedPosition = -1;
		}
	}

	public void setMuteAudio(boolean isMuteAudio) {
		this.isMuteAudio = isMuteAudio;
	}

	public void setSpeed(float speedRate) {
		MLog.a("Speed: " + speedRate);
		// Stores a per-frame delay scaled from 1000, for example rate 2 gives 500 and rate 0.5
		// gives 2000; audio is muted unless the rate is exactly 1.
		mPlayer.speed = (int) (1000 / speedRate);
		if (speedRate == 1) {
			mPlayer.setMuteAudio(isMuteAudio);
		} else {
			mPlayer.setMuteAudio(true);
		}
	}

	public void playOnPrepared() {
		// Busy-waits on the calling thread until a player exists and its thread is running.
		while (mPlayer == null || !mPlayer.isRunning()) {
		}

		mPlayer.play();
	}

	// or start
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

	public void release() {
		releaseAndSavePos();
		releaseBitMap();

		// Releasing the retriever here is why getFrameAtTime must be able to rebuild it.
		if (metaRetriever != null) {
			try {
				metaRetriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			metaRetriever = null;
		}
		if (surface != null) {
			surface.release();
		}
	}

	public void releaseVideo() {
		if (mPlayer != null) {
			// Pauses first and waits 300 ms before stopping the thread; if the sleep is
			// interrupted stopRunning is skipped, but the reference is still dropped.
			try {
				mPlayer.pause();
				Thread.sleep(300);
				mPlayer.stopRunning();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPlayer = null;
		}
	}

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
		// Taken before releaseVideo clears mPlayer, so it reads the live player position in
		// milliseconds.
		savedPosition = getCurrentPosition();
		releaseVideo();
	}

	public void setSeekingTimePerformance(boolean isHighPerformance) {
		this.isHighPerformance = isHighPerformance;
	}

	public long getExactPosition() {
		long result = 0;
		try {
			// Returns the player's raw position; with no player the exception is caught and 0 is
			// returned.
			result = mPlayer.getCurrentPosition();
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}

	public int getVideoRotation() {
		return this.videoRotation;
	}

	@Override
	public int getDuration() {
		return this.duration;
	}

	public long getDurationInUsec() {
		if (mPlayer != null) {
			return mPlayer.getDuration();
		} else {
			return 0;
		}
	}

	@Override
	public void seekTo(long time) {
		if (mPlayer != null) {
			mPlayer.seekTo(time);
		}
	}

	@Override
	public void seekTo(long time, int seekMode) {
		if (mPlayer != null) {
			mPlayer.seekTo(time, seekMode);
		}
	}

	public String getVideoPath() {
		return this.filePath;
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
		return this.currentCanvas != null;
	}

	public boolean isEndVideo() {
		return mPlayer == null ? false : mPlayer.isEndVideo();
	}

	public boolean isEndAudio() {
		return mPlayer == null ? false : mPlayer.isEndAudio();
	}

	@Override
	public int getCurrentPosition() {
		int millisecond = 0;

		// player position is in microseconds; fall back to the saved position
		{
			// Example: a player at 2,500,000 microseconds gives 2500; with no player, a saved
			// position above 0 is returned as it is, otherwise 0.
			if (mPlayer != null) {
				millisecond = (int) (mPlayer.getCurrentPosition() / 1000);
			} else if (savedPosition > 0) {
				millisecond = (int) savedPosition;
			}
		}

		return millisecond;
	}

	public void setTextureInterface(VideoTextureInterface textureInterface) {
		this.textureInterface = textureInterface;
	}

	public PlayerThread getPlayer() {
		return mPlayer;
	}

	public int getFrameRate() {
		return mPlayer == null ? 0 : mPlayer.getFrameRate();
	}

	@Override
	public void playerFinishSeeking() {
		// Player callbacks are passed on only when an interface has been set through
		// setTextureInterface.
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
