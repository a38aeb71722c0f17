/*
 * Exercises the home screen's dual-view modes, where a mode button and two clip taps start a dual
 * screen for a result with REQUEST_DUAL_VIEW. The test then builds that screen from the recorded
 * intent. Each test starts from a fresh home screen with two clips, Front and Side, added through
 * PlayerClips. Sync points are written through VideoUtility and read back from the user video
 * database. Positions come from the shadow MediaPlayer, so players need surfaces and
 * PlayerClips.idle before they move. Results reach the home screen through onActivityResult, which
 * the tests call by hand.
 */
package com.zenvetra.dualview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.privotra.cricket.AppHost;
import com.zenvetra.LaunchActivity;
import com.zenvetra.PlayerClips;
import com.zenvetra.R;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.VideoData;
import com.zenvetra.singleview.SingleVideoActivity;
import com.zenvetra.utils.VideoUtility;

import java.io.IOException;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Two clips side by side, synchronised or not, or one over the other, from the home screen's mode buttons. */
@RunWith(RobolectricTestRunner.class)
public class DualVideoJobTest {

    /**
     * Kept so a test can pause and resume the home activity.
     */
    private ActivityController<? extends LaunchActivity> controller;
    private LaunchActivity home;
    /**
     * Front is always tapped first, and the assertions expect it to be the first video of each
     * dual screen.
     */
    private VideoData front, side;

    @Before
    public void twoClips() throws Exception {
        controller = AppHost.launch();
        home = controller.get();
        // Clears whatever the launch itself started, so follow() sees only the dual screen's
        // intent.
        shadowOf(home).clearNextStartedActivities();
        front = PlayerClips.add(home, "Front");
        side = PlayerClips.add(home, "Side");
    }

    /** Picks both clips in the mode of that home button and builds the screen it opens. */
    private <T extends Activity> T pick(int modeButton, Class<T> screen) {
        // The mode button selects the mode, and the tap that completes the pair makes the home
        // screen start that mode's screen.
        home.findViewById(modeButton).performClick();
        PlayerClips.tap(home, "Front");
        PlayerClips.tap(home, "Side");
        return follow(home, screen);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Takes the next intent started for a result and checks its target class and request code
        // before building the screen from it.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(LaunchActivity.REQUEST_DUAL_VIEW, next.requestCode);
        ActivityController<T> c = Robolectric.buildActivity(screen, next.intent).setup();
        return c.get();
    }

    /**
     * Gives both players their surfaces; the position checks in the tests rely on this.
     */
    private static void surfaces(DualVideoActivity dual) {
        PlayerClips.surface(dual.getFirstVideoView());
        PlayerClips.surface(dual.getSecondVideoView());
    }

    /** A finger drags the seek bar to the position. */
    private static void drag(SeekBar bar, int ms) {
        // setProgress alone does not report a change made by the user, so the listener is called
        // with fromUser true, as a finger drag would do, and then the looper runs what it posted.
        bar.setProgress(ms);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
        PlayerClips.idle(Duration.ZERO);
    }

    /**
     * Reads a clip's sync point back from the user video database by name and closes the cursor
     * and database before returning; a missing row fails at moveToFirst.
     */
    private static int storedSyncPoint(String name) {
        VideoDbAdapter db = DbUtility.openUserVideoDb();
        Cursor c = db.getVideoByName(name);
        assertTrue(c.moveToFirst());
        int point = new VideoData(c, false).getSyncPointInt();
        c.close();
        db.close();
        return point;
    }

