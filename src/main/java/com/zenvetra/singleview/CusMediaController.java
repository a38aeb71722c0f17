/*
 * Controls playback of the currently selected video in a VideoTextureView: play and pause, a
 * three-step speed cycle, frame stepping with the left and right buttons, seeking from the SeekBar
 * and the gesture overlay, setting a sync point, and switching annotation on and off. The
 * constructor wires the views, prepares the texture, registers the listeners and starts a
 * background thread. Every 30 ms that thread refreshes the name label on the UI thread and, while
 * playing, moves the seek bar to the current position. releaseMediaPlayer sets isDone to end that
 * loop. The texture callbacks restore a saved position once the texture is ready; at end of file
 * they rewind to 0, flag the view and resume playing when the seek finishes, so playback loops.
 * Seeks first pause playback through the activity's play button.
 */
package com.zenvetra.singleview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.daldenix.utils.Command;
import com.daldenix.utils.SettingUtility;
import com.daldenix.utils.SlowMotionTouch;
import com.quarotia.videotextureview.AbstractVideoTextureView;
import com.quarotia.videotextureview.VideoTextureInterface;
import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.VideoActivity;
import com.zenvetra.dualview.GestureSeeking;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.VideoUtility;
import com.zenvetra.utils.ViewUtility;
import com.zenvetra.view.AnnotateEditor;
import com.zenvetra.view.CusImageButton;
import com.zenvetra.view.VideoGestureOverlay;
import com.zenvetra.view.drawtype.DrawingView;

/**
 * 1. support for speed adjustment
 * 2. adjust the timing of video (like frame by frame adjustment)
 * 3. support for annotation
 *
 */
public class CusMediaController implements SeekBar.OnSeekBarChangeListener, Command, GestureSeeking, VideoTextureInterface {
	/**
	 * 1000 / 30 = 33.3 ms, truncated to 33.
	 */
	public static final int MILSEC_PER_FRAME = 33;		// 30 fps: miliseconds per frame

	/**
	 * Set by restoreState and applied by textureAvailable or textureUpdated only while it is above
	 * 0; it is then set to -1 so it is applied once.
	 */
	private int savedVideoPos = 0;						// btw steps of orientation, in case of rotation, save the position for saved video
	/**
	 * Index that speedClicked cycles through 0, 1, 2; ViewUtility maps it to an icon and a
	 * playback rate.
	 */
	private int currSpeed;
	/**
	 * Changed only by play() and pause(); perform and seekTo read videoView.isPause() instead.
	 */
	private boolean isPlaying;
	/**
	 * Loop flag for seekBarThread; setButtonAction sets it false before starting the thread, and
	 * releaseMediaPlayer sets it true to stop it.
	 */
	private boolean isDone;
	private Uri uri;
	private Thread seekBarThread;
	private MediaPlayer buttonSoundPlayer;

	/**
	 * Read from LaunchActivity's static selection when the object is built, so the controller
	 * stays bound to the video selected at that moment.
	 */
	private VideoData selectedVideo = LaunchActivity.getSelectedVideo();
	private Context context;
	private Activity activity;
	private VideoTextureView videoView;
	private SeekBar seekBar;
	private ImageButton mLeft;
	private ImageButton mRight;
	private ImageButton speed;
	private ImageButton play;
	private ImageButton sync;
	private TextView nameLabel;
	private VideoGestureOverlay gestureView;
	private AnnotateEditor annotateEdtr;
    
	public CusMediaController(Activity activity, 
			Uri uriToVideo, 
			VideoTextureView videoView, 
			SeekBar seekBar,
			ImageButton mLeftBtn, ImageButton mRightBtn, 
			ImageButton speedBtn, ImageButton playBtn,
			ImageButton syncPointBtn, TextView nameLabel,
			RelativeLayout annotateBoard, ViewSwitcher flipperPanel, 
			VideoGestureOverlay  overlay, DrawingView drawingView) {
		this.activity = activity;
		this.context = activity.getApplicationContext();			
		this.videoView = videoView;
		this.seekBar = seekBar;
		this.mLeft = mLeftBtn;
		this.mRight = mRightBtn;
		this.speed = speedBtn;
		this.play = playBtn;
		this.sync = syncPointBtn;		
		this.nameLabel = nameLabel;
		this.gestureView = overlay;

		// The overlay drives seeking through this object's seekTo and pausing through perform().
		this.gestureView.setSeekBar(seekBar);
		this.gestureView.setSeekingActivity(this);
		this.gestureView.setPauseAction(this);
		
		// Passes 0 instead of the controller1 id when the timing-bar setting puts the bar at the
		// bottom.
		annotateEdtr = new AnnotateEditor(activity, annotateBoard, drawingView, R.id.navigator, 
				SettingUtility.timingBarToBottom ? 0 : R.id.controller1);

		this.uri = uriToVideo;
		currSpeed = ViewUtility.SPEED_FULL; 		// initially, normal speed
		videoView.setMuteAudio(true);

		// prepare textureview
		videoView.prepare(activity, selectedVideo.getUri(), selectedVideo.getPath(), selectedVideo.resourceId, selectedVideo.getRotation());
		
		seekBar.setOnSeekBarChangeListener(this);
		
		// Reference videos cannot have a sync point set, so the button is disabled for them.
		if (selectedVideo.isRefVideo()) {
			sync.setEnabled(false);
		}

		buttonSoundPlayer = MediaPlayer.create(context, R.raw.button_sound);

		// Registers the texture callbacks below, which set the seek bar's maximum again and
		// restore savedVideoPos.
		videoView.setTextureInterface(this);

		setButtonAction();
		updateTopNameLabel(selectedVideo, videoView, this.nameLabel);

		// Uses the seekable maximum when it is positive and falls back to the duration otherwise.
		if (videoView.getMaxSeeking() > 0)
			this.seekBar.setMax(videoView.getMaxSeeking());
		else this.seekBar.setMax(videoView.getDuration());

	}
	
