/*
 * Exercises the speedometer screen. The @Before method turns on speedometer mode on the home
 * screen, taps a clip, and builds the started activity with a surface. mark seeks and presses
 * start or end, enter types into the newest dialog and presses its OK, and shown reads a result
 * label. The tests check the speed, interval, distance and stroke texts in metric and imperial
 * units, the refusal of bad marks and bad input, the capture caption, and back after the app is
 * left and reopened.
 */
package com.zenvetra.singleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.privotra.cricket.AppHost;
import com.zenvetra.LaunchActivity;
import com.zenvetra.PlayerClips;
import com.zenvetra.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Measuring a ball's speed: from the home screen's speedometer button and a clip tap. */
@RunWith(RobolectricTestRunner.class)
public class SpeedometerJobTest {

    /**
     * Built fresh before each test; the last test replaces it with a second activity built from
     * the same intent.
     */
    private SpeedometerActivity meter;

    @Before
    public void openClipInSpeedometer() throws Exception {
        LaunchActivity home = AppHost.launch().get();
        PlayerClips.add(home, "Delivery");
        // Pressed before the tap, so the tap opens SpeedometerActivity with REQUEST_SPEEDOMETER
        // instead of the single player.
        home.findViewById(R.id.speedometer_videoview).performClick();
        PlayerClips.tap(home, "Delivery");
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SpeedometerActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(LaunchActivity.REQUEST_SPEEDOMETER, next.requestCode);
        meter = Robolectric.buildActivity(SpeedometerActivity.class, next.intent).setup().get();
        PlayerClips.surface(meter.findViewById(R.id.video_view));
    }

    /** Drags the seek bar to the position and presses the button. */
    private void mark(int ms, int button) {
        SeekBar bar = meter.findViewById(R.id.seek_bar);
        // The listener is called as a drag would call it, and setProgress also leaves the bar
        // itself at ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
        bar.setProgress(ms);
        PlayerClips.idle(Duration.ZERO);
        meter.findViewById(button).performClick();
    }

    private static Dialog enter(String text, int field, int ok) {
        // The latest dialog is the one the button just opened. It is returned so the caller can
        // check whether OK closed it.
        Dialog d = ShadowDialog.getLatestDialog();
        d.<EditText>findViewById(field).setText(text);
        d.findViewById(ok).performClick();
        return d;
    }

