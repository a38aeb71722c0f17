/*
 * Tests importing a clip from the gallery through the home screen. The Gallery provider is
 * registered under the authority "gallery" before launch, so content Uris with that authority
 * resolve to files in the temporary folder. picked hands a gallery result to onActivityResult and
 * waits for the import to end by polling the static progressDialog. names reads the user video
 * table back as "name path" lines. The tests check the stored name and path, the copied bytes and
 * thumbnail, numbered names on a second import, skipped Uris that lead to no file, and the import
 * dialog's cloud buttons.
 */
package com.zenvetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.privotra.cricket.AppHost;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.VideoProcessingUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Import a clip from the gallery through the home screen's import dialog (Dropbox/SugarSync: DropboxTest, SugarSyncTest). */
@RunWith(RobolectricTestRunner.class)
public class ImportJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<? extends LaunchActivity> controller;
	private LaunchActivity home;

	/** The gallery app's media store: a content Uri whose last segment names a file in the folder. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set in start before the provider is registered. Every query resolves against this
		 * folder.
		 */
		static File folder;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			cursor.addRow(new Object[] {new File(folder, uri.getLastPathSegment()).getPath()});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void start() {
		// Order matters: the folder and the provider must be in place before launch, so that the
		// import's lookups resolve.
		Gallery.folder = tmp.getRoot();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		controller = AppHost.launch();
		home = controller.get();
	}

	private void picked(Uri uri) throws InterruptedException {
		home.onActivityResult(LaunchActivity.REQUEST_GALLERY_VIDEO, Activity.RESULT_OK, new Intent().setData(uri));
		// Polls for up to 500 × 10 ms, or 5 s, idling the main looper each round so the import's
		// posted completion can run. The assertion after the loop makes an import that never
		// finishes fail here.
		for (int i = 0; i < 500 && LaunchActivity.progressDialog != null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(LaunchActivity.progressDialog);
	}

	/**
	 * Each row becomes one "name path" string, so a single list comparison checks both columns and
	 * the row order.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<>();
		VideoDbAdapter db = DbUtility.openUserVideoDb();
		Cursor c = db.getAllItems();
		while (c.moveToNext())
			names.add(c.getString(VideoDbAdapter.IDX_NAME) + " " + c.getString(VideoDbAdapter.IDX_PATH));
		c.close();
		db.close();
		return names;
	}

	@Test
	public void galleryPickFromTheImportDialogAddsARowAndAClipToMyVideos() throws Exception {
		File picked = ClipFiles.copy(tmp.newFile("VID_0001.mp4"));
		home.recordBtnClicked(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery_btn).performClick();
		// The chooser carries the actual pick request in EXTRA_INTENT.
		ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LaunchActivity.REQUEST_GALLERY_VIDEO, chooser.requestCode);
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());

		picked(Uri.parse("content://gallery/video/VID_0001.mp4"));
		// The stored name is "Clip", not the picked file's name, and the file lands in the video
		// directory under that name.
		String name = "Clip";
		String path = VideoProcessingUtils.getVideoDir() + name + ".mp4";
		assertEquals(List.of(name + " " + path), names());
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(path).toPath()));
		VideoData clip = LaunchActivity.getSectionAdapter().getMyVideos().get(0);
		assertEquals(path, clip.getPath());
		assertTrue(new File(clip.getThumbDir()).exists());
	}

	@Test
	public void aSecondImportGetsANumberedNameAndAPickWithNoFileIsSkipped() throws Exception {
		File picked = ClipFiles.copy(tmp.newFile("VID_0001.mp4"));
		// Importing the same file twice gives "Clip" and then "Clip1". The media Uri that follows
		// is expected to add no row.
		picked(Uri.fromFile(picked));
		picked(Uri.fromFile(picked));
		picked(Uri.parse("content://media/external/video/media/7"));

		String name = "Clip";
		assertEquals(List.of(name + " " + VideoProcessingUtils.getVideoDir() + name + ".mp4",
				name + "1 " + VideoProcessingUtils.getVideoDir() + name + "1.mp4"), names());
		assertEquals(2, LaunchActivity.getSectionAdapter().getMyVideos().size());
	}

	@Test
	public void anImportEndingWhileTheUserIsAwayShowsTheClipInTheSameView() throws Exception {
		File picked = ClipFiles.copy(tmp.newFile("VID_0001.mp4"));
		// The list view is chosen before the import, and the activity is paused while the import
		// finishes. After resume, the clip must be shown once in the same list view.
		home.toListView(null);
		home.onActivityResult(LaunchActivity.REQUEST_GALLERY_VIDEO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		controller.pause();
		for (int i = 0; i < 500 && LaunchActivity.getSectionAdapter().getMyVideos().isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		controller.resume();

		assertEquals(1, LaunchActivity.getSectionAdapter().getMyVideos().size());
		assertFalse(LaunchActivity.getSectionAdapter().isInGridView());
		String downloads = DropboxVideoDownloadingService.class.getPackage().toString();
		// Exactly one receiver listens for the download action, so the pause and resume did not
		// leave a second registration.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.intentFilter.hasAction(downloads)).count());
	}

	@Test
	public void importDialogOpensTheDropboxAndSugarSyncListings() {
		// Parallel arrays: button i must open ImportVideoActivity with mode i. The import dialog
		// is reopened for each round.
		int[] buttons = {R.id.dropbox_btn, R.id.sugarsync_btn};
		int[] modes = {ImportVideoActivity.DROPBOX_MODE, ImportVideoActivity.SUGARSYNC_MODE};
		for (int i = 0; i < 2; i++) {
			home.recordBtnClicked(null);
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			Intent listing = shadowOf(home).getNextStartedActivity();
			assertEquals(ImportVideoActivity.class.getName(), listing.getComponent().getClassName());
			assertEquals(modes[i], listing.getIntExtra(ImportVideoActivity.DROPBOX, 0));
			assertEquals(ImportVideoActivity.DOWNLOADABLE, listing.getIntExtra(ImportVideoActivity.ABLE_TO_DOWLOAD, 0));
		}
	}
}