	public void prepareTextureVideoView() {
		VideoUtility.prepareTextureVideoView(activity, videoView, selectedVideo, this);
	}
	
	public static void updateTopNameLabel(VideoData video, VideoTextureView videoView, TextView nameLabel) {
		StringBuffer display = new StringBuffer();
		display.append(video.getName());

		// A video named "clip" with a sync point above 0 shows "clip [sync at <time> ] "; with 0
		// or less it shows "clip [no sync point] ". The current time is appended only when a view
		// is given.
		if (video.getSyncPointInt() > 0)
			display.append(" ").append("[sync at ").append(video.getSyncPointStr()).append(" ] ");
		else display.append(" ").append("[no sync point] ");

		if (videoView != null) display.append(ViewUtility.timeStringForMillisecond(videoView.getCurrentPosition()));
		nameLabel.setText(display.toString());
	}
		
	private void setButtonAction() {
		annotateEdtr.getDoneButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				annotateClicked();
			}
		});

		speed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				speedClicked(null);
			}
		});

		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isPlaying()) pause();
				else play();
			}
		});

		sync.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				syncPointClicked();
			}
		});

		// Each step click seeks from the current position with mode -1 or 1; SlowMotionTouch
		// receives the click listener that makes the call.
		mLeft.setOnTouchListener(new SlowMotionTouch(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moveLeftClicked();
			}
		}));

		mRight.setOnTouchListener(new SlowMotionTouch(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveRightClicked();
			}
		}));

		// Constructing the controller starts this thread; it keeps running until
		// releaseMediaPlayer sets isDone.
		seekBarThread = new Thread() {
			@Override
			public void run() {
				updateSeekBar();
			}
		};

		isDone = false;
		seekBarThread.start();

	}

	// runs on seekBarThread until isDone is set, which breaks the loop
	private void updateSeekBar() {
		try {
			while (!isDone()) {				
				// The label change is posted to the UI thread because the loop itself runs on
				// seekBarThread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						updateTopNameLabel(selectedVideo, videoView, nameLabel);
					}
				});
				
				// Progress only follows the video while playing, so a paused seek-bar position set
				// by a seek is not overwritten.
				if (isPlaying()) {					
					int currentPos = videoView.getCurrentPosition();
					seekBar.setProgress(currentPos);
				}
				// 30 ms sleep gives about 33 updates per second; an interrupt ends the loop.
				Thread.sleep(30);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// update other controls based on changes to the video
	public void restoreState(int pos, boolean videoState, boolean enabledAnnotateEdtr) {
		// Only the position is kept for later; it takes effect when the texture callbacks fire.
		// The annotation state is applied to both the editor and the overlay.
		savedVideoPos = pos;
		annotateEdtr.setEnabled(enabledAnnotateEdtr);
		setAnnotate(enabledAnnotateEdtr);
		annotateEdtr.restoreState(enabledAnnotateEdtr);
	}
	
    public void speedClicked(ImageButton speed2) {
		// Cycles 0 → 1 → 2 → 0. The optional second button, when passed, shows the same icon.
		currSpeed = (currSpeed + 1) % 3;
		speed.setImageResource(ViewUtility.resourceForSpeed(currSpeed));
		if (speed2 != null) speed2.setImageResource(ViewUtility.resourceForSpeed(currSpeed));
		videoView.setSpeed(ViewUtility.speedRateForSpeed(currSpeed));        	
    }
    
	public void play() {
		// disable annotate mode whenever play
		setAnnotate(false);

		isPlaying = true;
		play.setImageResource(R.drawable.pause);
		((CusImageButton)play).setCaptionText(this.activity.getResources().getString(R.string.lbl_pause));
		videoView.play();
	}
	
	public void pause() {
		play.setImageResource(R.drawable.play);
		((CusImageButton)play).setCaptionText(this.activity.getResources().getString(R.string.lbl_play));
		isPlaying = false;
		videoView.pause();		
	}

	@SuppressLint("ResourceAsColor")
	public void annotateClicked() {
		if (annotateEdtr.isEnabled()) setAnnotate(false);
		else {
			// Pausing goes through the activity's play button, so the activity's own play state
			// changes along with this one.
			if (isPlaying()) ((VideoActivity)activity).performPlayButtonClicked();
			setAnnotate(true);
		}
	}

	public void syncPointClicked() {	
		// The sync point is written at the current position only for videos outside the reference
		// directory.
		if (!VideoUtility.isInReferenceDir(selectedVideo)) {
			VideoUtility.setSyncPoint(activity, selectedVideo, videoView.getCurrentPosition());
		}
	}

	private void setAnnotate(boolean isEnabled) {
		if (annotateEdtr != null) {
			annotateEdtr.setEnabled(isEnabled);
			
			// The overlay gets the editor's drawing view only while annotation is on; otherwise it
			// is cleared to null.
			if (isEnabled) gestureView.drawingView = annotateEdtr.getDrawingView();
			else gestureView.drawingView = null;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek. The seek-bar thread's setProgress calls arrive with fromUser false
		// and are ignored.
		if (fromUser) seekTo(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	public void moveLeftClicked() {
		if (SettingUtility.buttonSoundOn) buttonSoundPlayer.start();
		// Mode -1 or 1 is passed to videoView.seekTo, while the one-argument seekTo uses mode 0.
		seekTo(videoView.getCurrentPosition(), -1);
	}

	public void moveRightClicked() {
		if (SettingUtility.buttonSoundOn) buttonSoundPlayer.start();
		seekTo(videoView.getCurrentPosition(), 1);
	}
	
	public void releaseMediaPlayer() {
		// isDone is set first, so the seek-bar loop stops within one 30 ms sleep; pause() then
		// resets the play button to its play state.
		isDone = true;
		buttonSoundPlayer.release();
		pause();
	}

	public Uri getUri() {
		return uri;
	}
	
	public void setUri(Uri uri) {
		this.uri = uri;
	}
	
	public boolean isDone() {
		return isDone;
	}
	
	public boolean isPlaying() {
		return isPlaying;
	}

	public AnnotateEditor getAnnotatedEditor() {
		return annotateEdtr;
	}
	
	public void setGestureOverlayDoubleTap(Command com) {
		gestureView.setDoubleTapAction(com);
	}
	
	public void setGestureOverlayDoubleTapEnabled(boolean isEnabled) {
		gestureView.canDoubleTap = isEnabled;
	}
	
	public AnnotateEditor getAnnotateEdtr() {
		return annotateEdtr;
	}

	public VideoData getVideo() {
		return selectedVideo;
	}

	@Override
	public void perform() {
		// Pauses through the activity only if the video is not already paused.
		if (!videoView.isPause()) ((VideoActivity)activity).performPlayButtonClicked();
	}

	@Override
	public void seekTo(int milliseconds) {
		seekTo(milliseconds, 0);
	}

	@Override
	public void seekTo(int millisecond, int mode) {		
		// Any seek pauses playback through the activity first, then moves the bar and the video to
		// the same millisecond.
		if (!videoView.isPause()) ((VideoActivity)activity).performPlayButtonClicked();
		seekBar.setProgress(millisecond);
		videoView.seekTo(millisecond, mode);		
	}

	@Override
	public void textureAvailable(AbstractVideoTextureView videoView) {
		// The work is posted to the UI thread because it changes the seek bar; textureUpdated does
		// the same steps without posting.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				seekBar.setMax(videoView.getMaxSeeking());
			
				if (savedVideoPos > 0) {
					videoView.seekTo(savedVideoPos);
					seekBar.setProgress(savedVideoPos);
					// -1 stops the position from being restored again on later callbacks; a saved
					// position of 0 is never restored, because the check needs a value above 0.
					savedVideoPos = -1;
				}	
			}
		});		
	}

	@Override
	public void textureUpdated() {
		seekBar.setMax(videoView.getMaxSeeking());
	
		if (savedVideoPos > 0) {
			videoView.seekTo(savedVideoPos);
			seekBar.setProgress(savedVideoPos);
			savedVideoPos = -1;
		}	
	}

	@Override
	public void textureFinishSeeking(AbstractVideoTextureView videoView) {
		// The tag is present only after textureEndOfFile has set it. When the rewind seek
		// finishes, playback restarts and the flag is reset, so the video loops.
		if (videoView.getTag(R.string.is_end_file)!= null) {
			boolean isEndOfFile = (Boolean) videoView.getTag(R.string.is_end_file);
			if (isEndOfFile) {
				videoView.play();
				videoView.setTag(R.string.is_end_file, false);
			}
		}
		
	}

	@Override
	public void textureEndOfFile(AbstractVideoTextureView videoView) {
		// Rewinds to the start and marks the view, so textureFinishSeeking resumes playback once
		// this seek completes.
		videoView.seekTo(0L);
		videoView.setTag(R.string.is_end_file, true);
		
	}
}
