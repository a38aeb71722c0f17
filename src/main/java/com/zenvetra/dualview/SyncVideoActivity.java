/*
 * Shows two videos at once under one shared seek bar and a single gesture overlay, side by side in
 * landscape and one above the other in portrait. The layout is sized in onCreate, before the
 * navigator and videos are set up, from the window size less the status bar and controller
 * heights. The controller table here has no sync button.
 */
package com.zenvetra.dualview;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.R;
import com.zenvetra.utils.ViewUtility;
import com.zenvetra.view.VideoGestureOverlay;
import com.zenvetra.view.drawtype.DrawingView;

public class SyncVideoActivity extends OneSeekbarDualActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sync_video_view);
		getWindow().setBackgroundDrawable(null);

		// Initialize Views
		videoViews[0] = (VideoTextureView) findViewById(R.id.s_video_view1);
		videoViews[1] = (VideoTextureView) findViewById(R.id.s_video_view2);
		drawingView = (DrawingView) findViewById(R.id.s_drawing_view);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		mLeft = (ImageButton) findViewById(R.id.move_left);
		mRight = (ImageButton) findViewById(R.id.move_right);
		gestureViews = new VideoGestureOverlay[1];
		gestureViews[0] = (VideoGestureOverlay) findViewById(R.id.s_video_gesture_view);
		initializeViews();

		// Initialize Video View size
		initVideoViewSize();
		// Navigator (Bottom Bar)
		initNavigator();
		// Initialize Bottom Bar
		init();
		// Initialize Video Views One by one
		initVideoView();
		// Set Video duration and initial current position for video view
		initSyncDuration();
		// Pre Set seekBar and SeekingActivity for Gesture Views
		gestureViews[0].setSeekBar(seekBar);
		gestureViews[0].setSeekingActivity(this);

		// Pre Set Views Visibility
		prepareViews();

		// Only on API 19 the gesture overlay gets a white background at 0.01 alpha, which is
		// nearly invisible over the videos.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			gestureViews[0].setBackgroundColor(Color.WHITE);
			gestureViews[0].setAlpha(0.01f);
		}
	}

	/**
	 * Sizes both video views for the current orientation
	 */
	private void initVideoViewSize() {
		int scrW = getWindowManager().getDefaultDisplay().getWidth();// window width
		int scrH = getWindowManager().getDefaultDisplay().getHeight();// window height
		// Height left after the status bar and media controller, e.g. a 1920x1080 landscape window
		// with 80 and 120 gives 880.
		int videoH = scrH - ViewUtility.getStatusBarHeight() - ViewUtility.getMediaControllerHeight();

		if (scrW > scrH) {
			// Landscape
			int videoW = scrW / 2;
			// Each container gets half the width and the full height, e.g. 960x880, as new
			// TableRow params.
			RelativeLayout vrv1 = (RelativeLayout) findViewById(R.id.s_video_view1_layout);
			RelativeLayout vrv2 = (RelativeLayout) findViewById(R.id.s_video_view2_layout);
			vrv1.setLayoutParams(new TableRow.LayoutParams(videoW, videoH));
			vrv2.setLayoutParams(new TableRow.LayoutParams(videoW, videoH));

		} else {
			// Portrait
			RelativeLayout vrv1 = (RelativeLayout) findViewById(R.id.s_video_view1_layout);
			RelativeLayout vrv2 = (RelativeLayout) findViewById(R.id.s_video_view2_layout);
			// Stacked halves, e.g. 1080x1920 with the same bars leaves 1720, so each container is
			// 860 high and each video view 1080x860.
			videoH /= 2;
			vrv1.getLayoutParams().height = videoH;
			vrv2.getLayoutParams().height = videoH;
			videoViews[0].getLayoutParams().height = videoH;
			videoViews[1].getLayoutParams().height = videoH;
			videoViews[0].getLayoutParams().width = scrW;
			videoViews[1].getLayoutParams().width = scrW;
		}
	}

	
	@Override
	protected void initializeViews() {
		// Removes the sync button from the controller table after super has set up the shared
		// controls.
		super.initializeViews();
		TableLayout ctrlTable = (TableLayout) findViewById(R.id.controller1);
		ctrlTable.removeView(syncBtn);
	}

	@Override
	public void initDrawingView() {
	}
}
