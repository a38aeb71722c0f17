package com.daldenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoAndFileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A gallery stand-in: row 1 has a file path, any other row none. */
    public static class GalleryProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort, and always returns a one-column cursor in the
         * DATA column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            // Any id other than "1" gets an empty cursor, which getRealPathFromURI turns into
            // null.
            if (uri.getLastPathSegment().equals("1")) cursor.addRow(new Object[] {"/sdcard/DCIM/clip.mp4"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryUriGivesTheStoredPathOrNull() {
        // Registers the provider under the authority "gallery.test" so the content URIs below
        // resolve to it.
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery.test");
        assertEquals("/sdcard/DCIM/clip.mp4", VideoAndFileUtils.getRealPathFromURI(RuntimeEnvironment.getApplication(), Uri.parse("content://gallery.test/video/1")));
        assertNull(VideoAndFileUtils.getRealPathFromURI(RuntimeEnvironment.getApplication(), Uri.parse("content://gallery.test/video/2")));
    }

    @Test
    public void durationFallsBackToZeroWhenTheFileCannotBeRead() {
        // Duration is stored in milliseconds as a string, so 65432 comes back as the int 65432.
        ShadowMediaMetadataRetriever.addMetadata("/clips/long.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "65432");
        // Reading metadata for this path throws, and getVideoDuration falls back to 0.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/clips/gone.mp4"), new IllegalArgumentException());
        assertEquals(65432, VideoAndFileUtils.getVideoDuration("/clips/long.mp4"));
        assertEquals(0, VideoAndFileUtils.getVideoDuration("/clips/gone.mp4"));
    }

    @Test
    public void unzipKeepsFoldersAndCopyMoveKeepContent() throws Exception {
        File zip = tmp.newFile("pack.zip");
        // try-with-resources closes the stream, which writes the zip's central directory before
        // unzip reads the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("obb/shot.mp4"));
            out.write("video".getBytes());
            out.putNextEntry(new ZipEntry("ReferenceShots.txt"));
            out.write("list".getBytes());
        }
        File dest = new File(tmp.getRoot(), "RefVideos");
        // dest does not exist beforehand, so this call creates it along with the "obb" subfolder
        // inside it.
        VideoAndFileUtils.unzip(zip.getPath(), dest.getPath());
        assertEquals("video", new String(Files.readAllBytes(new File(dest, "obb/shot.mp4").toPath())));
        assertEquals("list", new String(Files.readAllBytes(new File(dest, "ReferenceShots.txt").toPath())));

        File copy = new File(tmp.getRoot(), "copy.mp4");
        VideoAndFileUtils.copyFile(new File(dest, "obb/shot.mp4").getPath(), copy.getPath());
        File moved = new File(tmp.getRoot(), "moved.mp4");
        VideoAndFileUtils.moveFile(copy.getPath(), moved.getPath());
        // After a successful move the source is gone and only the target holds the content.
        assertFalse(copy.exists());
        assertEquals("video", new String(Files.readAllBytes(moved.toPath())));
    }

    @Test
    public void moveFileKeepsTheSourceWhenTheCopyFails() throws Exception {
        File clip = tmp.newFile("clip.mp4");
        Files.write(clip.toPath(), "video".getBytes());
        // The parent folder "gone" does not exist, so the copy fails and the source must be left
        // untouched.
        VideoAndFileUtils.moveFile(clip.getPath(), new File(tmp.getRoot(), "gone/clip.mp4").getPath());
        assertEquals("video", new String(Files.readAllBytes(clip.toPath())));
    }

    @Test
    public void sampledDecodingKeepsAtLeastTheAskedSize() {
        // background_fill is 852x1136: a quarter still covers 200x250, an eighth would not.
        Bitmap bitmap = VideoAndFileUtils.decodeSampledBitmapFromResource(RuntimeEnvironment.getApplication().getResources(),
                com.privotra.cricket.R.drawable.background_fill, 200, 250);
        // 852 / 4 = 213 and 1136 / 4 = 284, both at least the asked 200x250; a sample size of 8
        // would give 106x142.
        assertEquals(213, bitmap.getWidth());
        assertEquals(284, bitmap.getHeight());
    }

    @Test
    public void referenceDirAndImageFiles() throws Exception {
        // Matches on the RefVideos folder in the path; the same file name under Videos does not
        // match.
        assertTrue(VideoAndFileUtils.isInReferenceDir("/data/app/files/RefVideos/cover_drive.mp4"));
        assertFalse(VideoAndFileUtils.isInReferenceDir("/data/app/files/Videos/cover_drive.mp4"));
        File png = new File(tmp.getRoot(), "thumb.png");
        // PNG is lossless, so quality 100 has no effect; the non-empty file shows the bitmap was
        // written.
        VideoAndFileUtils.generateImageFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), png.getPath(), Bitmap.CompressFormat.PNG, 100);
        assertTrue(png.length() > 0);
    }
}
