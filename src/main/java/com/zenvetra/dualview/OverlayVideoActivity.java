/*
 * Plays two videos stacked on one screen, with the upper one inside its own layout whose opacity a
 * second seek bar sets, so the lower video shows through. The opacity comes from saved state, else
 * from the settings default, and a toggled bar and label show it. Before each start the upper view
 * is fitted to the window for the current orientation, and the fitted rectangle is kept in static
 * fields that every instance shares, so a later rotation can use both. Double tap calls perform(),
 * which either undoes a move or zoom or scales the upper video up to fill the screen.
 */
package com.zenvetra.dualview;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldenix.utils.Command;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.SettingUtility;
import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.DoubleTapableActivity;
import com.zenvetra.R;
import com.zenvetra.utils.DrawingUtility;
import com.zenvetra.utils.ViewUtility;
import com.zenvetra.view.VideoGestureOverlay;

/**
 * Listens to both the opacity bar and the main seek bar, and serves as the double-tap action
 * handed to the gesture overlay.
 */
public class OverlayVideoActivity extends OneSeekbarDualActivity implements SeekBar.OnSeekBarChangeListener, Command, DoubleTapableActivity {

	/** Saved state key for the top layer opacity */
	public static final String ALPHA = "alpha";

	private SeekBar alphaProgress;
	private TextView alphaPercentTv;

