/*
 * Drives the single player as a user does from the home screen: add a clip, tap it, then use play
 * and pause, speed, the seek bar, frame steps, double tap, sync point, favourite and back. open
 * builds the activity the tap started and hands its video view a surface. row reads a clip back
 * from the user video DB, so stored changes are checked there and not only on screen.
 * SpeedMediaPlayer keeps the last playback speed set on a MediaPlayer. Further tests cover a
 * reference clip's notes, an unknown clip link, a sync point past one hour, and the gesture
 * overlay's size.
 */
package com.zenvetra.singleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privotra.cricket.AppHost;
import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.PlayerClips;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.FakeVideoData;
import com.zenvetra.model.FolderSection;
import com.zenvetra.model.VideoData;
import com.zenvetra.view.VideoGestureOverlay;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Installs SpeedMediaPlayer as the MediaPlayer shadow for every test in this class, so speed
 * changes can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SingleVideoJobTest.SpeedMediaPlayer.class)
public class SingleVideoJobTest {

    /** Robolectric's MediaPlayer, keeping the speed it was last given. */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static, so every player and test shares one value; it starts at 1 and this class never
         * resets it.
         */
        static float speed = 1;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Keeps only the speed; this method replaces the shadow's own handling of the params.
            speed = params.getSpeed();
        }
    }

    /**
     * Returns the first DB row with this name and fails with the name as the message if there is
     * none. Each call opens and closes both the cursor and the adapter.
     */
    static VideoData row(String name) {
        VideoDbAdapter db = DbUtility.openUserVideoDb();
        Cursor c = db.getVideoByName(name);
        assertTrue(name, c.moveToFirst());
        VideoData v = new VideoData(c, false);
        c.close();
        db.close();
        return v;
    }

    /** Opens the clip from the home screen as a tap does and hands its view a surface. */
    static ActivityController<SingleVideoActivity> open(LaunchActivity home, String name) {
        // The tap must start SingleVideoActivity for a result with REQUEST_SINGLE_VIEW; the player
        // is then built from that same intent.
        PlayerClips.tap(home, name);
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SingleVideoActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(LaunchActivity.REQUEST_SINGLE_VIEW, next.requestCode);
        ActivityController<SingleVideoActivity> c = Robolectric.buildActivity(SingleVideoActivity.class, next.intent).setup();
        PlayerClips.surface(c.get().getVideoView());
        return c;
    }

    /**
     * Sends a down and an up at one instant and at (1,1) straight to the view, then runs any
     * main-thread work that is due.
     */
    private static void touch(SingleVideoActivity a, int id) {
        long t = SystemClock.uptimeMillis();
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        PlayerClips.idle(Duration.ZERO);
    }

    @Test
    public void playsStepsScrubsLoopsAndKeepsSyncPointAndFavourite() throws Exception {
        LaunchActivity home = AppHost.launch().get();
        PlayerClips.add(home, "Batting");
        SingleVideoActivity player = open(home, "Batting").get();
        VideoTextureView view = player.getVideoView();

        // Plays on with the clock (which other tests' leftover threads may also move).
        long start = SystemClock.uptimeMillis();
        player.findViewById(R.id.play_pause).performClick();
        PlayerClips.idle(Duration.ofMillis(1000));
        assertTrue(view.isRunning());
        int played = view.getCurrentPosition();
        assertTrue(played >= 1000);
        // The played position must be within 50 ms of the uptime that passed since play.
        assertEquals(SystemClock.uptimeMillis() - start, played, 50);
        // Speed cycles 1 -> 0.25 -> 0.5 -> 1.
        for (float speed : new float[] {0.25f, 0.5f, 1f}) {
            // Each click moves to the next speed in the cycle, read back through SpeedMediaPlayer.
            player.findViewById(R.id.speed).performClick();
            assertEquals(speed, SpeedMediaPlayer.speed, 0);
        }
        player.findViewById(R.id.play_pause).performClick();
        PlayerClips.idle(Duration.ofMillis(500));
        assertTrue(view.isPause());
        // No clock time passes between reading played and the pause, and 500 ms of idling while
        // paused must not move the position.
        assertEquals(played, view.getCurrentPosition());


        // Scrub with the seek bar, then a frame on and a frame back.
        SeekBar bar = player.findViewById(R.id.seek_bar);
        // The listener is called directly with fromUser true, as a drag calls it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
        PlayerClips.idle(Duration.ZERO);
        assertEquals(4000, view.getCurrentPosition());
        touch(player, R.id.move_right);
        // One step moves 33 ms, from 4000 to 4033, and one step back returns to 4000.
        assertEquals(4033, view.getCurrentPosition());
        touch(player, R.id.move_left);
        assertEquals(4000, view.getCurrentPosition());

        // Double tap zooms to full screen and back.
        player.perform();
        assertTrue(view.fullScreen);
        assertTrue(view.getScaleX() > 1);
        player.perform();
        assertFalse(view.fullScreen);
        assertEquals(1, view.getScaleX(), 0);

        // The sync point is stored with the clip.
        player.findViewById(R.id.sync_point).performClick();
        // The sync point is the current position, 4000 ms, as stored in the DB.
        assertEquals(4000, row("Batting").getSyncPointInt());

        // Playing past the end starts again from the beginning.
        player.findViewById(R.id.play_pause).performClick();
        // Playing from 4000 ms for 6500 ms must leave the position under 1000 ms, so play wrapped
        // around rather than stopped.
        PlayerClips.idle(Duration.ofMillis(6500));
        assertTrue(view.isRunning());
        assertTrue(view.getCurrentPosition() < 1000);

        // The star moves the clip to Favourite Videos; the home screen reloads its folders.
        player.findViewById(R.id.fav_or_info_btn).performClick();
        assertEquals("Favourite Videos", row("Batting").folder);
        // Back finishes the player with a result carrying ADD_TO_FAVOURITE_MODE. Passing that
        // result to the home screen by hand stands in for the framework returning it.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(SingleVideoActivity.ADD_TO_FAVOURITE_MODE,
                result.getIntExtra(SingleVideoActivity.ADD_TO_FAVOURITE_REQUEST, -1));
        home.onActivityResult(LaunchActivity.REQUEST_SINGLE_VIEW, Activity.RESULT_OK, result);
        assertEquals("Batting", LaunchActivity.getSectionAdapter().getItem("Favourite Videos").list.get(0).getName());
    }

    @Test
    public void aReferenceClipShowsItsNotesInsteadOfTheStarAndAnUnknownClipLinkCloses() {
        LaunchActivity home = AppHost.launch().get();
        PlayerClips.players();
        VideoData ref = null;
        // Takes the first reference clip outside Learn Mode whose file exists and which is not a
        // FakeVideoData.
        for (FolderSection section : LaunchActivity.getSections())
            for (VideoData v : section.list)
                if (ref == null && !section.name.equals("Learn Mode") && v.isRefVideo() && v.isFileExisted() && !(v instanceof FakeVideoData))
                    ref = v;
        SingleVideoActivity player = open(home, ref.getName()).get();
        // A reference clip has no sync point. Its star button toggles the notes panel by width
        // instead: above 0 with the clip's description shown, and 0 once hidden again.
        assertFalse(player.findViewById(R.id.sync_point).isEnabled());
        player.findViewById(R.id.fav_or_info_btn).performClick();
        assertTrue(player.findViewById(R.id.scroll_help).getLayoutParams().width > 0);
        assertEquals(ref.description, player.<TextView>findViewById(R.id.txt_help).getText().toString());
        player.findViewById(R.id.fav_or_info_btn).performClick();
        assertEquals(0, player.findViewById(R.id.scroll_help).getLayoutParams().width);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tatechnique://clips/no_such_shot.mp4"));
        // create alone is enough: with no such clip, the activity finishes at once and shows a
        // toast.
        SingleVideoActivity lost = Robolectric.buildActivity(SingleVideoActivity.class, link).create().get();
        assertTrue(lost.isFinishing());
        assertEquals("The video is not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSyncPointPastTheFirstHourIsStoredAsHoursMinutesAndSeconds() throws Exception {
        LaunchActivity home = AppHost.launch().get();
        PlayerClips.add(home, "Session");
        // The whole session: a clip just over an hour long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3730000, 0));
        SingleVideoActivity player = open(home, "Session").get();
        SeekBar bar = player.findViewById(R.id.seek_bar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3725000, true);
        PlayerClips.idle(Duration.ZERO);
        player.findViewById(R.id.sync_point).performClick();
        assertEquals("01:02:05.00", row("Session").getSyncPointStr());
    }

    @Test
    public void theGestureOverlayComesBackAtItsSizeAfterBeingHidden() throws Exception {
        LaunchActivity home = AppHost.launch().get();
        PlayerClips.add(home, "Pull");
        VideoGestureOverlay overlay = open(home, "Pull").get().findViewById(R.id.gesture_view);
        // show() with no size must bring back the 320x180 from the earlier call, even after hide.
        overlay.show(320, 180);
        overlay.hide();
        overlay.show();
        assertEquals(320, overlay.getLayoutParams().width);
        assertEquals(180, overlay.getLayoutParams().height);
    }
}
