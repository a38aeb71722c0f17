/*
 * Plays the selected video muted and cuts it at the current playback position into two new videos:
 * a left part from the start and a right part up to the full duration. A background thread started
 * in onCreate polls every 30 ms until onDestroy sets isDone. It keeps the seek bar's range and
 * position in step with playback and loops back to the start near the end. When the user moves the
 * seek bar, playback pauses and seeks, while updates made by the polling loop are ignored by the
 * listener. A position saved across recreation is reapplied the first time the video texture
 * reports it is available or updated.
 */
package com.zenvetra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.daldenix.utils.Command;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.quarotia.videotextureview.AbstractVideoTextureView;
import com.quarotia.videotextureview.VideoTextureInterface;
import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.VideoProcessingUtils;
import com.zenvetra.utils.VideoUtility;

public class SplitVideoActivity extends Activity implements SeekBar.OnSeekBarChangeListener, Command, VideoTextureInterface {

	/**
	 * This is the start of the left part, passed as a string like the other cut points.
	 */
	public static final String START_POINT = "0";
	public static final String SUFFIX_LEFT = "-Left";
	public static final String SUFFIX_RIGHT = "-Right";
	private ImageButton play;
	private VideoTextureView videoView;
	private SeekBar seekBar;
	private boolean isPlaying;
	private boolean isDone;
	private Thread seekBarThread;
	private ProgressDialog progressDialog;
	/**
	 * This is the position to restore after recreation. A value of 0 means none, and -1 marks it
	 * as already applied, so only one texture callback uses it.
	 */
	private int savedVideoPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_split_video);
		getWindow().setBackgroundDrawable(null);

		play = (ImageButton) findViewById(R.id.play_btn);
		videoView = (VideoTextureView) findViewById(R.id.video_view);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		progressDialog = new ProgressDialog(this);

		videoView.setMuteAudio(true);
		VideoData video = LaunchActivity.getSelectedVideo();
		videoView.prepare(this, video.getUri(), video.getPath(), video.resourceId, video.getRotation());
		videoView.setTextureInterface(this);

		seekBar.setOnSeekBarChangeListener(this);

		seekBarThread = new Thread() {
			public void run() {

				updateSeekBar();

			};
		};

		isDone = false;
		seekBarThread.start();

		/**
		 * Progress dialog
		 */
		progressDialog.setMessage("Processing video");
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onRestoreInstanceState reads the position back, and the texture callbacks then apply it.
		outState.putInt("currVideoPos", videoView.getCurrentPosition());
		outState.putBoolean("currVideoState", isPlaying);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		savedVideoPos = savedInstanceState.getInt("currVideoPos");
	}

	@Override
	protected void onPause() {
		progressDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Setting isDone ends the polling loop, and pause stops playback before the view is
		// released.
		isDone = true;
		pause();
		videoView.release();
		super.onDestroy();
	}

	/*************************************************************************
	 * Action events
	 *************************************************************************/

	public void playClicked(View v) {
		if (isPlaying) {
			pause();
		} else
			play();
	}

	public void splitClicked(View v) {
		showProgressDialog();
		final SplitVideoActivity activity = this;
		new Thread() {
			public void run() {
				VideoData video = LaunchActivity.getSelectedVideo();

				String videoNameLeft = video.getName() + SUFFIX_LEFT;
				String videoNameRight = video.getName() + SUFFIX_RIGHT;

				// Each name is made unique on its own; for example, "clip" gives "clip-Left.mp4"
				// and "clip-Right.mp4" unless those names are taken.
				videoNameLeft = VideoUtility.findNonDuplicateName(videoNameLeft) + ".mp4";
				videoNameRight = VideoUtility.findNonDuplicateName(videoNameRight) + ".mp4";

				String start = START_POINT;
				// The cut point is wherever playback stands when the button is pressed, read here
				// on the worker thread.
				String mid = videoView.getCurrentPosition() + "";
				String end = video.getDurationInt() + "";

				String fileOutputLeft = VideoProcessingUtils.getTempVideoDir() + videoNameLeft;
				String fileOutputRight = VideoProcessingUtils.getTempVideoDir() + videoNameRight;

				MLog.a("fileOutput LEFT: " + fileOutputLeft);
				MLog.a("fileOutput RIGHT: " + fileOutputRight);
				MLog.a("START_POINT : " + START_POINT);
				MLog.a("mid : " + mid);
				MLog.a("end : " + end);

				// The left part spans START_POINT to mid and the right part spans mid to end. Both
				// run one after the other on this thread, and the source video is not deleted
				// here.
				VideoProcessingUtils.retrimAndInsertVideo(activity, videoNameLeft, video.getPath(), fileOutputLeft, start, mid);
				VideoProcessingUtils.retrimAndInsertVideo(activity, videoNameRight, video.getPath(), fileOutputRight, mid, end);

				// After both cuts, only the dialog is touched, and that happens on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						hideProgressDialog();
					}
				});
			};
		}.start();
	}

	public void play() {
		isPlaying = true;
		play.setImageResource(R.drawable.pause);
		videoView.play();
	}

	public void pause() {
		play.setImageResource(R.drawable.play);
		isPlaying = false;
		videoView.pause();
	}

	public void seekTo(int millisecond) {
		// Pausing first means a user drag stops playback, and the polling loop then leaves the
		// seek bar alone because it only updates while playing.
		pause();
		seekBar.setProgress(millisecond);
		videoView.seekTo(millisecond);
	}

	private void updateSeekBar() {
		// setMax is posted to the UI thread on every pass, so the bar's range follows whatever
		// duration the view currently reports.
		while (!isDone) {
			runOnUiThread(new Runnable() {
				public void run() {
					seekBar.setMax(videoView.getDuration());
				}
			});

			// Progress set here has fromUser false, so onProgressChanged does not seek in
			// response.
			if (isPlaying) {
				// Within 100 ms of the end, playback wraps. For example, with a 10000 ms duration
				// a position of 9950 passes 9900, so the video seeks to 0 and play is posted to
				// the UI thread.
				int currentPos = videoView.getCurrentPosition();
				seekBar.setProgress(currentPos);

				// Goto start point when reaching the end
				if (currentPos > videoView.getDuration() - 100 && isPlaying) {
					// start point
					videoView.seekTo(0);
					runOnUiThread(new Runnable() {
						public void run() {
							play();
						}
					});
				}
			}

			try {
				// This sets the 30 ms polling interval; an interrupt is only logged.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void showProgressDialog() {
		progressDialog.show();
		GeneralViewUtils.lockOrientation(this);
	}

	private void hideProgressDialog() {
		progressDialog.dismiss();
		GeneralViewUtils.unlockOrientation(this);
	}

	@Override
	public void textureAvailable(AbstractVideoTextureView videoView) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The saved position is applied when the texture first appears, then marked used
				// with -1.
				if (savedVideoPos > 0) {
					videoView.seekTo(savedVideoPos);
					seekBar.setProgress(savedVideoPos);
					savedVideoPos = -1;
				}
			}
		});
	}

	@Override
	public void textureUpdated() {
		// This is the same one-time restore as in textureAvailable, but it runs on whichever
		// thread reports the update.
		if (savedVideoPos > 0) {
			videoView.seekTo(savedVideoPos);
			seekBar.setProgress(savedVideoPos);
			savedVideoPos = -1;
		}
	}

	@Override
	public void textureEndOfFile(AbstractVideoTextureView videoView) {
	}

	@Override
	public void textureFinishSeeking(AbstractVideoTextureView videoView) {
	}

	/*************************************************************************
	 * Events
	 *************************************************************************/

	@Override
	public void perform() {
		// Whatever triggers this command only pauses playback.
		pause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags cause a seek; progress set by the polling loop or by seekTo arrives with
		// fromUser false.
		if (fromUser)
			seekTo(seekBar.getProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
