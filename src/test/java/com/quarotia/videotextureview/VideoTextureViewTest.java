/*
 * Drives a VideoTextureView over a Robolectric MediaPlayer whose shadow keeps the playback speed
 * it was last given and the last player built. setUp registers a 10 s clip, prepares the view
 * muted, attaches it and hands it a SurfaceTexture the way the hardware layer would. The view has
 * to get its surface before it reports itself available. Each test then moves the main looper
 * clock forward to let playback, seeking and the end of the clip happen.
 */
package com.quarotia.videotextureview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;

import com.zenvetra.PlayerClips;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives the view as SingleVideoActivity's CusMediaController does (SingleVideoActivity itself
 * does not build yet): a 10 s, 30 fps user clip, MediaPlayer standing in for the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTextureViewTest.SpeedMediaPlayer.class)
public class VideoTextureViewTest {
    private static final String PATH = "/sdcard/DCIM/clip.mp4";

    /** Robolectric's MediaPlayer, keeping the speed it was last given. */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static fields: speed holds the speed last set and player the last MediaPlayer created;
         * both carry over between tests unless overwritten.
         */
        static float speed;
        static MediaPlayer player;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            speed = params.getSpeed();
        }
    }

    private VideoTextureView view;
    private final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() {
        DataSource clip = DataSource.toDataSource(PATH);
        // Registers a clip lasting 10 000 ms with no preparation delay, so prepare completes
        // without waiting.
        ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Captures each MediaPlayer when it is built, so the test can read its shadow's volume
        // later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> SpeedMediaPlayer.player = player);
        PlayerClips.register(PATH);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new VideoTextureView(activity);
        view.setMuteAudio(true);
        view.prepare(activity, null, PATH, -1, 0);
        view.setTextureInterface(new VideoTextureInterface() {
            public void textureUpdated() {
            }

            public void textureAvailable(AbstractVideoTextureView textureView) {
                events.append("available ");
            }

            public void textureFinishSeeking(AbstractVideoTextureView textureView) {
            }

            public void textureEndOfFile(AbstractVideoTextureView textureView) {
                events.append("end ");
            }
        });
        activity.setContentView(view);
        // Idling 20 ms lets the view attach and lay out, so getWidth and getHeight hold real sizes
        // below.
        idle(Duration.ofMillis(20));
        // The host's hardware layer hands the view its SurfaceTexture.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // The callback is called by hand because Robolectric has no hardware layer to call it.
        view.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        idle(Duration.ZERO);
    }

    private void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void playsPausesSeeksAndChangesSpeed() {
        assertEquals("available ", events.toString());
        // The furthest seek point is 60 ms short of the 10 000 ms length.
        assertEquals(9940, view.getMaxSeeking());

        view.play();
        idle(Duration.ofMillis(1000));
        assertTrue(view.isRunning());
        // The shadow player advances with the looper clock, so 1 000 ms of idling means position
        // 1000.
        assertEquals(1000, view.getCurrentPosition());

        view.pause();
        idle(Duration.ofMillis(500));
        assertTrue(view.isPause());
        // The 500 ms of idling while paused leaves the position where the pause stopped it.
        assertEquals(1000, view.getCurrentPosition());

        view.seekTo(4000, 0);
        idle(Duration.ZERO);
        assertEquals(4000, view.getCurrentPosition());
        // The next frame at 30 fps is 33 ms on.
        view.seekTo(view.getCurrentPosition(), 1);
        idle(Duration.ZERO);
        // 1000 / 30 rounds down to 33, so one step from 4000 lands on 4033.
        assertEquals(4033, view.getCurrentPosition());

        // Quarter speed plays muted; back at full speed the clip's sound returns.
        view.setSpeed(0.25f);
        view.play();
        idle(Duration.ZERO);
        // PlaybackParams passed to the player are captured by the SpeedMediaPlayer shadow.
        assertEquals(0.25f, SpeedMediaPlayer.speed, 0);
        ShadowMediaPlayer player = shadowOf(SpeedMediaPlayer.player);
        assertEquals(0, player.getLeftVolume(), 0);
        view.setSpeed(1);
        // Changing speed while playing reaches the player at once, with no new play call.
        assertEquals(1, SpeedMediaPlayer.speed, 0);
        assertEquals(1, player.getLeftVolume(), 0);
        assertTrue(view.isRunning());
    }

    @Test
    public void aNewSurfaceGoesOnWhereTheOldOneLeftOff() {
        view.seekTo(4000, 0);
        idle(Duration.ZERO);
        // Leaving the screen takes the surface away; coming back hands the view a new one.
        view.onSurfaceTextureDestroyed(view.getSurfaceTexture());
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        idle(Duration.ZERO);
        // The new surface resumes at the old 4000 ms position, not at the start.
        assertEquals(4000, view.getCurrentPosition());
    }

    @Test
    public void playingToTheEndReportsTheEnd() {
        view.play();
        // 10 500 ms runs past the 10 000 ms length, so the player reaches completion.
        idle(Duration.ofMillis(10500));
        assertTrue(view.isEndVideo());
        assertFalse(view.isRunning());
        // "end " is added once, after the "available " from setUp, and only when playback
        // completes.
        assertEquals("available end ", events.toString());
    }
}
