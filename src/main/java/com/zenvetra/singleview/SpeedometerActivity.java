/*
 * Measures speed from a video. The user moves through the clip with a seek bar, swipe gestures or
 * 66 ms step buttons, marks a start and an end position in milliseconds, and supplies a distance.
 * calculateVelocity divides that distance by the interval and scales it to km/h or miles/h. The
 * unit string ("m, km/h" or "ft, miles/h") picks the conversion factor and also feeds the labels,
 * which split it into a distance part and a speed part. An optional stroke count adds stroke rate
 * and stroke length, results survive a configuration change through saved instance state, and a
 * capture button sends a frame and a text caption to a sharing screen.
 */
package com.zenvetra.singleview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.utils.PropertiesLoader;
import com.daldenix.utils.SettingUtility;
import com.quarotia.utils.CaptureUtility;
import com.quarotia.videotextureview.AbstractVideoTextureView;
import com.quarotia.videotextureview.VideoTextureInterface;
import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.LaunchActivity;
import com.zenvetra.PictureSharingActivity;
import com.zenvetra.R;
import com.zenvetra.dualview.GestureSeeking;
import com.zenvetra.model.VideoData;
import com.zenvetra.view.CusButton;
import com.zenvetra.view.CusDialog;
import com.zenvetra.view.FloatingTextView;
import com.zenvetra.view.InputDistanceDialog;
import com.zenvetra.view.InputTextDialog;
import com.zenvetra.view.VideoGestureOverlay;

import java.io.IOException;
import java.util.Scanner;

/**
 * Acts as its own seek bar listener, video texture callback and gesture seek target, so seek bar
 * drags and the step buttons all end in seekTo(int, int).
 */
public class SpeedometerActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, VideoTextureInterface, GestureSeeking {

	private TableLayout optionMenu;
	private VideoTextureView videoView;
	private Uri uri;
	private CusButton startPointBtn, endPointBtn, distanceBtn, unitBtn,
			captureBtn, strokeBtn;
	private TextView speedResult, intervalTime, distUsed, strokeRate,
			strokeLength;
	/**
	 * These two layout parameter objects move the option menu between its layout-file position
	 * (hide) and bottom centre (shown). Visibility is tested by comparing the menu's current
	 * params to optionMenuShownLayout by reference.
	 */
	private RelativeLayout.LayoutParams optionMenuHideLayout,
			optionMenuShownLayout;
	/**
	 * start and end are seek bar progress values in milliseconds, with 0 meaning not set. savedPos
	 * is a restored video position and is set to -1 once applied. A strokeCount of 0 turns the
	 * stroke figures off.
	 */
	private int start, end, savedPos, strokeCount;
	/**
	 * Holds a distance unit and a speed unit joined by ", ", such as DEFAULT_UNIT. captureClicked
	 * and updateRedLabel split it into those two halves.
	 */
	private String unit;
	/**
	 * dist is in the distance unit named by unit (meters or feet), interval is in seconds, and
	 * velocity is in the speed unit.
	 */
	private float velocity, interval, dist;
	private SeekBar seekBar;
	private InputDistanceDialog inputDistDialog;
	private InputTextDialog inputStrokeDialog;
	private String alertMessage;
	VideoGestureOverlay gestureView;
	private ImageButton mLeft, mRight;
	public static final String DEFAULT_UNIT = "m, km/h";
	/**
	 * calculateVelocity matches these against unit with contains(unit), so the short form, such as
	 * "m, km/h", selects the factor.
	 */
	public static final String KM_PER_H = "Metric (m, km/h)";
	public static final String MILES_PER_H = "Imperial (ft, miles/h)";
	public static final String SPEED_RESULT = "SPEED is ";
	public static final String INTERVAL_TIME = "Interval time is ";
	public static final String DIST_USED = "Distance used: ";
	public static final int INPUT_DIST_DIALOG = 0;

