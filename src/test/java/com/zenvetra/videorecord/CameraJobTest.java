/*
 * Robolectric tests that go from the main screen's import dialog into the recording screens and
 * check what each one produces. Before every test, startApp registers one back-facing camera,
 * grants camera, audio and storage permissions and launches the main activity. clickImport opens
 * the dialog and presses one of its buttons. Robolectric only records that an activity was
 * started, so each test then builds the started activity by hand from its intent. surfaceReady
 * plays the surface callbacks so that preview and recording can begin. The tests check a recorded
 * clip's database row and result, tap-to-focus areas, piece rotation in the delay screen, and the
 * older delay screen.
 */
package com.zenvetra.videorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.daldenix.utils.SettingUtility;
import com.privotra.cricket.AppHost;
import com.privotra.cricket.MainActivity;
import com.privotra.cricket.R;
import com.quarotia.ContinuousCaptureTextureViewActivity;
import com.quarotia.videotextureview.PlayerVideoTextureView;
import com.zenvetra.FolderActivity;
import com.zenvetra.LaunchActivity;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.VideoDbAdapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

    /**
     * The activity launched in startApp; clickImport, the started-intent checks and the result
     * hand-back all act on it.
     */
    private MainActivity home;

    @Before
    public void startApp() {
        // Camera 0 is registered with ShadowCamera as back-facing, so code that counts or opens
        // cameras finds exactly one.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Granting these up front lets the runtime permission checks pass without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = AppHost.launch().get();
    }

    /** The device hands the surface to the view's callbacks. */
    private static void surfaceReady(SurfaceView view) {
        // The shadow's fake holder collects the callbacks registered on the view; no real surface
        // exists, so nothing calls them unless the test does.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        // Iterating over a copy stops a callback that adds or removes callbacks from causing a
        // ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            // As on a device, surfaceChanged follows surfaceCreated, here with format 0 and a 480
            // by 640 size.
            callback.surfaceChanged(holder, 0, 480, 640);
        }
    }

    private void clickImport(int buttonId) {
        // Clearing first means the next started activity a test reads is the one this click
        // starts, not one left over from launch.
        shadowOf(home).clearNextStartedActivities();
        ArrayList<View> found = new ArrayList<>();
        // The Import control is found by its content description; get(0) throws if no view
        // matches.
        home.getWindow().getDecorView().findViewsWithText(found, "Import", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        // The record warning of the Properties asset comes first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Running the main looper lets work posted by the clicks, such as starting the chosen
        // screen, happen before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingFromTheImportDialogAddsAClipToTheRecordFolder() throws Exception {
        clickImport(R.id.camera_btn);
        // The camera screen is started for result, and this intent is kept so the result can be
        // handed back at the end.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // The preview surface is the first child of camera_preview.
        surfaceReady((SurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_preview)).getChildAt(0));

        // The first shutter press starts recording, which fills the private recorder field read
        // next.
        camera.findViewById(R.id.shutter_button).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(camera, "recorder");
        assertNotNull("recording", recorder);
        // What the camera records lands in the recorder's output file.
        String output = shadowOf(recorder).getOutputPath();
        // ShadowMediaRecorder writes nothing, so the test puts four bytes in the output file
        // itself; the clip's row is later expected to point at an existing file.
        Files.write(new File(output).toPath(), new byte[] {0, 0, 0, 24});
        // The second press stops recording.
        camera.findViewById(R.id.shutter_button).performClick();
        camera.finish();

        VideoDbAdapter db = DbUtility.openUserVideoDb();
        Cursor rows = db.getAllItems();
        // Exactly one row is expected: the clip just recorded, stored under the record folder.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(SettingUtility.recordFolder, rows.getString(VideoDbAdapter.IDX_FOLDER));
        assertTrue(new File(rows.getString(VideoDbAdapter.IDX_PATH)).exists());
        rows.close();
        db.close();
        // The result asks the caller to reload its folder, and comes with RESULT_OK.
        assertTrue(shadowOf(camera).getResultIntent().getBooleanExtra(FolderActivity.NEED_RELOAD, false));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // Handing the result to the main activity, as if the camera screen returned, is expected
        // to make it refresh its clip list, which then holds the one clip.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertEquals(1, LaunchActivity.getMyVideoList().size());
    }

    @Test
    public void aTapOnThePreviewFocusesTheCameraOnThatSpot() {
        clickImport(R.id.camera_btn);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        CameraSurfaceView preview = (CameraSurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_preview)).getChildAt(0);
        surfaceReady(preview);
        // One focus area and auto focus mode are made available on the shadow parameters and
        // written back, so the tap has something to set.
        Camera.Parameters params = preview.camera.getParameters();
        shadowOf(params).setMaxNumFocusAreas(1);
        shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        preview.camera.setParameters(params);

        View focus = camera.findViewById(R.id.camera_focus);
        long t = SystemClock.uptimeMillis();
        focus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, focus.getWidth() / 4f, focus.getHeight() / 2f, 0));
        // A quarter across and half down the preview is (-500, 0) where the camera's areas run from -1000 to 1000.
        List<Camera.Area> areas = preview.camera.getParameters().getFocusAreas();
        assertEquals(1, areas.size());
        // The centre is checked to within 20 units of the expected point, not exactly.
        assertEquals(-500, areas.get(0).rect.centerX(), 20);
        assertEquals(0, areas.get(0).rect.centerY(), 20);
    }

    @Test
    public void previewDelayRecordsPiecesAndPlaysEachAfterTheDelay() {
        clickImport(R.id.preview_delay_btn);
        android.widget.ListView delays = ShadowDialog.getLatestDialog().findViewById(R.id.selections);
        // Item 3 of the delay list is chosen; the started intent is expected to carry a DELAY_TIME
        // of 8.
        shadowOf(delays).performItemClick(3);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(8, intent.getLongExtra("DELAY_TIME", 0));
        ContinuousCaptureTextureViewActivity screen =
                Robolectric.buildActivity(ContinuousCaptureTextureViewActivity.class, intent).setup().get();
        // Unlike the camera screen, this surface view is found directly by its id.
        surfaceReady((SurfaceView) screen.findViewById(R.id.continuousCapture_surfaceView));

        // The first recorder is held so identity checks can show when a new piece starts.
        MediaRecorder first = ReflectionHelpers.getField(screen, "recorder");
        // At 7 seconds the first piece is still recording; one more second reaches the 8-second
        // delay and starts the second piece, so pieceCount becomes 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue("still the first piece", first == ReflectionHelpers.getField(screen, "recorder"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("a new piece started", first != ReflectionHelpers.getField(screen, "recorder"));
        assertEquals(2, (int) ReflectionHelpers.getField(screen, "pieceCount"));
        // The finished first piece plays while the second is recorded.
        String played = ((PlayerVideoTextureView) screen.findViewById(R.id.video_view_0)).getVideoPath();
        assertTrue(played, played.endsWith("preview_delay/piece0.mp4"));
    }

    @Test
    public void previewDelayScreenOfOldAndroidOpensAndRecords() {
        clickImport(R.id.preview_delay_btn);
        shadowOf((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selections)).performItemClick(3);
        // Below Android 4.3 the dialog starts PreviewDelayActivity with the same extras.
        Intent intent = shadowOf(home).getNextStartedActivity().setClass(home, PreviewDelayActivity.class);
        PreviewDelayActivity screen = Robolectric.buildActivity(PreviewDelayActivity.class, intent).setup().get();
        surfaceReady((SurfaceView) screen.findViewById(R.id.continuousCapture_surfaceView));
        // As in the newer screen, a ready surface is expected to start a recorder.
        assertNotNull("recording", ReflectionHelpers.getField(screen, "recorder"));
        assertTrue(screen.findViewById(R.id.set_delay_btn).isShown());
    }
}