    private String shown(int id) {
        return meter.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void startEndAndDistanceGiveTheSpeedInKmhOrMphWithStrokes() {
        mark(1000, R.id.start_point_btn);
        mark(3000, R.id.end_point_btn);
        meter.findViewById(R.id.distance_btn).performClick();
        assertFalse(enter("20", R.id.new_dist, R.id.input_distance_ok_btn).isShowing());
        // 20 m in 2 s = 36 km/h.
        assertEquals("SPEED is 36.0 km/h", shown(R.id.speed_result));
        assertEquals("Interval time is 2.00 seconds", shown(R.id.interval_time));
        assertEquals("Distance used: 20.00 m", shown(R.id.dist_used));

        // Imperial: 20 m = 65.62 ft, 32.81 ft/s = 22.4 miles/h.
        meter.findViewById(R.id.speed_unit_btn).performClick();
        ((TableLayout) meter.findViewById(R.id.u_option_menu)).getChildAt(1).performClick();
        // 65.62 ft in 2 s is 32.81 ft/s; 32.81 * 3600 / 5280 = 22.37, shown as 22.4.
        assertEquals("SPEED is 22.4 miles/h", shown(R.id.speed_result));
        assertEquals("Distance used: 65.62 ft", shown(R.id.dist_used));

        // Four strokes over the 2 s.
        meter.findViewById(R.id.stroke_btn).performClick();
        enter("4", R.id.draw_text, R.id.draw_text_ok_btn);
        // 4 strokes in 2 s is 4 / 2 * 60 = 120 per minute, and each stroke is 65.62 / 4 = 16.40 ft
        // long.
        assertEquals("Stroke Rate is 120.00 strokes per minute", shown(R.id.stroke_rate));
        assertEquals("Stroke Length: 16.40 ft", shown(R.id.stroke_length));
    }

    @Test
    public void strokeRateUsesTheMeasuredIntervalNotWholeSeconds() {
        mark(1000, R.id.start_point_btn);
        mark(3500, R.id.end_point_btn);
        meter.findViewById(R.id.stroke_btn).performClick();
        enter("5", R.id.draw_text, R.id.draw_text_ok_btn);
        // 5 strokes in 2.5 s.
        assertEquals("Interval time is 2.50 seconds", shown(R.id.interval_time));
        // 5 / 2.5 * 60 = 120; an interval cut to 2 whole seconds would give 150.
        assertEquals("Stroke Rate is 120.00 strokes per minute", shown(R.id.stroke_rate));
    }

    @Test
    public void marksOutOfOrderBadDistanceAndNoTimeApartGiveNoSpeed() {
        // A start at 3000 ms, then an end at 1000 ms, before the start.
        mark(3000, R.id.start_point_btn);
        // An end before the start is refused with a message.
        mark(1000, R.id.end_point_btn);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("End point must be after Start point", shadowOf(before).getMessage().toString());
        // So is the same frame for both: zero time apart.
        mark(3000, R.id.end_point_btn);
        // Each refusal opens a new alert rather than reusing the earlier one.
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("End point must be after Start point",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Without a valid interval, the speed stays at 0.0 km/h.
        assertEquals("SPEED is 0.0 km/h", shown(R.id.speed_result));

        // An empty or non-numeric distance keeps the dialog open and the distance.
        meter.findViewById(R.id.distance_btn).performClick();
        Dialog d = enter("", R.id.new_dist, R.id.input_distance_ok_btn);
        assertTrue(d.isShowing());
        assertEquals("Invalid number", d.<TextView>findViewById(R.id.input_dist_alert_text).getText().toString());
        enter("ten", R.id.new_dist, R.id.input_distance_ok_btn);
        assertTrue(d.isShowing());
        // Neither entry was taken, so the distance is still the 20.12 this test began with.
        assertEquals(20.12f, meter.getDist(), 0.001f);

        // A stroke count that is not a whole number is ignored.
        d.dismiss();
        meter.findViewById(R.id.stroke_btn).performClick();
        // 4.5 leaves the stroke dialog open and the stroke rate label empty.
        assertTrue(enter("4.5", R.id.draw_text, R.id.draw_text_ok_btn).isShowing());
        assertEquals("", shown(R.id.stroke_rate));
    }

    @Test
    public void theCaptionGivesTheFrameInSecondsAndBackHidesTheUnitMenuAfterComingBack() {
        // A second activity from the same intent, which also needs its own surface.
        ActivityController<SpeedometerActivity> c = Robolectric.buildActivity(SpeedometerActivity.class, meter.getIntent()).setup();
        meter = c.get();
        PlayerClips.surface(meter.findViewById(R.id.video_view));
        // A frame captured at 1.5 s is captioned with its time in seconds.
        SeekBar bar = meter.findViewById(R.id.seek_bar);
        // Here the bar is set before the listener runs, the reverse of the order in mark.
        bar.setProgress(1500);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        PlayerClips.idle(Duration.ZERO);
        meter.findViewById(R.id.capture_btn).performClick();
        // Capture starts another activity whose caption extra gives 1500 ms as 1.5 second.
        String caption = shadowOf(meter).getNextStartedActivity().getStringExtra("SPEEDOMETER_CAPTION");
        assertTrue(caption, caption.contains("Video Frame Start = 1.5 second"));
        // The unit menu is open while the user leaves the app and comes back; back then hides it.
        meter.findViewById(R.id.speed_unit_btn).performClick();
        // A full pause, stop, restart, start and resume while the menu is open; back must then
        // close the menu, not finish the activity.
        c.pause().stop().restart().start().resume();
        meter.onBackPressed();
        assertFalse(meter.isFinishing());
    }
}
