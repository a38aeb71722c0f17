/*
 * Robolectric tests that annotate a clip in the single-clip player with simulated touches. Before
 * each test, a clip named Bowling is added and tapped on the launch screen. The started player
 * activity is then built by hand through a controller, and annotation is switched on. drag picks a
 * tool and feeds a down, move and up gesture to the gesture overlay; drawings lists the shapes the
 * drawing view then holds, so a test can compare them as one string. Native graphics mode gives
 * bitmaps real pixels, which the button-image comparisons and the colour picker's drawn bar depend
 * on.
 */
package com.zenvetra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privotra.cricket.AppHost;
import com.zenvetra.ColorPickerActivity_;
import com.zenvetra.LaunchActivity;
import com.zenvetra.PlayerClips;
import com.zenvetra.R;
import com.zenvetra.singleview.SingleVideoActivity;
import com.zenvetra.view.drawtype.AngleDrawing;
import com.zenvetra.view.drawtype.DrawingType;
import com.zenvetra.view.drawtype.DrawingView;
import com.zenvetra.view.drawtype.LineDrawing;
import com.zenvetra.view.drawtype.RectDrawing;
import com.zenvetra.view.drawtype.TextDrawing;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Drawing on a clip in the single player, as a finger does on the gesture overlay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotateDrawingJobTest {

    /**
     * Kept so tests can recreate, pause and resume the same player; after a recreate, the player
     * field must be read from it again.
     */
    private ActivityController<SingleVideoActivity> controller;
    private SingleVideoActivity player;

    @Before
    public void openClipAndAnnotate() throws Exception {
        LaunchActivity home = AppHost.launch().get();
        PlayerClips.add(home, "Bowling");
        PlayerClips.tap(home, "Bowling");
        Intent open = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(SingleVideoActivity.class, open).setup();
        player = controller.get();
        // Annotation must be on before any drag reaches the drawing view.
        player.findViewById(R.id.annotate).performClick();
    }

    /** Picks the tool (0: keeps the current one) and drags a finger through the points. */
    private void drag(int tool, float... xy) {
        // A tool id of 0 skips the click, so follow-up taps, such as an angle's second and third
        // points, keep the current tool.
        if (tool != 0)
            player.findViewById(tool).performClick();
        View finger = player.findViewById(R.id.gesture_view);
        long t = SystemClock.uptimeMillis();
        // xy holds x,y pairs and must have an even length of at least two. The first pair is the
        // down event and the rest are moves, with event times t, t+2, t+4 and so on.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            finger.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        // The up event lands on the last point, at time t plus the array length, which is later
        // than every move.
        finger.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
        PlayerClips.idle(Duration.ZERO);
    }

    private List<String> drawings() {
        List<String> kinds = new ArrayList<>();
        // The list follows the order in which getDrawingPoints yields its values, and the expected
        // strings below depend on that order.
        for (DrawingType d : player.getDrawingView().getDrawingPoints().values())
            kinds.add(d.getClass().getSimpleName() + (d instanceof TextDrawing ? ":" + ((TextDrawing) d).getText() : ""));
        return kinds;
    }

    @Test
    public void eachToolDrawsItsShapeMoveShiftsOneAndClearEmptiesTheClip() {
        DrawingView canvas = player.getDrawingView();
        drag(R.id.freestyle_btn1, 20, 20, 40, 60, 80, 90);
        drag(R.id.arrow_btn1, 30, 200, 90, 260);
        drag(R.id.line_btn, 100, 300, 200, 400);
        drag(R.id.rect_btn, 300, 100, 360, 160);
        drag(R.id.oval_btn, 400, 100, 460, 160);
        // An angle takes three taps.
        drag(R.id.angle_btn, 500, 500);
        drag(0, 600, 500);
        drag(0, 600, 600);
        // Text: a tap asks for the words.
        drag(R.id.text_btn, 250, 50);
        // The text dialog's field is filled before OK is pressed.
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.draw_text).setText("Head still");
        ShadowDialog.getLatestDialog().findViewById(R.id.draw_text_ok_btn).performClick();

        // The arrow tool's stroke is expected as a second FreeStyleDrawing, and there are seven
        // entries for the seven shapes drawn.
        assertEquals("[FreeStyleDrawing, FreeStyleDrawing, LineDrawing, RectDrawing, OvalDrawing, AngleDrawing, "
                + "TextDrawing:Head still]", drawings().toString());
        for (DrawingType d : canvas.getDrawingPoints().values())
            if (d instanceof AngleDrawing)
                assertTrue(((AngleDrawing) d).isDoneDrawing());

        // Move: the line follows the finger.
        LineDrawing line = (LineDrawing) canvas.getDrawingPoints().get("100.0-300.0-L");
        drag(R.id.drag_btn, 150, 350, 170, 380);
        assertEquals(120, line.boundaryRect().left, 0.5);
        assertEquals(220, line.boundaryRect().right, 0.5);
        assertEquals(380, line.boundaryRect().centerY(), 0.5);

        // Clear asks first.
        player.findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, so all seven drawings remain.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PlayerClips.idle(Duration.ZERO);
        assertEquals(7, canvas.getDrawingPoints().size());
        player.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PlayerClips.idle(Duration.ZERO);
        assertTrue(canvas.getDrawingPoints().isEmpty());
    }

    private Bitmap toolImage(int tool) {
        // This throws ClassCastException unless the button's drawable is a BitmapDrawable.
        return ((BitmapDrawable) ((ImageButton) player.findViewById(tool)).getDrawable()).getBitmap();
    }

    @Test
    public void eachToolButtonLooksItsOwnAndTheChosenOneStandsOut() {
        int[] tools = {R.id.freestyle_btn1, R.id.arrow_btn1, R.id.line_btn, R.id.rect_btn, R.id.oval_btn,
                R.id.angle_btn, R.id.text_btn, R.id.drag_btn};
        // Choosing the line tool first makes sure the arrow's image is read while the arrow is not
        // the chosen tool.
        player.findViewById(R.id.line_btn).performClick();
        Bitmap chosen = toolImage(R.id.arrow_btn1);
        player.findViewById(R.id.arrow_btn1).performClick();
        // Choosing the arrow changes its image, which is how the chosen tool stands out.
        assertFalse(chosen.sameAs(toolImage(R.id.arrow_btn1)));
        // All 28 pairs of the eight buttons are compared, so no two tools may share an image.
        for (int i = 0; i < tools.length; i++)
            for (int j = i + 1; j < tools.length; j++)
                assertFalse(i + " looks like " + j, toolImage(tools[i]).sameAs(toolImage(tools[j])));
    }

    @Test
    public void theToolAndDrawingsOutliveARotationAndAnEmptyTextDrawsNothing() {
        drag(R.id.text_btn, 250, 50);
        // Pressing OK with the text field left empty is expected to add no drawing.
        ShadowDialog.getLatestDialog().findViewById(R.id.draw_text_ok_btn).performClick();
        assertTrue(drawings().isEmpty());

        drag(R.id.rect_btn, 300, 100, 360, 160);
        // recreate gives a new activity instance, so player is read again before the checks.
        controller.recreate();
        player = controller.get();
        // Annotation mode, the rectangle tool and the drawn rectangle are all expected to survive
        // the recreate.
        assertTrue(player.getDrawingView().isEnabled());
        assertTrue(player.getDrawingView().getCurrDrawingType() instanceof RectDrawing);
        assertEquals("[RectDrawing]", drawings().toString());
    }

    private ColorPickerActivity_ openPicker() {
        player.findViewById(R.id.palette).performClick();
        // The palette starts the colour picker, which is then built by hand from the recorded
        // intent.
        Intent pick = shadowOf(player).getNextStartedActivity();
        assertEquals(ColorPickerActivity_.class.getName(), pick.getComponent().getClassName());
        return Robolectric.buildActivity(ColorPickerActivity_.class, pick).setup().get();
    }

    /** A finger touches the view at the fractions of its width and height. */
    private static void touch(View v, float fx, float fy) {
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent, so the view must act on the press alone.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * fx, v.getHeight() * fy, 0));
    }

    private static float shown(ColorPickerActivity_ picker, int id) {
        // The field is read as a float; text that is not a number throws NumberFormatException.
        return Float.parseFloat(picker.<TextView>findViewById(id).getText().toString());
    }

    @Test
    public void thePickedLineColourDrawsTheShapes() {
        ColorPickerActivity_ picker = openPicker();
        ColorMap map = picker.findViewById(R.id.color_chooser);
        // Touching a third of the way across and halfway down the map picks a colour, which is
        // expected not to be red.
        touch(map, 1 / 3f, 1 / 2f);
        // The picker shows the touched colour as hex.
        int picked = Color.parseColor(picker.<TextView>findViewById(R.id.hex_color).getText().toString());
        assertNotEquals(Color.RED, picked);
        // Back closes the picker. Pausing and resuming the player then stands in for returning to
        // it, after which its line colour must equal the picked one.
        picker.onBackPressed();

        controller.pause().resume();
        assertEquals(picked, player.getDrawingView().getLineColor());
    }

    @Test
    public void theBrightnessChosenOnTheBarStaysWithItsColourWhenANewHueIsPicked() {
        ColorPickerActivity_ picker = openPicker();
        View map = picker.findViewById(R.id.color_chooser), bar = picker.findViewById(R.id.color_brightness_bar);
        // The screen is drawn: the bar lays out its strips.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // Line colour: three quarters along the bar is full saturation at value 0.50.
        touch(bar, 0.7525f, 1 / 2f);
        // The value field shows 0.50 from the bar touch.
        assertEquals(0.5f, shown(picker, R.id.v_color), 0.01f);
        touch(map, 1 / 3f, 1 / 2f);
        // A map touch sets a new hue and full saturation but keeps the bar's value of 0.50.
        float hue = shown(picker, R.id.h_color);
        assertNotEquals(0f, hue, 1f);
        assertEquals(1f, shown(picker, R.id.s_color), 0.01f);
        assertEquals(0.5f, shown(picker, R.id.v_color), 0.01f);

        // The text colour has no brightness chosen: it takes the map's colour as it is.
        picker.findViewById(R.id.cp_text_color_btn).performClick();
        touch(map, 2 / 3f, 1 / 2f);
        assertEquals(1f, shown(picker, R.id.v_color), 0.01f);
        // Back on the line colour, a new hue still keeps its 0.50.
        picker.findViewById(R.id.cp_line_color_btn).performClick();
        touch(map, 2 / 3f, 1 / 4f);
        // A different spot on the map gives a different hue, yet the line colour's value stays at
        // 0.50.
        assertNotEquals(hue, shown(picker, R.id.h_color), 1f);
        assertEquals(0.5f, shown(picker, R.id.v_color), 0.01f);
    }
}
