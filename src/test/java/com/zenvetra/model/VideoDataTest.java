/*
 * Checks a clip's name, duration text, path and rotation, with Robolectric's metadata retriever
 * standing in for the media files. After setUri, the rotation comes from the file when it opens,
 * and the earlier rotation stays when opening throws.
 */
package com.zenvetra.model;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoDataTest {
    @Test
    public void aClipTakesItsPathFromItsUriAndItsRotationFromTheFileWhenItCanBeRead() {
        ShadowMediaMetadataRetriever.addMetadata("/clips/turned.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        // As on a device, a file that cannot be opened makes setDataSource throw.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/clips/gone.mp4"), new IllegalArgumentException());

        VideoData video = new VideoData("turned.mp4", 65432, null, Uri.parse("/clips/turned.mp4"), false, true, "turned.mp4");
        // The name drops the .mp4 extension, and 65432 ms is 65 whole seconds, shown as 01:05.
        assertEquals("turned", video.getName());
        assertEquals("01:05", video.getDurationStr());
        // Set before either URI, so the unreadable second file shows the value is kept rather than
        // reset.
        video.setRotation(270);
        video.setUri(Uri.fromFile(new File("/clips/turned.mp4")));
        // A file URI and a bare path both give the plain path.
        assertEquals("/clips/turned.mp4", video.getPath());
        assertEquals(90, video.getRotation());

        video.setUri(Uri.parse("/clips/gone.mp4"));
        assertEquals("/clips/gone.mp4", video.getPath());
        assertEquals(270, video.getRotation());
    }
}
