/*
 * Tests Dropbox import and upload against a temp folder named through the
 * DropboxAPI.FOLDER_SETTING system property. @Before fills the folder and @After clears the
 * property. The import tests go from home's record dialog, or the share screen's Dropbox link, to
 * an ImportVideoActivity built from the started intent. They wait until its list holds the two
 * clips, then tap rows and confirm. Background tasks report through the main looper, so every wait
 * goes through waitUntil, which sleeps and idles until a condition holds or fails the test.
 */
package com.zenvetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.privotra.cricket.AppHost;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
		// Set before any activity starts, so DropboxAPI reads this folder.
		System.setProperty(DropboxAPI.FOLDER_SETTING, cloud.getPath());
		Files.write(new File(cloud, "older.3gp").toPath(), "3gp clip".getBytes());
		Files.write(new File(cloud, "newer.mp4").toPath(), "mp4 clip".getBytes());
		// Not a clip; the list is expected to hold two entries, so this file must be left out.
		Files.write(new File(cloud, "notes.txt").toPath(), "not a clip".getBytes());
		// 3600000 ms is one hour back, which makes newer.mp4 the first entry when newest comes
		// first.
		new File(cloud, "older.3gp").setLastModified(System.currentTimeMillis() - 3600000);
	}

	@After
	public void clearSetting() {
		System.clearProperty(DropboxAPI.FOLDER_SETTING);
	}

	@Test
	public void importSignsInListsTheClipsNewestFirstAndATapAddsOneClip() throws Exception {
		LaunchActivity home = AppHost.launch().get();
		home.recordBtnClicked(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dropbox_btn).performClick();
		final ImportVideoActivity screen = Robolectric.buildActivity(ImportVideoActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// A stored access token shows that opening the screen signed in.
		assertNotNull(screen.getSharedPreferences(AbstractDropboxActivity.ACCOUNT_PREFS_NAME, 0)
				.getString(AbstractDropboxActivity.ACCESS_TOKEN_NAME, null));

		final ListView list = (ListView) screen.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("newer.mp4", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("older.3gp", ((DropboxAPI.Entry) list.getAdapter().getItem(1)).fileName());

		// The tap opens a dialog whose neutral button starts the download for that row.
		list.performItemClick(row, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Read from the same row view the tap used, since that view is what the download updates.
		TextView details = (TextView) row.findViewById(R.id.details);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Download newer.mp4 from dropbox is completed!", ShadowToast.getTextOfLatestToast());
		// "mp4 clip" is 8 bytes, so the row's details end with its size.
		assertTrue(details.getText().toString().endsWith(" - 8 bytes"));
		// One tap, one download: no second downloader is started besides the row's own.
		assertNull(shadowOf(screen).getNextStartedService());
		// Exactly one clip reaches My Videos, with the downloaded bytes.
		assertEquals(1, LaunchActivity.getSectionAdapter().getMyVideos().size());
		File clip = new File(LaunchActivity.getSectionAdapter().getMyVideos().get(0).getPath());
		assertArrayEquals("mp4 clip".getBytes(), Files.readAllBytes(clip.toPath()));
	}

	@Test
	public void aClipGoneFromDropboxBeforeItsDownloadIsReportedAndTheRowLeavesDownloading() throws Exception {
		LaunchActivity home = AppHost.launch().get();
		home.recordBtnClicked(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dropbox_btn).performClick();
		ImportVideoActivity screen = Robolectric.buildActivity(ImportVideoActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		// Deleted after the list loaded, so the row exists but its download finds no file.
		new File(cloud, "newer.mp4").delete();

		list.performItemClick(row, 0, 0);
		final AlertDialog start = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		start.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The start dialog is replaced by the error alert once the download fails.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != start);
		assertEquals("Download fail due to connection problem",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(((TextView) row.findViewById(R.id.details)).getText().toString().endsWith("Downloading"));
	}

	@Test
	public void dropboxLinksFromTheShareScreenEmailTheChosenClipsAndATapDownloadsNothing() throws Exception {
		// The selected video wraps an empty temp file; only the Dropbox link path is exercised.
		LaunchActivity.setSelectedVideo(new VideoData("Cover drive", 0, null, Uri.fromFile(tmp.newFile()), false, false, null));
		VideoSharingActivity share = Robolectric.buildActivity(VideoSharingActivity.class).setup().get();
		share.findViewById(R.id.link_share_dropbox).performClick();
		ImportVideoActivity screen = Robolectric.buildActivity(ImportVideoActivity.class,
				shadowOf(share).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 2);

		// Before share mode, tapping a row must not open a download dialog.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertFalse("no download dialog", ShadowDialog.getLatestDialog().isShowing());
		screen.findViewById(R.id.share_btn).performClick();
		// Chooses older.3gp; the mail later must name it and not newer.mp4.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Drops activities started so far, so the peek below sees only what the second share click
		// starts.
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(R.id.share_btn).performClick();
		waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		// The started intent wraps the mail intent in EXTRA_INTENT, as Intent.createChooser does.
		Intent mail = shadowOf(screen).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("older.3gp : " + Uri.fromFile(new File(cloud, "older.3gp"))));
		assertFalse(text, text.contains("newer.mp4"));
		// Proves the earlier tap on newer.mp4 downloaded nothing.
		assertFalse(new File(ImportVideoActivity.OUT_PATH, "newer.mp4").exists());
	}

	@Test
	public void shareUploadsTheClipToDropboxUnderItsName() throws Exception {
		File clip = tmp.newFile("source.mp4");
		Files.write(clip.toPath(), "my own clip".getBytes());
		LaunchActivity.setSelectedVideo(new VideoData("Cover drive", 0, null, Uri.fromFile(clip), false, false, null));
		VideoSharingActivity screen = Robolectric.buildActivity(VideoSharingActivity.class).setup().get();

		screen.dropboxClicked(null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The upload is named after the selected video, with the source's .mp4 extension.
		final File uploaded = new File(cloud, "Cover drive.mp4");
		// 11 is the byte length of "my own clip", so the wait ends only once the whole upload is
		// written.
		waitUntil(() -> uploaded.length() == 11);
		assertArrayEquals("my own clip".getBytes(), Files.readAllBytes(uploaded.toPath()));
	}

	/** Background tasks run on their own threads; their UI steps need the main looper. */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 3000 rounds of 10 ms, about 30 s, each idling the main looper so posted UI steps
		// run.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
