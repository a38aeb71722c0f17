package com.zenvetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.zenvetra.model.VideoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Dropbox import (list, download) and upload, against the local folder that stands for Dropbox. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File cloud;

	@Before
	public void fillDropbox() throws Exception {
		cloud = tmp.newFolder("dropbox");
		System.setProperty(DropboxAPI.FOLDER_SETTING, cloud.getPath());
		Files.write(new File(cloud, "older.3gp").toPath(), "3gp clip".getBytes());
		Files.write(new File(cloud, "newer.mp4").toPath(), "mp4 clip".getBytes());
		Files.write(new File(cloud, "notes.txt").toPath(), "not a clip".getBytes());
		new File(cloud, "older.3gp").setLastModified(System.currentTimeMillis() - 3600000);
	}

	@After
	public void clearSetting() {
		System.clearProperty(DropboxAPI.FOLDER_SETTING);
	}

	@Test
	public void importSignsInListsTheClipsNewestFirstAndDownloadsTheTappedOne() throws Exception {
		Intent intent = new Intent().putExtra(ImportVideoActivity.DROPBOX, ImportVideoActivity.DROPBOX_MODE)
				.putExtra(ImportVideoActivity.ABLE_TO_DOWLOAD, ImportVideoActivity.DOWNLOADABLE);
		final ImportVideoActivity screen = Robolectric.buildActivity(ImportVideoActivity.class, intent).setup().get();
		assertNotNull(screen.getSharedPreferences(AbstractDropboxActivity.ACCOUNT_PREFS_NAME, 0)
				.getString(AbstractDropboxActivity.ACCESS_TOKEN_NAME, null));

		final ListView list = (ListView) screen.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("newer.mp4", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("older.3gp", ((DropboxAPI.Entry) list.getAdapter().getItem(1)).fileName());

		list.performItemClick(row, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("newer.mp4", shadowOf(screen).getNextStartedService()
				.getStringExtra(DropboxVideoDownloadingService.EXTRA_FILE_NAME));
		final File local = new File(ImportVideoActivity.OUT_PATH, "newer.mp4");
		waitUntil(() -> local.length() == 8);
		assertArrayEquals("mp4 clip".getBytes(), Files.readAllBytes(local.toPath()));
	}

	@Test
	public void shareUploadsTheClipToDropboxUnderItsName() throws Exception {
		File clip = tmp.newFile("source.mp4");
		Files.write(clip.toPath(), "my own clip".getBytes());
		LaunchActivity.setSelectedVideo(new VideoData("Cover drive", 0, null, Uri.fromFile(clip), false, false, null));
		VideoSharingActivity screen = Robolectric.buildActivity(VideoSharingActivity.class).setup().get();

		screen.dropboxClicked(null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final File uploaded = new File(cloud, "Cover drive.mp4");
		waitUntil(() -> uploaded.length() == 11);
		assertArrayEquals("my own clip".getBytes(), Files.readAllBytes(uploaded.toPath()));
	}

	/** Background tasks run on their own threads; their UI steps need the main looper. */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
