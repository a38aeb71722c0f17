package com.zenvetra;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.model.LearnModeAdapter;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.VideoProcessingUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a device gives the players for a user clip: a 10 s, 30 fps, 640x360 MP4 whose decoders
 * Robolectric stands in for, brought in as the gallery import does.
 */
public final class PlayerClips {

    private PlayerClips() {
    }

    /** Every MediaPlayer opens a 10 s clip of 640x360. */
    public static void players() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
    }

    /** A clip of 640x360, 10 s at 30 frames a second, as the retriever and extractor read it. */
    public static void register(String path) {
        DataSource clip = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(clip, video, new byte[0]);
    }

    /** Imports a copy of res/raw/cut.mp4 into My Videos under the given name, as the gallery import does. */
    public static VideoData add(LaunchActivity home, String name) throws Exception {
        players();
        File source = new File(home.getExternalFilesDir(null), name + ".mp4");
        Files.copy(new File("src/main/res/raw/cut.mp4").toPath(), source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        register(source.getPath());
        register(VideoProcessingUtils.getVideoDir() + name + ".mp4");
        home.showProgressing();
        return LaunchActivity.getSectionAdapter().insertNewVideo(home, false, source.getPath(), name, false, -1);
    }

    /** Taps the clip of that name in the first player section grid that shows it. */
    public static void tap(LaunchActivity home, String name) {
        ViewGroup sections = home.findViewById(R.id.folder_section_view);
        for (int i = 0; i < sections.getChildCount(); i++) {
            GridView grid = sections.getChildAt(i).findViewById(R.id.grid_view);
            // The Learn Mode section opens its steps, not the players.
            for (int p = 0; grid != null && !(grid.getAdapter() instanceof LearnModeAdapter) && p < grid.getAdapter().getCount(); p++) {
                Object item = grid.getAdapter().getItem(p);
                if (item instanceof VideoData && name.equals(((VideoData) item).getName())) {
                    View cell = grid.getAdapter().getView(p, null, grid);
                    grid.performItemClick(cell, p, p);
                    idle(Duration.ZERO);
                    return;
                }
            }
        }
        throw new AssertionError("no clip " + name);
    }

    /** The window hands the view its SurfaceTexture, as a hardware layer does. */
    public static void surface(VideoTextureView view) {
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.onSurfaceTextureAvailable(texture, 640, 360);
        idle(Duration.ZERO);
    }

    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