    @Test
    public void compareKeepsSyncPointsTogetherAndOpensOneClipAlone() throws Exception {
        VideoUtility.setSyncPoint(home, front, 3000);
        VideoUtility.setSyncPoint(home, side, 1000);
        // Sync points 3000 and 1000 put the clips 2000 ms apart: Front's 2000 lines up with Side's
        // 0.
        SyncVideoActivity sync = pick(R.id.sync_videoview, SyncVideoActivity.class);
        surfaces(sync);
        // The bar starts where both clips have frames: 2 s into Front, Side's start.
        assertEquals(2000, sync.getFirstVideoView().getCurrentPosition());
        assertEquals(0, sync.getSecondVideoView().getCurrentPosition());
        // Go To brings both to their sync points; they play on together.
        sync.findViewById(R.id.goto_btn).performClick();
        PlayerClips.idle(Duration.ZERO);
        assertEquals(3000, sync.getFirstVideoView().getCurrentPosition());
        assertEquals(1000, sync.getSecondVideoView().getCurrentPosition());
        // Elapsed clock time is taken so Front's position after playing can be checked against it
        // within 50 ms.
        long start = SystemClock.uptimeMillis();
        sync.findViewById(R.id.play_pause).performClick();
        PlayerClips.idle(Duration.ofMillis(1000));
        // After about 1000 ms of play from 3000, Front is at 4000 or more, and Front minus Side
        // stays at the 2000 ms offset.
        assertTrue(sync.getFirstVideoView().getCurrentPosition() >= 4000);
        assertEquals(3000 + SystemClock.uptimeMillis() - start, sync.getFirstVideoView().getCurrentPosition(), 50);
        assertEquals(2000, sync.getFirstVideoView().getCurrentPosition() - sync.getSecondVideoView().getCurrentPosition());
        // Paused, one seek bar moves both (the bar's own thread follows the clips while they play).
        sync.findViewById(R.id.play_pause).performClick();
        // The short sleep gives the seek bar's thread time to see the pause before the drag.
        Thread.sleep(100);
        // The bar follows Side's timeline: a drag to 5000 puts Side at 5000 and Front at 5000 +
        // 2000 = 7000.
        drag(sync.findViewById(R.id.seek_bar), 5000);
        assertEquals(7000, sync.getFirstVideoView().getCurrentPosition());
        assertEquals(5000, sync.getSecondVideoView().getCurrentPosition());

        // Back to one clip: the second one opens in the single player.
        sync.findViewById(R.id.single_dual_btn).performClick();
        // select_video2_btn keeps the second clip.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_video2_btn).performClick();
        assertTrue(sync.isFinishing());
        // The result is handed to home by hand; even with RESULT_CANCELED, the result intent leads
        // home to open the single player on Side.
        home.onActivityResult(LaunchActivity.REQUEST_DUAL_VIEW, Activity.RESULT_CANCELED, shadowOf(sync).getResultIntent());
        Intent single = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleVideoActivity.class.getName(), single.getComponent().getClassName());
        // The single player receives the clip's path as its data Uri.
        assertEquals(side.getPath(), single.getData().toString());
    }

    @Test
    public void syncPointsSetSideBySideReselectTheOverlayWithItsOpacity() {
        UnsyncVideoActivity unsync = pick(R.id.unsync_videoview, UnsyncVideoActivity.class);
        surfaces(unsync);
        // Each clip has its own seek bar.
        SeekBar top = unsync.findViewById(R.id.navigator1).findViewById(R.id.seek_bar);
        SeekBar bottom = unsync.findViewById(R.id.navigator2).findViewById(R.id.seek_bar);
        // Separate bars let the two clips reach different positions, 2500 and 6000, and these
        // become their sync points below.
        drag(top, 2500);
        drag(bottom, 6000);
        assertEquals(2500, unsync.getFirstVideoView().getCurrentPosition());
        assertEquals(6000, unsync.getSecondVideoView().getCurrentPosition());

        // Sync point for both -> stored, and the app asks for the mode to view them in.
        unsync.findViewById(R.id.sync_point).performClick();
        ((TableLayout) unsync.findViewById(R.id.u_option_menu)).getChildAt(2).performClick();
        assertEquals(2500, storedSyncPoint("Front"));
        assertEquals(6000, storedSyncPoint("Side"));
        // The neutral answer to the mode question chooses overlay, as the result extra checked
        // below shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unsync.isFinishing());
        Intent result = shadowOf(unsync).getResultIntent();
        assertEquals(LaunchActivity.MODE_OVERLAY, result.getIntExtra(UnsyncVideoActivity.RESELECT_VIDEO_MODE, -1));
        // Finishing the screen leaves the home screen with no selected video.
        assertNull(LaunchActivity.getSelectedVideo());

        // RESULT_OK with that result makes home reopen the same pick in overlay mode, which follow
        // checks arrives with REQUEST_DUAL_VIEW.
        home.onActivityResult(LaunchActivity.REQUEST_DUAL_VIEW, Activity.RESULT_OK, result);
        OverlayVideoActivity overlay = follow(home, OverlayVideoActivity.class);
        assertEquals("Front", overlay.getVideos()[0].getName());
        assertEquals("Side", overlay.getVideos()[1].getName());
        SeekBar opacity = overlay.findViewById(R.id.alpha_progress);
        opacity.setProgress(40);
        // A progress of 40 becomes alpha 40 / 100 = 0.4 on the second video's container and the
        // label 40%.
        assertEquals(0.4f, overlay.findViewById(R.id.relative_video_view2).getAlpha(), 0.001f);
        assertEquals("Top layer opacity: 40%", overlay.<TextView>findViewById(R.id.alpha_percent).getText().toString());
    }

    @Test
    public void compareTakesOnlyClipsWithSyncPointsAndATappedClipIsUnpicked() {
        VideoUtility.setSyncPoint(home, front, 3000);
        TextView label = home.findViewById(R.id.dual_mode_label);
        // Compare mode is entered; Side has no sync point, so tapping it leaves the pick empty.
        home.findViewById(R.id.sync_videoview).performClick();
        assertEquals(LaunchActivity.VIDEO_MODES[LaunchActivity.MODE_SYNC], label.getText().toString());
        PlayerClips.tap(home, "Side");
        assertTrue(VideoUtility.getDualVideoList().isEmpty());
        PlayerClips.tap(home, "Front");
        assertEquals(1, VideoUtility.getDualVideoList().size());
        // A second tap on a clip that is already picked removes it again.
        PlayerClips.tap(home, "Front");
        assertTrue(VideoUtility.getDualVideoList().isEmpty());
        // At most one clip was ever picked, so no screen has been started.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The same button again goes back to one clip.
        home.findViewById(R.id.sync_videoview).performClick();
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(LaunchActivity.MODE_SINGLE, home.getVideoModeIdx());
    }

    @Test
    public void theModeAndItsPickStayAfterAVisitToTheSettings() {
        VideoUtility.setSyncPoint(home, front, 3000);
        home.findViewById(R.id.sync_videoview).performClick();
        PlayerClips.tap(home, "Front");
        home.findViewById(R.id.setting_btn).performClick();
        // Pausing and resuming, as a return from the settings screen would do, must keep the mode,
        // its visible label and the one picked clip.
        controller.pause().resume();
        assertEquals(LaunchActivity.MODE_SYNC, home.getVideoModeIdx());
        assertEquals(View.VISIBLE, home.findViewById(R.id.dual_mode_label).getVisibility());
        assertEquals(1, VideoUtility.getDualVideoList().size());
    }

    @Test
    public void sideBySideOfTwoSyncedClipsAsksWhichModeAndCompareOpensTheSyncedPlayer() {
        VideoUtility.setSyncPoint(home, front, 3000);
        VideoUtility.setSyncPoint(home, side, 1000);
        home.findViewById(R.id.unsync_videoview).performClick();
        PlayerClips.tap(home, "Front");
        PlayerClips.tap(home, "Side");
        // With both clips synced, side-by-side asks which mode to use instead of starting a screen
        // at once.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The negative answer chooses compare, which opens SyncVideoActivity with the same pick in
        // the same order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SyncVideoActivity sync = follow(home, SyncVideoActivity.class);
        assertEquals("Front", sync.getVideos()[0].getName());
    }

    @Test
    public void overlayOpensOnATopClipThePlayerCannotOpen() {
        VideoUtility.setSyncPoint(home, front, 3000);
        VideoUtility.setSyncPoint(home, side, 1000);
        // The first overlay since the app started, on a top clip MediaPlayer cannot prepare.
        ReflectionHelpers.setStaticField(OverlayVideoActivity.class, "portraitRect", null);
        ReflectionHelpers.setStaticField(OverlayVideoActivity.class, "landscapeRect", null);
        // MediaPlayer is set to throw IOException for Side's path, so the top clip never prepares.
        ShadowMediaPlayer.addException(DataSource.toDataSource(side.getPath()), new IOException());
        OverlayVideoActivity overlay = pick(R.id.overlay_videoview, OverlayVideoActivity.class);
        SeekBar opacity = overlay.findViewById(R.id.alpha_progress);
        opacity.setProgress(40);
        // The screen must still build and its opacity bar must still update the label.
        assertEquals("Top layer opacity: 40%", overlay.<TextView>findViewById(R.id.alpha_percent).getText().toString());
    }

    @Test
    public void sideBySideStepsWithTheButtonSoundAfterBackHidesTheSyncMenu() {
        UnsyncVideoActivity unsync = pick(R.id.unsync_videoview, UnsyncVideoActivity.class);
        surfaces(unsync);
        // As on a device, a released player throws when started.
        shadowOf(unsync.buttonSoundPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Opening the sync menu and then pressing Back closes the menu instead of finishing the
        // screen.
        unsync.findViewById(R.id.sync_point).performClick();
        unsync.onBackPressed();
        assertFalse(unsync.isFinishing());
        View right = unsync.findViewById(R.id.navigator1).findViewById(R.id.move_right);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same moment make one tap on the move-right button; the first
        // clip must still step forward even though the sound player is set to throw on invalid
        // calls.
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        PlayerClips.idle(Duration.ZERO);
        assertTrue(unsync.getFirstVideoView().getCurrentPosition() > 0);
    }
}
