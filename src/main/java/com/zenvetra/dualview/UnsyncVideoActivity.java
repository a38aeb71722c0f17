/*
 * Shows two videos, halves of a landscape screen or stacked in portrait, that each have their own
 * seek bar, step buttons and gesture overlay, so each can be positioned on its own and given a
 * sync point. In onCreate the video views and navigators are found first, then initializeViews
 * builds one UnsyncNavigator per video, and only then are the overlays bound to those seek bars
 * and navigators. The updateSeekBar loop copies playback positions into the seek bars every 30 ms
 * until onDestroy sets isDone. Once both sync points exist for the first time, a dialog offers a
 * new video mode, which finishToReselectVideoMode returns as the activity result.
 */
package com.zenvetra.dualview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.daldenix.utils.SettingUtility;
import com.daldenix.utils.SlowMotionTouch;
import com.quarotia.videotextureview.AbstractVideoTextureView;
import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.VideoActivity;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.VideoUtility;
import com.zenvetra.utils.ViewUtility;
import com.zenvetra.view.VideoGestureOverlay;
import com.zenvetra.view.drawtype.DrawingView;

public class UnsyncVideoActivity extends DualVideoActivity {
	
	/**
	 * Intent extra key under which finishToReselectVideoMode returns the chosen video mode to the
	 * caller.
	 */
	public static final String RESELECT_VIDEO_MODE = "RESELECT_VIDEO_MODE";
	private UnsyncNavigator unsyncNav1;
	private UnsyncNavigator unsyncNav2;
	private SeekBar seekBar1, seekBar2;
	private TableLayout optionMenu;
	private RelativeLayout.LayoutParams optionMenuShownLayout;
	private RelativeLayout.LayoutParams optionMenuHideLayout;
	private RelativeLayout[] navigators;
	private ImageButton mLeft1, mRight1;
	private ImageButton mLeft2, mRight2;
	/**
	 * Counts the video textures still pending; set to 2 in onCreate and decremented in
	 * textureAvailable.
	 */
	private int availableCount;
	/**
	 * Stop flag for the updateSeekBar loop; cleared in initializeViews and set in onDestroy.
	 */
	private boolean isDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.unsync_video_view);

		getWindow().setBackgroundDrawable(null);

		// Must be assigned before initializeViews, because the UnsyncNavigator constructors there
		// take these views and call prepare on them.
		videoViews[0] = (VideoTextureView) findViewById(R.id.u_video_view1);
		videoViews[1] = (VideoTextureView) findViewById(R.id.u_video_view2);

		// Filled before initializeViews and initVideoViews, which look up buttons and seek bars
		// inside the navigators and add layout rules to them.
		navigators = new RelativeLayout[2];
		navigators[0] = (RelativeLayout) findViewById(R.id.navigator1);
		navigators[1] = (RelativeLayout) findViewById(R.id.navigator2);
		// top navigator for video 1, bottom for video 2

		drawingView = (DrawingView)findViewById(R.id.u_drawing_view);
		
		gestureViews = new VideoGestureOverlay[2];
		gestureViews[0] = (VideoGestureOverlay) findViewById(R.id.u_video_gesture_view1);
		gestureViews[1] = (VideoGestureOverlay) findViewById(R.id.u_video_gesture_view2);

		initializeViews();
		initVideoViews();
		init();
		
		// Done after initializeViews, since seekBar1, seekBar2 and both navigators are still null
		// before it runs.
		gestureViews[0].setSeekBar(seekBar1);
		gestureViews[1].setSeekBar(seekBar2);
		gestureViews[0].setSeekingActivity(unsyncNav1);
		gestureViews[1].setSeekingActivity(unsyncNav2);
		
		// One pending texture per video view; saved positions are restored only when this reaches
		// zero.
		availableCount = 2;
		
		prepareViews();
		
		initDrawingCanvas();
		
		// on API 19 give the first gesture overlay an almost transparent white background
		if (Build.VERSION.SDK_INT==19) {
			gestureViews[0].setBackgroundColor(0xFFFFFFFF);
			gestureViews[0].setAlpha((float)0.01);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The hide layout is whatever params the menu got from the XML, and the shown layout pins
		// it bottom-center; onBackPressed tells the two states apart by object identity.
		optionMenuShownLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		optionMenuHideLayout = (RelativeLayout.LayoutParams) optionMenu
				.getLayoutParams();
		optionMenuShownLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		optionMenuShownLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Caps each bar 100 ms below its video's duration, e.g. a 10000 ms video gets a max of
		// 9900.
		seekBar1.setMax(videoViews[0].getDuration() - 100);
		seekBar2.setMax(videoViews[1].getDuration() - 100);
	}

	@Override
	protected void onDestroy() {
		isDone = true;
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		savedVideoState = savedInstanceState.getBoolean("currVideoState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// The menu counts as shown only when its params are the exact object set by
		// showOptionMenu, so the first back press hides the menu and a later one leaves the
		// screen.
		if (optionMenu.getLayoutParams() == optionMenuShownLayout) {
			optionMenu.setLayoutParams(optionMenuHideLayout);
		} else {
			super.onBackPressed();
		}
	}

	private void initVideoViews() {
		int scrW = getWindowManager().getDefaultDisplay().getWidth();
		int scrH = getWindowManager().getDefaultDisplay().getHeight();
		// Example: a 1920 px tall portrait screen with a 75 px status bar and a 150 px controller
		// gives 1695, which the portrait branch halves to 847 per video by integer division.
		int videoH = scrH - ViewUtility.getStatusBarHeight() - ViewUtility.getMediaControllerHeight();
		
		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.u_video_view1_layout);
		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.u_video_view2_layout);

		// landscape
		if (scrW > scrH) {
			// divide screen into 2 halves
			int gestureW = scrW / 2;
			// In landscape only the wrapper layouts are resized, to half the width each, while the
			// video views keep their own params.
			layout1.setLayoutParams(new TableRow.LayoutParams(gestureW, videoH));
			layout2.setLayoutParams(new TableRow.LayoutParams(gestureW, videoH));
		} else { // portrait
			// divide screen into 2 halves
			videoH = videoH / 2;
			layout1.getLayoutParams().height = videoH;
			layout2.getLayoutParams().height = videoH;

			layout1.getLayoutParams().width = scrW;
			layout2.getLayoutParams().width = scrW;
			videoViews[0].getLayoutParams().height = videoH;
			videoViews[1].getLayoutParams().height = videoH;
			videoViews[0].getLayoutParams().width = scrW;
			videoViews[1].getLayoutParams().width = scrW;
		}
		
		// Both navigators get the same top or bottom rule, chosen from the timing bar setting.
		int i = RelativeLayout.ALIGN_PARENT_TOP;
		if (SettingUtility.timingBarToBottom) {
			i = RelativeLayout.ALIGN_PARENT_BOTTOM;
		}
		RelativeLayout.LayoutParams navLp = (RelativeLayout.LayoutParams) navigators[0].getLayoutParams();
		navLp.addRule(i);
		
		RelativeLayout.LayoutParams navLp1 = (RelativeLayout.LayoutParams) navigators[1].getLayoutParams();
		navLp1.addRule(i);
	}

	@Override
	protected void initializeViews() {
		super.initializeViews();
		
		optionMenu = (TableLayout) findViewById(R.id.u_option_menu);

		// Both navigators use the same child ids, so each lookup is scoped to one navigator's
		// subtree.
		mLeft1 = (ImageButton) navigators[0].findViewById(R.id.move_left);
		mRight1 = (ImageButton) navigators[0].findViewById(R.id.move_right);
		mLeft2 = (ImageButton) navigators[1].findViewById(R.id.move_left);
		mRight2 = (ImageButton) navigators[1].findViewById(R.id.move_right);

		seekBar1 = (SeekBar) navigators[0].findViewById(R.id.seek_bar);
		seekBar2 = (SeekBar) navigators[1].findViewById(R.id.seek_bar);
		seekBar1.setProgress(0);
		seekBar2.setProgress(0);

		// Each constructor also attaches the seek bar and button listeners and prepares its video.
		unsyncNav1 = new UnsyncNavigator(this, videoViews[0], videos[0], seekBar1, mLeft1, mRight1);
		unsyncNav2 = new UnsyncNavigator(this, videoViews[1], videos[1], seekBar2, mLeft2, mRight2);

		// The sync button opens the option menu here instead of any action set up by the parent.
		syncBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptionMenu();
			}
		});

		isDone = false;
	}

	@Override
	protected void updateSeekBar() {
		// setProgress here is not from the user, so onProgressChanged does not seek again. Any
		// exception, an interrupt during sleep included, ends the loop after printing the stack
		// trace.
		try {
			while (!isDone) {
				updateTopNameLabelOnUiThread();
				if (isPlaying) {
					int position1 = videoViews[0].getCurrentPosition();
					int position2 = videoViews[1].getCurrentPosition();
					seekBar1.setProgress(position1);
					seekBar2.setProgress(position2);
				}
				Thread.sleep(30);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void initDrawingView() {
		
	}

	public void showOptionMenu() {
		optionMenu.setLayoutParams(optionMenuShownLayout);
	}

	public void onSetSyncPointTopVideo(View v) {
		setSyncPoint(0);
	}

	public void onSetSyncPointBottomVideo(View v) {
		setSyncPoint(1);
	}

	public void onSetSyncPointBothVideos(View v) {
		// When both are reference videos nothing is set and dialog 0 is shown. Otherwise both
		// points are set at the current positions, and firstTime is true when either point was
		// unset before.
		if (videos[0].isRefVideo() && videos[1].isRefVideo()) {
			showDialog(0);
		} else {
			boolean firstTime = videos[0].getSyncPointInt() <= 0
					|| videos[1].getSyncPointInt() <= 0;
			VideoUtility.setSyncPoint(this, videos[0],
					videoViews[0].getCurrentPosition());
			VideoUtility.setSyncPoint(this, videos[1],
					videoViews[1].getCurrentPosition());
			showReselectVideoModeDialog(firstTime);
		}
	}

	@Override
	public void gotoClicked(View v) {
		super.gotoClicked(v);
		// After the parent's handling, each video is seeked to its own sync point so the two line
		// up there.
		unsyncNav1.seekTo(videos[0].getSyncPointInt());
		unsyncNav2.seekTo(videos[1].getSyncPointInt());
	}

	private void setSyncPoint(int videoIndex) {
		boolean firstTime = false;
		if (videos[videoIndex].isRefVideo()) {
			showDialog(0);
		} else {
			// A sync point of zero or less means none has been set yet.
			firstTime = videos[videoIndex].getSyncPointInt() <= 0; // has not
																	// been set
																	// sync
																	// point
			VideoUtility.setSyncPoint(this, videos[videoIndex],
					videoViews[videoIndex].getCurrentPosition());
			showReselectVideoModeDialog(firstTime);
		}
	}

	private void showReselectVideoModeDialog(boolean firstTime) {
		// The dialog appears only on the step that completes the pair. For example, with video 0
		// at 1200 and video 1 unset, setting video 1 at 800 shows it, but setting either point
		// again later does not.
		if (firstTime && videos[0].getSyncPointInt() > 0 && videos[1].getSyncPointInt() > 0) {
			VideoUtility.clearDualVideoList();
			VideoUtility.addDualVideo(videos[0]);
			VideoUtility.addDualVideo(videos[1]);
			ViewUtility.showReselectVideoModeDialog(this).show();
		}
	}

	public void finishToReselectVideoMode(int videoMode) {
		// The result carries the chosen mode. finishActivity(3) ends any child activity started
		// with request code 3, and both video views are released after finish is called.
		Intent data = new Intent();
		data.putExtra(RESELECT_VIDEO_MODE, videoMode);
		setResult(Activity.RESULT_OK, data);
		LaunchActivity.setSelectedVideo(null);	//clear selectedVideo
		finishActivity();
		finishActivity(3);
		finish();
		videoViews[0].release();
		videoViews[1].release();
	}
	
	@Override
	public void textureAvailable(AbstractVideoTextureView videoView) {
		// Restoration runs only on the call that brings the count to zero, and only positions
		// above zero are sought to.
		availableCount--;
		if (availableCount == 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (savedVideoPos1 > 0) { 
						unsyncNav1.seekTo(savedVideoPos1);
					}
					if (savedVideoPos2 > 0) {
						unsyncNav2.seekTo(savedVideoPos2);
					}
				}
			});
		}
	}
	
	@Override
	public void textureUpdated() {
		
	}
	
	@Override
	public void textureFinishSeeking(AbstractVideoTextureView videoView) {
		// The tag is absent until the first end of file. After textureEndOfFile rewinds and sets
		// it, the seek completes here, playback restarts and the tag is cleared, so each video
		// loops on its own.
		if (videoView.getTag(R.string.is_end_file) != null) {
			boolean isEndOfFile = (Boolean) videoView.getTag(R.string.is_end_file);
			if (isEndOfFile) {
				videoView.play();
				videoView.setTag(R.string.is_end_file, false);
			}
		}
	}
	
	@Override
	public void textureEndOfFile(AbstractVideoTextureView videoView) {
		videoView.seekTo(0L);
		videoView.setTag(R.string.is_end_file, true);
	}

	// Code cho sync point cua video ref
	@Override
	protected Dialog onCreateDialog(int id) {
		// show() already displays the dialog it returns, and the Ok button dismisses it by the
		// same id.
		return new AlertDialog.Builder(this)
				.setMessage("Can't set sync point for reference video")
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(id);
					}

				}).show();
	}
	
	@Override
	public void timelineClicked(View v) {
		ViewGroup.LayoutParams navLayout = navigators[0].getLayoutParams();
		// A width of zero marks both navigators as hidden; the first navigator's width decides the
		// toggle and both are changed together.
		if (navLayout.width == 0) { //hidden -> display
			int navW = getWindowManager().getDefaultDisplay().getWidth();
			navLayout.width= navW;
			navigators[1].getLayoutParams().width = navW;
		} else {	//display -> hidden
			navLayout.width = 0;
			navigators[1].getLayoutParams().width = 0;
		}
		navigators[0].requestLayout();
		navigators[1].requestLayout();
	}

	/**
	 * Every kind of seek on one video, whether a seek bar drag, a step button or a gesture, ends
	 * in seekTo(ms, mode), which pauses playback, moves the bar and seeks that video only.
	 */
	class UnsyncNavigator implements SeekBar.OnSeekBarChangeListener, GestureSeeking {
		private VideoTextureView videoView;
		private SeekBar seekBar;
		private Activity activity;

		public UnsyncNavigator(Activity act, VideoTextureView videoView,
				VideoData videoData, SeekBar seekBar, ImageButton mLeft,
				ImageButton mRight) {
			this.videoView = videoView;
			this.seekBar = seekBar;
			activity = act;
			seekBar.setOnSeekBarChangeListener(this);
			mLeft.setOnTouchListener(new SlowMotionTouch(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							moveLeftClicked();
						}
					}));
			mRight.setOnTouchListener(new SlowMotionTouch(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							moveRightClicked();
						}
					}));
			videoView.prepare(act, videoData.getUri(), videoData.getPath(), videoData.resourceId, videoData.getRotation());
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags seek; programmatic setProgress calls report fromUser as false, which
			// avoids a seek feedback loop.
			if (fromUser) {
				seekTo(seekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar sb) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar sb) {
		}

		public void moveLeftClicked() {
			if (SettingUtility.buttonSoundOn) {
				buttonSoundPlayer.start();
			}
			// Steps from the current position with mode -1; moveRightClicked passes 1, and a plain
			// seek passes 0.
			seekTo(videoView.getCurrentPosition(), -1);
		}

		public void moveRightClicked() {
			if (SettingUtility.buttonSoundOn) {
				buttonSoundPlayer.start();
			}
			seekTo(videoView.getCurrentPosition(), 1);
		}

		@Override
		public void seekTo(int milliseconds) {
			seekTo(milliseconds, 0);
		}

		@Override
		public void seekTo(int millisecond, int mode) {
			// The cast needs the activity passed to the constructor to be a VideoActivity; pausing
			// goes through its play button handler.
			if (isPlaying) {
				((VideoActivity) activity).performPlayButtonClicked();
			}

			seekBar.setProgress(millisecond);
			videoView.seekTo(millisecond, mode);
		}
	}
}