	private static final String CURR_START = "currStart";
	private static final String CURR_END = "currEnd";
	private static final String CURR_POS = "currPos";
	private static final String CURR_DIST = "currDist";
	private static final String CURR_VELOCITY = "currVelocity";
	private static final String CURR_INTERVAL = "currInterval";
	private static final String CURR_UNIT = "currUnit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speedometer_view);

		// Places the navigator above the bottom controller bar when the timing bar setting asks
		// for the bottom; otherwise it is pinned to the top.
		RelativeLayout.LayoutParams navLp = (RelativeLayout.LayoutParams) findViewById(
				R.id.navigator).getLayoutParams();
		if (SettingUtility.timingBarToBottom) {
			navLp.addRule(RelativeLayout.ABOVE, R.id.controller1);
			navLp.bottomMargin = (int) getResources().getDimension(
					R.dimen.media_navigator_bottom_margin);
		} else {
			navLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}

		// initComponents must run first, because setupComponents uses the buttons, seek bar and
		// video view that it looks up.
		initComponents();
		setupComponents();

		// Reads the SpeedometerHelpText asset line by line and shows it in a floating text view.
		// If the asset cannot be opened, the IOException is swallowed and no help appears.
		Scanner scanner = null;
		try {
			scanner = new Scanner(getAssets()
					.open("SpeedometerHelpText"));
			String txt = "";
			while (scanner.hasNextLine()) {
				txt += scanner.nextLine() + "\n";
			}

			scanner.close();
			new FloatingTextView(this, txt).show();
		} catch (IOException e) {
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}

	}

	private void initComponents() {
		startPointBtn = (CusButton) findViewById(R.id.start_point_btn);
		endPointBtn = (CusButton) findViewById(R.id.end_point_btn);
		distanceBtn = (CusButton) findViewById(R.id.distance_btn);
		captureBtn = (CusButton) findViewById(R.id.capture_btn);
		unitBtn = (CusButton) findViewById(R.id.speed_unit_btn);
		optionMenu = (TableLayout) findViewById(R.id.u_option_menu);

		videoView = (VideoTextureView) findViewById(R.id.video_view);

		speedResult = (TextView) findViewById(R.id.speed_result);
		intervalTime = (TextView) findViewById(R.id.interval_time);
		distUsed = (TextView) findViewById(R.id.dist_used);
		strokeRate = (TextView) findViewById(R.id.stroke_rate);
		strokeLength = (TextView) findViewById(R.id.stroke_length);

		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		mLeft = (ImageButton) findViewById(R.id.move_left);
		mRight = (ImageButton) findViewById(R.id.move_right);

		gestureView = (VideoGestureOverlay) findViewById(R.id.speed_gesture_view);
		gestureView.setSeekBar(seekBar);
		gestureView.setSeekingActivity(this);

		// A URI kept across a configuration change takes precedence over the one in the launching
		// intent.
		uri = (Uri) getLastNonConfigurationInstance();
		if (uri == null) {
			uri = getIntent().getData();
		}

		// The distance starts at the configured default and is treated as meters, to match
		// DEFAULT_UNIT.
		dist = PropertiesLoader.getSpeedometerDefDist();
		unit = DEFAULT_UNIT;

		videoView.setTextureInterface(this);
	}

	private void setupComponents() {
		mLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveLeftClicked();
			}
		});
		mRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveRightClicked();
			}
		});
		// The video that plays comes from the launcher's current selection, not from uri.
		VideoData video = LaunchActivity.getSelectedVideo();
		videoView.prepare(this, video.getUri(), video.getPath(),
				video.resourceId, video.getRotation());

		seekBar.setOnSeekBarChangeListener(this);
		videoView.setTextureInterface(this);

		strokeBtn = (CusButton) findViewById(R.id.stroke_btn);

		// With the stroke feature on, a dialog reads an integer stroke count and the stroke button
		// opens it. Otherwise the stroke button is removed from the bottom bar and left unstyled.
		if (PropertiesLoader.isSpeedometerHasStroke()) {
			inputStrokeDialog = new InputTextDialog(this,
					"Number of strokes",
					new InputTextDialog.OkListener() {

						@Override
						public void onClick(CusDialog dialog, EditText edtxt) {
							// A non-integer entry throws NumberFormatException, which is ignored:
							// the dialog stays open and the previous stroke count is kept.
							try {
								strokeCount = Integer.parseInt(edtxt.getText()
										.toString());
								edtxt.setText("");
								inputStrokeDialog.dismiss();
								calculateVelocity();
							} catch (NumberFormatException e) {
							}
						}
					});

			strokeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					strokeClicked();
				}
			});

			setupButtons(startPointBtn, endPointBtn, distanceBtn, unitBtn,
					captureBtn, strokeBtn);
		} else {
			LinearLayout bottomBar = (LinearLayout) findViewById(R.id.controller1);
			bottomBar.removeView(strokeBtn);
			setupButtons(startPointBtn, endPointBtn, distanceBtn, unitBtn,
					captureBtn);
		}

	}

	/**
	 * Gives each button the configured text and up colors, with yellow as the pressed color.
	 */
	private void setupButtons(CusButton... btns) {
		int downColor = getResources().getColor(R.color.yellow);

		for (CusButton b : btns) {
			b.setTextColor(PropertiesLoader.getSpeedometerTextColor());
			b.setUpColor(PropertiesLoader.getSpeedometerBackgroundColor());
			b.setDownColor(downColor);
		}
	}

	/**
	 * Picks the same button set that setupComponents styled, so the removed stroke button is
	 * skipped when strokes are off.
	 */
	private void invalidateButtons() {
		if (PropertiesLoader.isSpeedometerHasStroke()) {
			invalidateButtons(startPointBtn, endPointBtn, distanceBtn,
					unitBtn, captureBtn, strokeBtn);
		} else {
			invalidateButtons(startPointBtn, endPointBtn, distanceBtn,
					unitBtn, captureBtn);
		}
	}

	/**
	 * Logs each button's text and text color before and after invalidate(), so any color change
	 * caused by the redraw shows up in the log.
	 */
	private void invalidateButtons(Button... btns) {
		for (Button b : btns) {
			MLog.a("BUTTON - 1 - " + b.getText().toString() + " - "
					+ b.getCurrentTextColor());
			b.invalidate();
			MLog.a("BUTTON - 2 - " + b.getText().toString() + " - "
					+ b.getCurrentTextColor());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The params are built only once. After the menu has been shown, getLayoutParams would
		// return the shown params, so rebuilding on a later onStart would lose the hide position.
		if (optionMenuShownLayout != null) {
			return;
		}

		optionMenuShownLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The params from the layout file become the hide position.
		optionMenuHideLayout = (RelativeLayout.LayoutParams) optionMenu.getLayoutParams();

		optionMenuShownLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		optionMenuShownLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

	}

	@Override
	protected void onResume() {
		// Redraws the buttons and refreshes the labels. Because onRestoreInstanceState runs before
		// onResume, this also displays any restored values.
		invalidateButtons();
		updateRedLabel();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.speedometer_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		// Keeps the text between the first "(" and the final character. A title such as "Metric
		// (m, km/h)" gives "m, km/h", which is then compared with unit.
		title = title.substring(title.indexOf("(") + 1, title.length() - 1);

		if (item.getItemId() == R.id.km_per_h) {
			if (!title.equals(unit)) {
				unit = title;
				// Converts feet to meters at 30.48 cm per foot: 100 ft gives 100 * 30.48 / 100 =
				// 30.48 m.
				dist = dist * 30.48f / 100;
			}
			calculateVelocity();

		} else if (item.getItemId() == R.id.miles) {
			if (!title.equals(unit)) {
				unit = title;
				// Converts meters to feet: 30.48 m gives 30.48 / 30.48 * 100 = 100 ft.
				dist = dist / 30.48f * 100;
			}
			calculateVelocity();
		}

		return super.onOptionsItemSelected(item);
	}

	// Switch to metric units, converting the distance from feet to meters
	public void toKmPerH(View v) {
		// The distance is converted only when the unit actually changes, so tapping the same unit
		// again does not scale it twice.
		if (!unit.equals(DEFAULT_UNIT)) {
			unit = DEFAULT_UNIT;
			dist = dist * 30.48f / 100;
		}
		calculateVelocity();
		// Putting back the hide params closes the option menu after the choice.
		optionMenu.setLayoutParams(optionMenuHideLayout);
	}

	// Switch to imperial units, converting the distance from meters to feet
	public void toMiles(View v) {
		// Compares against the short imperial form, which is the text inside the parentheses of
		// MILES_PER_H.
		if (!unit.equals("ft, miles/h")) {
			unit = "ft, miles/h";
			dist = dist / 30.48f * 100;
		}
		calculateVelocity();
		optionMenu.setLayoutParams(optionMenuHideLayout);
	}

	/**
	 * Save current start, end, distance, velocity result, interval, unit of
	 * those values and position of video, so a change of the device's
	 * orientation doesn't lose them.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(CURR_START, start);
		outState.putInt(CURR_END, end);
		outState.putFloat(CURR_DIST, dist);
		outState.putFloat(CURR_VELOCITY, velocity);
		outState.putFloat(CURR_INTERVAL, interval);
		outState.putString(CURR_UNIT, unit);
		outState.putInt(CURR_POS, videoView.getCurrentPosition());
	}

	/**
	 * Load saved value and video position when user change device's
	 * orientation.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		start = savedInstanceState.getInt(CURR_START);
		end = savedInstanceState.getInt(CURR_END);
		dist = savedInstanceState.getFloat(CURR_DIST);
		velocity = savedInstanceState.getFloat(CURR_VELOCITY);
		interval = savedInstanceState.getFloat(CURR_INTERVAL);
		unit = savedInstanceState.getString(CURR_UNIT);
		// savedPos is not applied here. textureAvailable applies it once the video duration is
		// known.
		savedPos = savedInstanceState.getInt(CURR_POS);
	}

	/**
	 * Return video uri when user change device's orientation
	 */
	@Override
	public Uri onRetainNonConfigurationInstance() {
		return uri;
	}

	/**
	 * Release the video when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		videoView.release();

		super.onDestroy();
	}

	/**
	 * Handle back pressing. Hides the option menu if shown, otherwise leaves
	 * the activity.
	 */
	@Override
	public void onBackPressed() {

		// Reference comparison: the menu counts as shown only while it holds the exact
		// optionMenuShownLayout object.
		if (optionMenu.getLayoutParams() == optionMenuShownLayout) {
			optionMenu.setLayoutParams(optionMenuHideLayout);
		} else {
			finishActivity(4);
			super.onBackPressed();
		}
	}

	/**
	 * handle dialog actions
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The screen orientation is locked before either dialog is shown.
		GeneralViewUtils.lockOrientation(this);

		switch (id) {
		// Id -1 shows a plain alert with the alertMessage the caller set just before calling
		// showDialog(-1).
		case -1:
			GeneralViewUtils.showAlertDialog(this, alertMessage)
					.create().show();
			break;
		case INPUT_DIST_DIALOG:
			inputDistDialog = new InputDistanceDialog(this);
			inputDistDialog.show();
			break;
		}
		return super.onCreateDialog(id);
	}

	public void showOptionMenu() {
		optionMenu.setLayoutParams(optionMenuShownLayout);
	}

	public void videosClicked(View v) {
		onBackPressed();
	}

	/**
	 * Get progress of seekBar when click start button.
	 * 
	 * @param v
	 */
	public void startClicked(View v) {
		int s = seekBar.getProgress();
		// An end of 0 counts as unset, so any start is accepted then. Otherwise the start must be
		// strictly before the end; for example, with an end of 3000, a start of 3000 is refused.
		if (end != 0 && s >= end) {
			// The start position has to be before the end position
			alertMessage = "Start point must be before End point";
			showDialog(-1);
		} else {
			start = s;
			Toast.makeText(this, "Start point: " + start / 1000f + " seconds",
					Toast.LENGTH_LONG).show();
			calculateVelocity();
		}
	}

	/**
	 * Get progress of seekBar when click end button.
	 * 
	 * @param v
	 */
	public void endClicked(View v) {
		int e = seekBar.getProgress();
		// Mirrors startClicked with the roles swapped. A start of 0 counts as unset, so if the
		// start was marked at the very beginning of the video, any end passes this check, and an
		// end of 0 then gives a zero interval.
		if (start != 0 && e <= start) {
			alertMessage = "End point must be after Start point";
			showDialog(-1);
		} else {
			end = e;
			Toast.makeText(this, "End point: " + end / 1000f + " seconds",
					Toast.LENGTH_LONG).show();
			calculateVelocity();
		}
	}

	public void distClicked(View v) {
		showDialog(INPUT_DIST_DIALOG);
		// distance button is clicked
	}

	public void unitClicked(View v) {
		showOptionMenu();
	}

	public void captureClicked(View v) {
		// Splits, for example, "m, km/h" into "m" for the distance line and "km/h" for the speed
		// line.
		String first = unit.split(", ")[0];
		String second = unit.split(", ")[1];

		// The frame time in the caption is the current playback position converted to seconds, for
		// example 4250 ms gives 4.25.
		String caption = "Speed = " + String.format("%.1f %s", velocity, second)
				+ "\nVideo Frame Start = " + videoView.getCurrentPosition() / 1000f
				+ " second" + "\nInterval Time = "
				+ String.format("%.2f seconds", interval)
				+ "\nInterval Distance = "
				+ String.format("%.2f %s", dist, first) + "\nVideo Name = "
				+ LaunchActivity.getSelectedVideo().getName();

		if (optionMenu.getLayoutParams() == optionMenuShownLayout) {
			optionMenu.setLayoutParams(optionMenuHideLayout);
		}

		// The captured frame is handed over through a static field on CaptureUtility; only the
		// caption travels in the intent.
		CaptureUtility.capturedBitmap = CaptureUtility.captureVideo(videoView);

		Intent intent = new Intent(SpeedometerActivity.this,
				PictureSharingActivity.class);
		intent.putExtra("SPEEDOMETER_CAPTION", caption);

		startActivity(intent);

	}

	public void strokeClicked() {
		inputStrokeDialog.show();
	}

	public void moveLeftClicked() {
		// Steps back 66 ms. Stepping below 0 wraps to the end: progress 30 becomes -36 and jumps
		// to the seek bar maximum.
		int progress = seekBar.getProgress() - 66;
		if (progress < 0) {
			progress = seekBar.getMax();
		}
		oneTimeSeekTo(progress);
	}

	public void moveRightClicked() {
		// Steps forward 66 ms and wraps to 0 once the result passes the seek bar maximum.
		int progress = seekBar.getProgress() + 66;
		if (progress > seekBar.getMax()) {
			progress = 0;
		}
		oneTimeSeekTo(progress);
	}

	/**
	 * Calculate velocity from distance and time interval.
	 */
	private void calculateVelocity() {
		// start and end are in milliseconds, so a start of 1000 and an end of 3500 give 2.5
		// seconds.
		interval = (end - start) / 1000f;
		// A zero or negative interval zeroes both results instead of dividing by zero. For
		// example, 10 m over 2 s gives 3.6 * 10 / 2 = 18 km/h, and 44 ft over 2 s gives 0.6818182
		// * 44 / 2 = 15 miles/h. If unit is contained in neither constant, velocity keeps its
		// previous value.
		if (interval <= 0) {// non-negative interval time
			interval = 0;
			velocity = 0;
		} else if (KM_PER_H.contains(unit)) {
			// meters per second to kilometers per hour
			velocity = 3.6f * dist / interval;
		} else if (MILES_PER_H.contains(unit)) {
			// feet per second to miles per hour
			velocity = 0.6818182f * dist / interval;
		}
		// Display velocity result to screen
		updateRedLabel();
	}

	/**
	 * Puts the speed unit on the unit button and writes the speed, interval and distance labels.
	 * The stroke labels are written only when both the interval and the stroke count are non-zero;
	 * otherwise they keep their last text.
	 */
	public void updateRedLabel() {
		String firstPart = unit.split(", ")[0];
		String secondPart = unit.split(", ")[1];
		unitBtn.setText(secondPart);

		// The measured interval in seconds (0 when end is not after start).
		float timeDifference = interval;

		// If both interval and stroke number are not zero, calculate stroke
		// rate and stroke length
		if (timeDifference != 0 && strokeCount != 0) {
			// Strokes per minute over the measured interval. Example: 5 strokes over 2.5 s gives
			// 5 * 60 / 2.5 = 120.
			float strkRate = strokeCount * 60 / timeDifference;
			// Distance per stroke in the current distance unit: 25 m over 5 strokes gives 5 m.
			float strkLength = dist / strokeCount;

			speedResult.setText(String.format("%s%.1f %s", SPEED_RESULT,
					velocity, secondPart));
			intervalTime.setText(String.format("%s%.2f seconds",
					INTERVAL_TIME, interval));
			distUsed.setText(String.format("%s%.2f %s", DIST_USED, dist,
					firstPart));
			strokeRate.setText(String.format(
					"Stroke Rate is %.2f strokes per minute", strkRate));
			strokeLength.setText(String.format("Stroke Length: %.2f %s",
					strkLength, firstPart));
		} else {

			speedResult.setText(String.format("%s%.1f %s", SPEED_RESULT,
					velocity, secondPart));
			intervalTime.setText(String.format("%s%.2f seconds",
					INTERVAL_TIME, interval));
			distUsed.setText(String.format("%s%.2f %s", DIST_USED, dist,
					firstPart));
		}

	}

	public float getDist() {
		return dist;
	}

	/**
	 * Recalculates at once so the labels follow the new distance, which is taken to be in the
	 * current unit.
	 */
	public void setDist(float dist) {
		this.dist = dist;
		calculateVelocity();
	}

	public String getUnit() {
		return unit;
	}

	/**
	 * The new unit must keep the "distance, speed" form, because updateRedLabel reads both halves
	 * after splitting on ", ".
	 */
	public void setUnit(String unit) {
		this.unit = unit;
		calculateVelocity();
	}

	private void oneTimeSeekTo(int millisecond) {
		seekTo(millisecond);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek the video. seekTo sets the progress itself, and that programmatic
		// change arrives here with fromUser false, so it does not seek a second time.
		if (fromUser) {
			seekTo(seekBar.getProgress());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void seekTo(int milli) {
		// Uses mode 0 for plain seeks from the step buttons and from seek bar drags.
		seekTo(milli, 0);
	}

	@Override
	public void seekTo(int millisecond, int mode) {
		// Keeps the seek bar and the video at the same millisecond position; mode is passed on to
		// the video view unchanged.
		seekBar.setProgress(millisecond);
		videoView.seekTo(millisecond, mode);
	}

	@Override
	public void textureAvailable(final AbstractVideoTextureView videoView) {
		// Posted to the UI thread because the seek bar and the video view are updated inside.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// restore the saved position, if any
				seekBar.setMax(videoView.getDuration());
				// A restored position is applied once, after the seek bar maximum has been set to
				// the video duration. It is then cleared to -1 so that a later texture callback
				// does not seek back to it.
				if (savedPos > 0) {
					videoView.seekTo(savedPos);
					seekBar.setProgress(savedPos);
					savedPos = -1;
				}
			}
		});
	}

	@Override
	public void textureFinishSeeking(AbstractVideoTextureView videoView) {

	}

	@Override
	public void textureUpdated() {
	}

	@Override
	public void textureEndOfFile(AbstractVideoTextureView video) {

	}
}
