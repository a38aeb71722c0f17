/*
 * Drives a whole video report on the single player under Robolectric with native graphics: open a
 * clip, start a video report, draw a line, stop, and wait for processing. setUp registers fake
 * metadata, a frame, extractor tracks, codecs and permissions for the clip and for the files the
 * report writes, so reading them back works. recordReport presses the buttons in order and waits
 * until the progress dialog is gone. The tests then check the learn mode activity that is started,
 * the encoded frames, and the joined commentary.
 */
package com.zenvetra.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenvetra.LaunchActivity;
import com.zenvetra.PlayerClips;
import com.zenvetra.R;
import com.zenvetra.learnmode.LearnModeVideoActivity_;
import com.zenvetra.screenrecord.movietexture.ScreenRecorder;
import com.zenvetra.singleview.SingleVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Video report on the single screen: a blue 640x360 clip, a red line drawn while recording,
 * then processing into a 480x704 video (a 320x470 display at scale 1.5).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoReportTest {
    /**
     * The clip is registered under this path in setUp and opened from it in openClip.
     */
    private static final String CLIP = "/sdcard/DCIM/clip.mp4";
    /**
     * VIDEO receives the encoded frames, MERGED is the joined video handed to learn mode, and
     * AUDIO is the commentary file.
     */
    private static final String VIDEO = ScreenRecorder.PUBLIC_PATH + ScreenRecorder.PUBLIC_VIDEO_NAME;
    private static final String MERGED = ScreenRecorder.PUBLIC_PATH + "full_video.mp4";
    private static final String AUDIO = ScreenRecorder.PUBLIC_PATH + "cricket_audio.mp3";

    @Before
    public void setUp() {
        DataSource clip = DataSource.toDataSource(CLIP);
        PlayerClips.players();
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // A blue 64x36 frame at time 0, the same 16:9 shape as the 640x360 clip.
        Bitmap blue = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(CLIP, 0, blue);
        // The clip's video track is AVC at 640x360 and 30 frames per second, with no sample bytes.
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(clip, video, new byte[0]);
        // Robolectric's extractor reads what is given here for the commentary and the made video.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(AUDIO),
                MediaFormat.createAudioFormat("audio/3gpp", 8000, 1), new byte[400]);
        // The made video reads back as a 480x704 AVC track holding 400 bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(VIDEO),
                MediaFormat.createVideoFormat("video/avc", 480, 704), new byte[400]);
        // Drops any codec an earlier test added, so a test finds only the encoder it adds itself;
        // the last test adds none.
        ShadowMediaCodec.clearCodecs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The selected video's 10000 ms duration matches the metadata registered above.
        VideoData data = new VideoData("clip.mp4", 10000, null, Uri.parse(CLIP), false, false, "clip.mp4");
        data.folder = "My Videos";
        LaunchActivity.setSelectedVideo(data);
    }

    /**
     * Records the report from the buttons, with a pause and resume halfway when asked, and returns
     * the processing dialog once it is gone.
     */
    private ProgressDialog recordReport(SingleVideoActivity act, boolean pause) throws Exception {
        // The Report button is found by tag, and video report is picked in the dialog it opens;
        // annotate and the line tool then make the drag below draw a line.
        act.getWindow().getDecorView().findViewWithTag("Report").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.video_report_btn).performClick();
        act.findViewById(R.id.annotate).performClick();
        act.findViewById(R.id.line_btn).performClick();
        View drawing = act.getDrawingView();
        long t = SystemClock.uptimeMillis();
        // The line runs from (20,200) to (200,200) on the drawing view. At scale 1.5 that becomes
        // row 300, columns 30 to 300 of the 480-wide frame, which the first test samples at column
        // 150.
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 200, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 200, 0));
        // Ten rounds of a 30 ms real sleep and a main looper idle let recording run before the
        // stop.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (pause) {
            // Robolectric's MediaRecorder writes nothing: the test puts each piece where it records.
            Files.write(new File(AUDIO + ".piece").toPath(), new byte[1]);
            // The first click pauses and the second resumes; a piece file is written before each
            // click.
            act.getWindow().getDecorView().findViewWithTag("Pause").performClick();
            act.getWindow().getDecorView().findViewWithTag("Pause").performClick();
            Files.write(new File(AUDIO + ".piece").toPath(), new byte[1]);
        }
        act.findViewById(R.id.stop_record_btn).performClick();
        // Lets the stop show its progress dialog, which is then read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Processing is waited on in real time for at most 60 s, idling the main looper every 20
        // ms so posted work can run. If the dialog is still up, the assert below fails.
        long end = System.currentTimeMillis() + 60000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // dismissed only once every tick is done
        assertFalse(progress.isShowing());
        // A max above 0 shows that processing counted at least one tick.
        assertTrue(progress.getMax() > 0);
        return progress;
    }

    private SingleVideoActivity openClip() {
        // An ACTION_VIEW intent with the clip's URI; setup runs the activity through resume.
        return Robolectric.buildActivity(SingleVideoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(CLIP))).setup().get();
    }

    @Test
    public void reportIsDrawnEncodedMergedAndShownInLearnMode() throws Exception {
        // Robolectric's codec copies its input, so the video track holds the raw NV12 frames.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                (in, out) -> out.put(in)));
        SingleVideoActivity act = openClip();
        ProgressDialog progress = recordReport(act, false);

        Intent shown = shadowOf(act).getNextStartedActivity();
        assertEquals(LearnModeVideoActivity_.class.getName(), shown.getComponent().getClassName());
        // Learn mode must receive the merged file, not the bare encoded video.
        assertEquals(MERGED, shown.getStringExtra("VIDEO_PATH"));
        assertTrue(new File(MERGED).length() > 0);
        // One frame per tick; the last one shows the clip and the line, 1.5 times the drawn size.
        byte[] frames = Files.readAllBytes(new File(VIDEO).toPath());
        // An NV12 frame is a full 480x704 Y plane followed by a half-size interleaved UV plane:
        // 480*704*3/2 = 506880 bytes.
        int frameSize = 480 * 704 * 3 / 2;
        assertEquals(0, frames.length % frameSize);
        // There must be at least as many frames as the ticks counted in the dialog's max.
        assertTrue(frames.length / frameSize >= progress.getMax());
        int last = frames.length - frameSize;
        // The Y byte at row 300, column 150 of the last frame, where the scaled line lies, must be
        // 82.
        assertEquals(82, frames[last + 300 * 480 + 150] & 0xff);
        boolean clipShown = false;
        // Only the Y plane is scanned, 480*704 bytes; any byte equal to 41 counts as the clip
        // showing.
        for (int i = 0; i < 480 * 704; i++) {
            clipShown |= frames[last + i] == 41;
        }
        assertTrue(clipShown);
    }

    @Test
    public void commentaryBeforeAndAfterAPauseIsBothKept() throws Exception {
        // The extractor reads 400 bytes from the commentary file and 300 from the piece after the pause.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(AUDIO + ".piece"),
                MediaFormat.createAudioFormat("audio/3gpp", 8000, 1), new byte[300]);
        // Records with the pause and resume.
        recordReport(openClip(), true);
        // 700 = 400 bytes from the commentary file + 300 from the piece recorded after the pause.
        assertEquals(700, new File(AUDIO).length());
    }

    @Test
    public void withoutAUsableEncoderTheReportStillEndsAndIsShown() throws Exception {
        // Robolectric's default codec has 512-byte buffers: no frame fits.
        SingleVideoActivity act = openClip();
        // With no encoder added, stopping still ends processing and dismisses the dialog.
        recordReport(act, false);
        Intent shown = shadowOf(act).getNextStartedActivity();
        assertEquals(LearnModeVideoActivity_.class.getName(), shown.getComponent().getClassName());
        assertEquals(MERGED, shown.getStringExtra("VIDEO_PATH"));
    }
}
