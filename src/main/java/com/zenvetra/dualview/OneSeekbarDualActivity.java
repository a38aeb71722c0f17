/*
 * Drives both videos from one seek bar whose progress is an offset on a shared timeline: progress
 * p maps to start0 + p in the first video and start1 + p in the second. initSyncDuration derives
 * those start points from the two sync points and trims the longer remainder so that the bar's
 * maximum covers only the span both videos share. The updateSeekBar loop copies the first view's
 * position into the bar every 30 ms until onDestroy sets isDone. Texture callbacks handle startup
 * and resumed play: the first availability after a fresh start jumps to the sync point, later ones
 * restore savedProgress, and play is re-posted once the seek counter reaches zero.
 */
package com.zenvetra.dualview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.daldenix.utils.MLog;
import com.daldenix.utils.SettingUtility;
import com.daldenix.utils.SlowMotionTouch;
import com.quarotia.videotextureview.AbstractVideoTextureView;
import com.quarotia.videotextureview.VideoTextureInterface;
import com.zenvetra.R;

public abstract class OneSeekbarDualActivity extends DualVideoActivity implements
		GestureSeeking, SeekBar.OnSeekBarChangeListener, VideoTextureInterface {
	public static final String CURR_SEEK_PROGRESS = "CURR_SEEK_PROGRESS";

	protected ImageButton mLeft, mRight;
	protected SeekBar seekBar;
	// Start and End point for both videos
	protected int start0, end0, start1, end1;
	protected int savedProgress;
	protected int duration0, duration1;
	/**
	 * Written on the UI thread and read by the seek-bar thread; volatile makes the write in
	 * onDestroy visible so the loop exits.
	 */
	private volatile boolean isDone;
	/**
	 * Counts callbacks down from 2, one per view, and resets to 2 whenever it reaches zero.
	 */
	private int availableCount;
	private boolean needGoTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// True only on a fresh start; after rotation the saved progress is restored instead of
		// jumping to the sync point.
		needGoTo = getLastNonConfigurationInstance() == null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(CURR_SEEK_PROGRESS, seekBar.getProgress());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The playing flag and progress are read here, before the parent restores positions and
		// annotation state.
		savedVideoState = savedInstanceState.getBoolean(CURR_VIDEO_STATE);
		savedProgress = savedInstanceState.getInt(CURR_SEEK_PROGRESS);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MLog.a("onResume - MAX Progress " + seekBar.getMax());
		MLog.a("onResume - Current Progress " + seekBar.getProgress());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Kept so textureAvailable can return the bar to this point when the textures come back.
		savedProgress = seekBar.getProgress();
		MLog.a("onPause - Saved Progress " + savedProgress);
	}

	protected void initVideoView() {
		availableCount = 2;
		videoViews[0].prepare(this, videos[0].getUri(), videos[0].getPath(),
				videos[0].resourceId, videos[0].getRotation());
		videoViews[1].prepare(this, videos[1].getUri(), videos[1].getPath(),
				videos[1].resourceId, videos[1].getRotation());
		videoViews[0].setSeekingTimePerformance(false);
		videoViews[1].setSeekingTimePerformance(false);
		videoViews[0].setMuteAudio(true);
		videoViews[1].setMuteAudio(true);
		videoViews[0].setTextureInterface(this);
		videoViews[1].setTextureInterface(this);
	}

	protected void initNavigator() {
		RelativeLayout.LayoutParams navLp = (RelativeLayout.LayoutParams) findViewById(R.id.navigator)
				.getLayoutParams();
		// The navigator sits above the controller with a margin, or is pinned to the top,
		// depending on the setting.
		if (SettingUtility.timingBarToBottom) {
			navLp.addRule(RelativeLayout.ABOVE, R.id.controller1);
			navLp.bottomMargin = (int) getResources().getDimension(
					R.dimen.media_navigator_bottom_margin);
		} else {
			navLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		seekBar.setOnSeekBarChangeListener(this);
		// Each arrow seeks from the current offset with mode -1 or 1, which is passed on to both
		// views.
		mLeft.setOnTouchListener(new SlowMotionTouch(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveLeftClicked();
			}
		}));

		mRight.setOnTouchListener(new SlowMotionTouch(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveRightClicked();
			}
		}));
		// Re-arms the updateSeekBar loop, which runs only while isDone is false.
		isDone = false;
	}

	@Override
	protected void onDestroy() {
		isDone = true;
		super.onDestroy();
	}

	@Override
	protected void updateSeekBar() {
		try {
			while (!isDone) {
				updateTopNameLabelOnUiThread();
				if (!videoViews[0].isPause()) {
					int currentPosition0 = videoViews[0]
							.getCurrentPosition();
					// Converts the first view's absolute position to bar progress: start0 = 2000
					// and position 5000 give progress 3000. The bar follows only while that view
					// is playing.
					int seekPosition = currentPosition0 - start0;
					seekBar.setProgress(seekPosition);
					MLog.a("updateSeekBar - start0=" + start0
							+ " - currentPosition0=" + currentPosition0);
					MLog.a("updateSeekBar - UPDATE seek bar "
							+ seekPosition + " / " + seekBar.getMax());
				}
				Thread.sleep(30);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void moveLeftClicked() {
		seekTo(videoViews[0].getCurrentPosition() - start0, -1);
	}

	public void moveRightClicked() {
		seekTo(videoViews[0].getCurrentPosition() - start0, 1);
	}

	// Goto button
	@Override
	public void gotoClicked(View v) {
		super.gotoClicked(v);
		// Moves to the first video's sync point on the shared timeline; with sync points 5000 and
		// 2000, start0 = 3000, so progress 2000 puts the first view at 5000 and the second at 0 +
		// 2000 = 2000, both on their sync points.
		seekTo(videos[0].getSyncPointInt() - start0);
	}

	protected void initSyncDuration() {
		duration0 = videoViews[0].getDuration();
		start0 = 0;
		end0 = duration0;
		duration1 = videoViews[1].getDuration();
		start1 = 0;
		end1 = duration1;

		// Example: durations 10000 and 8000 with sync points 5000 and 2000 give start0 = 3000 and
		// duration0 = 7000; since 7000 < 8000, end1 = 0 + 7000 and the bar's maximum is 7000.
		// Equal sync points leave both starts at 0.
		if (videos[0].getSyncPointInt() > videos[1].getSyncPointInt()) {
			// The first one plays before the second one, adjust start0
			start0 = videos[0].getSyncPointInt()
					- videos[1].getSyncPointInt();
			duration0 -= start0;
		} else if (videos[0].getSyncPointInt() < videos[1].getSyncPointInt()) {
			// The second one plays before the first one, adjust start1
			start1 = videos[1].getSyncPointInt()
					- videos[0].getSyncPointInt();
			duration1 -= start1;
		}
		if (duration0 > duration1) {
			// Plays as long as there are still videos available
			end0 = start0 + duration1;
		} else if (duration0 < duration1) {
			end1 = start1 + duration0;
		}
		// Update saved position (initial position)
		savedVideoPos1 = videos[0].getSyncPointInt();
		savedVideoPos2 = videos[1].getSyncPointInt();

		// Max bar progress
		seekBar.setMax(end0 - start0);

		// we now know the duration, initialize the size
		initDrawingCanvas();
	}

	private void syncFrame() {
		// Re-seeks both views to the same bar offset so any drift between them is removed after a
		// pause.
		int seekBarProgress = seekBar.getProgress();
		int seek0 = start0 + seekBarProgress;
		int seek1 = start1 + seekBarProgress;
		videoViews[0].seekTo(seek0);
		videoViews[1].seekTo(seek1);
	}

	@Override
	public void pause() {
		super.pause();
		syncFrame();
	}

	@Override
	public void textureAvailable(AbstractVideoTextureView videoView) {
		availableCount--;
		if (availableCount <= 0) {
			availableCount = 2;
		}
		// The first callback after a fresh start jumps to the sync point; any other callback
		// pauses and restores savedProgress.
		if (needGoTo) {
			seekBar.setMax(end0 - start0);
			gotoClicked(null);
			needGoTo = false;
		} else {
			pause();
			seekTo(savedProgress);
		}
	}

	@Override
	public void textureFinishSeeking(AbstractVideoTextureView videoView) {
		// Counted only while playing, and play is posted to the UI thread once the counter hits
		// zero.
		if (isPlaying) {
			availableCount--;
			if (availableCount <= 0) {
				availableCount = 2;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						play();
					}
				});
			}
		}
	}

	@Override
	public void textureUpdated() {

	}

	@Override
	public void textureEndOfFile(AbstractVideoTextureView videoView) {
		// When either video reaches its end, both rewind to their start points on the shared
		// timeline.
		videoViews[0].seekTo(start0);
		videoViews[1].seekTo(start1);
	}

	@Override
	public void seekTo(int milliseconds) {
		seekTo(milliseconds, 0);
	}

	@Override
	public void seekTo(int millisecond, int mode) {
		// While playing, the play-button action runs first; then the bar and both views move to
		// the same offset.
		if (isPlaying) {
			performPlayButtonClicked();
		}
		seekBar.setProgress(millisecond);

		MLog.a("seekTo - SEEK TO " + millisecond);
		int seek0 = start0 + millisecond;
		int seek1 = start1 + millisecond;
		videoViews[0].seekTo(seek0, mode);
		videoViews[1].seekTo(seek1, mode);
	}

	// Seekbar LISTENER methods
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Only user drags seek; progress set by code is ignored here, so seekTo and the update
		// loop do not trigger themselves again.
		if (fromUser) {
			if (bar.equals(seekBar)) {
				seekTo(bar.getProgress());
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void timelineClicked(View v) {
		RelativeLayout navigator = (RelativeLayout) findViewById(R.id.navigator);
		ViewGroup.LayoutParams navLayout = navigator.getLayoutParams();

		// Toggles the navigator between zero width and full width, and the move icon is hidden
		// while it is collapsed.
		if (navLayout.width == 0) {
			navLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			navLayout.width = 0;
		}
		navigator.requestLayout();
		gestureViews[0].setHiddenMoveIcon(navLayout.width == 0);
	}

}