	/** Displayed video rectangle in portrait */
	private static Rect portraitRect = null;
	/** Displayed video rectangle in landscape */
	private static Rect landscapeRect = null;
	/** Initialize Video Relative Layout */
	private RelativeLayout videoRelativeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.overlay_video_view);
		getWindow().setBackgroundDrawable(null);

		// Initialize Views
		videoViews[0] = (VideoTextureView) findViewById(R.id.video_view1);
		videoViews[1] = (VideoTextureView) findViewById(R.id.video_view2);
		// Container of the top video; its alpha, not the video view's own, carries the chosen
		// opacity.
		videoRelativeView = (RelativeLayout) findViewById(R.id.relative_video_view2);
		alphaPercentTv = (TextView) findViewById(R.id.alpha_percent);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		mLeft = (ImageButton) findViewById(R.id.move_left);
		mRight = (ImageButton) findViewById(R.id.move_right);
		gestureViews = new VideoGestureOverlay[1];
		gestureViews[0] = (VideoGestureOverlay) findViewById(R.id.s_video_gesture_view);
		initializeViews();

		// Navigator (Bottom Bar)
		initNavigator();
		// Initialize Bottom Bar
		init();
		// Initialize Alpha Progress View
		initAlphaProgress();
		// Initialize Video Views One by one
		initVideoView();
		// Set Video duration and initial current position for video view
		initSyncDuration();
		// Pre Set seekBar and SeekingActivity for Gesture Views
		gestureViews[0].setSeekBar(seekBar);
		gestureViews[0].setSeekingActivity(this);
		// Pre Set Views Visibility
		prepareViews();

		// Set speed On Click listener
		speedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cycles 0, 1, 2, 0; both views get the same rate so they stay in step.
				currentSpeed = (currentSpeed + 1) % 3;
				speedBtn.setImageResource(ViewUtility.resourceForSpeed(currentSpeed));
				videoViews[0].setSpeed(ViewUtility.speedRateForSpeed(currentSpeed));
				videoViews[1].setSpeed(ViewUtility.speedRateForSpeed(currentSpeed));
			}
		});
	}

	@Override
	protected void init() {
		((ImageButton) findViewById(R.id.single_dual_btn)).setImageResource(R.drawable.single_video);
		// Play Button Setup
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPlaying) {
					pause();
				} else {
					play();
				}
			}
		});
	}

	@Override
	protected void prepareBottomBar() {
		super.prepareBottomBar();
		// Reuses the annotate button in the first controller child as the opacity toggle;
		// annotateClicked below shows or hides the opacity bar instead of starting a drawing.
		ImageButton transBtn = (ImageButton) ctrlVideo.getChildAt(0).findViewById(R.id.annotate);
		transBtn.setImageResource(R.drawable.opacity);
	}

	@Override
	protected double getCurrentOpacity() {
		// Slider value as a fraction of 100, e.g. progress 40 gives 0.4.
		return (1.0 * alphaProgress.getProgress()) / 100;
	}

	private void initAlphaProgress() {
		alphaProgress = (SeekBar) findViewById(R.id.alpha_progress);
		alphaProgress.setOnSeekBarChangeListener(this);
		// This may fire onProgressChanged, which uses videoRelativeView and alphaPercentTv, so
		// onCreate must look those up before calling this method.
		alphaProgress.setProgress(SettingUtility.alpha);
		// Flips the bar's starting visibility from the layout, and the percent label follows it.
		annotateClicked(null);

		RelativeLayout.LayoutParams alphaProgressLp = (RelativeLayout.LayoutParams) alphaProgress
				.getLayoutParams();
		// Places the opacity bar just above the controller table, at the media controller's
		// height.
		alphaProgressLp.addRule(RelativeLayout.ABOVE, R.id.controller1);
		alphaProgressLp.bottomMargin = (int) getResources().getDimension(R.dimen.media_navigator_bottom_margin);
		alphaProgressLp.height = (int) getResources().getDimension(R.dimen.media_controller_height);

		alphaProgress.setPadding(20, 13, 20, 10);
	}

	@Override
	protected void onStart() {
		// Change videoview size from current orientation and video resolution
		initVideoViewSize();
		// Sizing runs before super.onStart(), and double tap is wired to perform() on every start
		// where the top video has a displayed size.
		Rect normalRect = getOrientationRect();
		// Without a non-empty fitted rectangle, for example when the video could not be opened and
		// this orientation was never measured, double tap stays unwired.
		if (normalRect != null && !normalRect.isEmpty()) {
			gestureViews[0].setDoubleTapAction(this);
			gestureViews[0].canDoubleTap = true;
		}
		super.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ALPHA, alphaProgress.getProgress());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore whatever value from savedInstance, otherwise set alpha to SettingUtility
		alphaProgress.setProgress(savedInstanceState.getInt(ALPHA, SettingUtility.alpha));
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (bar.equals(alphaProgress)) {
			// Fraction of the bar's max, e.g. 40 of 100 gives 0.4 and the label "Top layer
			// opacity: 40%".
			float alpha = (float) progress / ((float) bar.getMax());
			videoRelativeView.setAlpha(alpha);
			// Keeps the video itself opaque so only the container's alpha shows.
			videoViews[1].setAlpha(1.0f);
			alphaPercentTv.setText(String.format("Top layer opacity: %d%%", (int) (alpha * 100)));
		} else if (bar.equals(seekBar)) {
			// Only the main seek bar reaches the shared seeking logic; opacity changes never do.
			super.onProgressChanged(bar, progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		if (bar.equals(seekBar)) {
			super.onStartTrackingTouch(bar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		if (bar.equals(seekBar)) {
			super.onStopTrackingTouch(bar);
		}
	}

	@Override
	public void initDrawingView() {
	}

	/**
	 * Sizes the top video view for the current orientation and video resolution
	 */
	private void initVideoViewSize() {
		// Opens the top video only to read its pixel size, then releases it; a null result leaves
		// the layout and both rectangles as they were.
		MediaPlayer mp = MediaPlayer.create(this, videos[1].getUri());
		if (mp == null) {
			return;
		}
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();
		mp.release();

		boolean inPortrait = false;
		int scrW = getWindowManager().getDefaultDisplay().getWidth();// window width
		int scrH = getWindowManager().getDefaultDisplay().getHeight();// window height
		// Height left under the status bar.
		int videoH = scrH - ViewUtility.getStatusBarHeight();

		if (scrW < scrH) {
			inPortrait = true;
		}

		// The view spans the whole area; the rectangle records where the video appears inside it.
		RelativeLayout.LayoutParams normalLayoutParam = (RelativeLayout.LayoutParams) videoViews[1].getLayoutParams();
		normalLayoutParam.height = videoH;
		normalLayoutParam.width = scrW;

		if (inPortrait) {
			// A video taller than wide is fitted to the available height and centred horizontally.
			if (videoWidth < videoHeight) {
				float videoScale = (float) videoH / (float) videoHeight;

				int displayWidth = (int) (videoWidth * videoScale);
				int displayHeight = (int) (videoHeight * videoScale);

				int displayX = (scrW - displayWidth) / 2;
				int displayY = (videoH - displayHeight) / 2;
				portraitRect = new Rect(displayX, displayY, displayX + displayWidth, displayY + displayHeight);

			} else {
				// A wide video fills the width, e.g. 1080x1920 screen, status bar 80 (videoH
				// 1840), 1280x720 video: scale 0.84375, 1080x607 placed at (0, 616).
				float videoScale = (float) scrW / (float) videoWidth;

				int displayWidth = (int) (videoWidth * videoScale);
				int displayHeight = (int) (videoHeight * videoScale);

				int displayX = (scrW - displayWidth) / 2;
				int displayY = (videoH - displayHeight) / 2;
				portraitRect = new Rect(displayX, displayY, displayX + displayWidth, displayY + displayHeight);
			}
		} else {
			// Landscape always fits to height, e.g. 1920x1080 screen, videoH 1000, 1280x800 video:
			// scale 1.25, 1600x1000 placed at (160, 0).
			float videoScale = (float) videoH / (float) videoHeight;

			int displayWidth = (int) (videoWidth * videoScale);
			int displayHeight = (int) (videoHeight * videoScale);

			int displayX = (scrW - displayWidth) / 2;
			int displayY = (videoH - displayHeight) / 2;
			landscapeRect = new Rect(displayX, displayY, displayX + displayWidth, displayY + displayHeight);
		}

		// Now we change video sizes based on screen orientation
		if (portraitRect != null && landscapeRect != null) {
			if (inPortrait) {
				// Convert the rectangle when switching from landscape to portrait
				DrawingUtility.changeRect(landscapeRect, portraitRect);
				videoViews[1].width = portraitRect.width();
				videoViews[1].height = portraitRect.height();
			} else {
				DrawingUtility.changeRect(portraitRect, landscapeRect);
				videoViews[1].width = landscapeRect.width();
				videoViews[1].height = landscapeRect.height();
			}
		}

		//set name label width
		findViewById(R.id.name_lbl1).getLayoutParams().width = scrW / 2;
		findViewById(R.id.name_lbl2).getLayoutParams().width = scrW / 2;
	}

	@Override
	public void perform() {
		int scrW = getWindowManager().getDefaultDisplay().getWidth();
		int scrH = getWindowManager().getDefaultDisplay().getHeight();

		Rect normalRect;
		// Picks the rectangle for this orientation by comparing window width and height.
		if (scrW < scrH) {
			// portrait
			normalRect = portraitRect;
		} else {
			// landscape
			normalRect = landscapeRect;
		}

		ViewGroup.LayoutParams layout = videoViews[1].getLayoutParams();

		// A translation of 0.05 px or more either way, or a scale magnitude of 1.05 or more,
		// counts as moved or zoomed.
		if (videoViews[1].getTranslationX() >= 0.05 || videoViews[1].getTranslationY() >= 0.05 || //
				videoViews[1].getTranslationX() <= -0.05 || videoViews[1].getTranslationY() <= -0.05 || //
				videoViews[1].getScaleX() >= 1.05 || videoViews[1].getScaleY() >= 1.05 || // 
				videoViews[1].getScaleX() <= -1.05 || videoViews[1].getScaleY() <= -1.05) {
			// reset to the initial position when the view was moved or zoomed
			translateVideoView(0f, 0f);
			if (videoViews[1].getScaleX() > 1.05 || videoViews[1].getScaleY() > 1.05) {
				scaleVideoView(1f, 1f);
				videoViews[1].fullScreen = false;
			}
			// Puts the overlay's move icon back after the reset.
			gestureViews[0].resetMoveIcon();
		} else {
			if (videoViews[1].getScaleX() < 1.05 && videoViews[1].getScaleY() < 1.05) {
				if (normalRect == null || normalRect.isEmpty()) {
					return;
				}
				videoViews[1].fullScreen = true;
				float displayW = normalRect.width();
				float displayH = normalRect.height();
				float viewW = layout.width;
				float viewH = layout.height;

				// Grows the fitted size in 5% steps until it covers the screen on both axes,
				// scaling the layout size by the same steps; e.g. 1080x607 on a 1080x1920 screen
				// needs 24 steps, giving a height of about 1958.
				while (displayW < scrW || displayH < scrH) {
					displayW *= 1.05;
					displayH *= 1.05;
					viewW *= 1.05;
					viewH *= 1.05;
				}

				// If the result overshoots on both axes, one step is undone; in the example that
				// leaves 23 steps, a scale of about 3.07 and a height of about 1864.
				if (displayW > scrW && displayH > scrH) {
					displayW /= 1.05;
					displayH /= 1.05;
					viewW /= 1.05;
					viewH /= 1.05;
				}

				// Both ratios equal 1.05 raised to the step count, up to rounding, so the zoom
				// keeps the video's aspect ratio.
				float ratioWidth = viewW / (float) layout.width;
				float ratioHeight = viewH / (float) layout.height;

				scaleVideoView(ratioWidth, ratioHeight);
			} else {
				scaleVideoView(1f, 1f);
				videoViews[1].fullScreen = false;
			}
		}
	}

	/**
	 * Moves and zooms act only on the top video; the bottom one stays put.
	 */
	@Override
	public void translateVideoView(float transX, float transY) {
		videoViews[1].setTranslationX(transX);
		videoViews[1].setTranslationY(transY);
	}

	@Override
	public void scaleVideoView(float ratioWidth, float ratioHeight) {
		videoViews[1].setScaleX(ratioWidth);
		videoViews[1].setScaleY(ratioHeight);
	}

	@Override
	public VideoTextureView getVideoView() {
		return videoViews[1];
	}

	@Override
	public Rect getOrientationRect() {
		// Either rectangle may be null when that orientation was never measured.
		return GeneralViewUtils.isPortrait(this) ? portraitRect : landscapeRect;
	}
	
	@Override
	public void annotateClicked(View view) {
		// Toggles between GONE and VISIBLE; any other state, such as INVISIBLE, becomes GONE.
		alphaProgress.setVisibility(alphaProgress.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		alphaPercentTv.setVisibility(alphaProgress.getVisibility());
	}
}
