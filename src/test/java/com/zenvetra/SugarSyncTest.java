/*
 * Drives the app's SugarSync import, e-mailed-link and upload screens through Robolectric against
 * a SugarSyncServer serving each test's own temporary briefcase folder. Setup starts that server,
 * hands its URL to SugarSyncService through a system property and copies the raw cover_drive clip
 * into the briefcase, so every test starts with one file on the account. Teardown stops the server
 * and clears the property. The helpers open screens, sign in through the login dialog, click and
 * then drain the main looper, and poll with waitUntil. Polling is needed because network work
 * finishes on other threads, and Robolectric only runs main-thread tasks when the looper is idled.
 */
package com.zenvetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privotra.cricket.AppHost;
import com.zenvetra.model.VideoData;
import com.zenvetra.sugarsync.SugarSyncService;
import com.zenvetra.sugarsync.server.SugarSyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Import, e-mailed links and upload through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SugarSyncTest {
	/**
	 * JUnit makes a fresh temporary folder before each test and deletes it afterwards, so
	 * briefcase files and local clip copies never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Reassigned by uploadWithALoginTheServerNoLongerKnowsReportsTheFailure, so stopServer stops
	 * whichever server is current at teardown.
	 */
	private SugarSyncServer server;
	/**
	 * Folder the server exposes as the account's files: tests seed files into it and read uploaded
	 * files back from it.
	 */
	private File briefcase;
	/**
	 * Bytes of the raw cover_drive resource, used as the seeded file and as the expected content
	 * of every download and upload.
	 */
	private byte[] clip;

	@Before
	public void startServer() throws Exception {
		briefcase = tmp.newFolder("briefcase");
		// The port passed is 0 and the address is read back through url(), so no test hard-codes a
		// port; the property must be set before any screen builds its SugarSyncService.
		server = new SugarSyncServer(0, briefcase, "coach@example.com", "secret");
		System.setProperty(SugarSyncService.SERVER_SETTING, server.url());
		// try-with-resources closes the raw resource stream once it has been read in full.
		try (InputStream in = RuntimeEnvironment.getApplication().getResources()
				.openRawResource(com.privotra.cricket.R.raw.cover_drive)) {
			clip = in.readAllBytes();
		}
		// Seeds the account with the clip that every listing, download and e-mailed link below
		// expects to find.
		Files.write(new File(briefcase, "Cover drive.mp4").toPath(), clip);
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing the property keeps a later test from reaching this stopped server's address.
		System.clearProperty(SugarSyncService.SERVER_SETTING);
	}

	@Test
	public void importScreenSignsInListsTheClipsAndDownloadsOneIntoMyVideos() throws Exception {
		// A second file whose name does not end in .mp4; listed() still waits for exactly one row,
		// so the screen has to leave this file out.
		Files.write(new File(briefcase, "notes.txt").toPath(), clip);
		// MainActivity is set up while the package's signature array is empty, so anything it
		// reads from the signatures sees zero entries.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).signatures = new android.content.pm.Signature[0];
		Robolectric.buildActivity(com.privotra.cricket.MainActivity.class).setup();
		ImportVideoActivity screen = openImportScreen();

		// No login is stored, so the import screen shows a login dialog; the same dialog object is
		// reused for the second attempt after the wrong password.
		Dialog login = ShadowDialog.getLatestDialog();
		signIn(login, "wrong");
		// The wrong-password answer arrives asynchronously, so the test polls until an alert
		// exists before reading its message.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Username or password is wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		signIn(login, "secret");
		// listed() also waits until the latest dialog is no longer showing, which here follows the
		// correct password.
		ListView list = listed(screen);
		assertEquals("Cover drive.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

		// Tapping the row opens an alert, and its neutral button starts the download.
		shadowOf(list).performItemClick(0);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
		// The download lands in OUT_PATH and is then moved into My Videos.
		waitUntil(() -> LaunchActivity.getMyVideoList().size() == 1);
		// The clip is checked in My Videos, both by raw file name and by comparing its bytes with
		// the seeded clip.
		VideoData video = LaunchActivity.getMyVideoList().get(0);
		assertEquals("Cover drive.mp4", video.getRawFileName());
		assertArrayEquals(clip, Files.readAllBytes(new File(video.getPath()).toPath()));
	}

	@Test
	public void aDownloadThatFailsIsReportedAndAddsNoClip() throws Exception {
		AppHost.launch();
		// Logging in directly through SugarSyncService stores the login, so the import screen
		// lists files without the dialog being filled in.
		new SugarSyncService(RuntimeEnvironment.getApplication()).login("coach@example.com", "secret");
		ListView list = listed(openImportScreen());
		// Stopping the server after the list has loaded makes the later download request fail with
		// a connection error.
		server.stop();
		shadowOf(list).performItemClick(0);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
		// getMessage returns a CharSequence, so String.valueOf turns it, or null, into a String
		// before the comparison.
		waitUntil(() -> "Download fail due to connection problem".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// A failed download must leave no file in OUT_PATH and no entry in My Videos.
		assertFalse(new File(ImportVideoActivity.OUT_PATH, "Cover drive.mp4").exists());
		assertTrue(LaunchActivity.getMyVideoList().isEmpty());
	}

	@Test
	public void importScreenEmailsDownloadLinksOfTheChosenClips() throws Exception {
		new SugarSyncService(RuntimeEnvironment.getApplication()).login("coach@example.com", "secret");
		ImportVideoActivity screen = openImportScreen();
		ListView list = listed(screen);

		// The first share tap is made before any clip is chosen; only after the row is tapped does
		// the second share tap lead to a started activity.
		click(screen.findViewById(R.id.share_btn));
		shadowOf(list).performItemClick(0);
		click(screen.findViewById(R.id.share_btn));
		// Building the links needs calls to the server, so the test polls until an activity start
		// is recorded.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// The started intent is a chooser that carries the e-mail intent in EXTRA_INTENT.
		Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The prefix "Cover drive.mp4 : " is 18 characters long, so +18 lands on the link, which
		// runs to the next whitespace; text "Cover drive.mp4 : L more" yields L.
		String link = text.substring(text.indexOf("Cover drive.mp4 : ") + 18).split("\\s")[0];
		// Opening the link with a plain URL fetches it from the running server, which proves the
		// link itself serves the clip's bytes.
		try (InputStream in = new URL(link).openStream()) {
			assertArrayEquals(clip, in.readAllBytes());
		}
	}

	@Test
	public void shareScreenUploadsTheClipAndUnlinkForgetsTheLogin() throws Exception {
		// No login is stored here, so confirming the upload brings up the login dialog.
		VideoSharingActivity share = openShareScreen();
		signIn(ShadowDialog.getLatestDialog(), "secret");
		// The upload completes off the main thread; success is reported as an alert carrying
		// SUGARSYNC_UPLOAD_SUCCESS.
		waitUntil(() -> ImportVideoActivity.SUGARSYNC_UPLOAD_SUCCESS.equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The briefcase already holds Cover drive.mp4, so the upload is expected under the
		// numbered name Cover drive (1).mp4.
		assertArrayEquals(clip, Files.readAllBytes(new File(briefcase, "Cover drive (1).mp4").toPath()));

		share.unlinkClicked(null);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// After the unlink is confirmed with the positive button, no refresh token remains stored.
		assertNull(new SugarSyncService(share).loadRefreshToken(share));
	}

	@Test
	public void uploadWithALoginTheServerNoLongerKnowsReportsTheFailure() throws Exception {
		SugarSyncService service = new SugarSyncService(RuntimeEnvironment.getApplication());
		service.login("coach@example.com", "secret");
		server.stop();
		// A new server on the same briefcase and account replaces the one that issued the stored
		// login, so the stored token is one the new server does not know.
		server = new SugarSyncServer(0, briefcase, "coach@example.com", "secret");
		// The property must point at the new server, whose address can differ from the old one.
		System.setProperty(SugarSyncService.SERVER_SETTING, server.url());
		// A login is already stored, so the share screen goes straight to uploading, and the
		// rejected token ends in SUGARSYNC_UPLOAD_FAIL.
		openShareScreen();
		waitUntil(() -> ImportVideoActivity.SUGARSYNC_UPLOAD_FAIL.equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void reportShareScreenSignsInAndUploadsThePdfUnderItsOwnName() throws Exception {
		// PDF bytes of a report named Knee, which the uploaded file must match byte for byte.
		byte[] pdf = PdfReportJobTest.report("Knee");
		LaunchActivity home = AppHost.launch().get();
		// The first report's camera button starts ReportSharingActivity; waitFor returns the
		// intent that screen is built from.
		PdfReportJobTest.edit(PdfReportJobTest.reportList(home), 0).findViewById(R.id.camera_btn).performClick();
		ReportSharingActivity share = Robolectric.buildActivity(ReportSharingActivity.class,
				PdfReportJobTest.waitFor(home, ReportSharingActivity.class)).setup().get();
		click(share.findViewById(R.id.sugarsync));
		signIn(ShadowDialog.getLatestDialog(), "secret");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(ImportVideoActivity.SUGARSYNC_UPLOAD_SUCCESS, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The report is stored under its own name plus .pdf, not under the clip name used by the
		// other upload tests.
		assertArrayEquals(pdf, Files.readAllBytes(new File(briefcase, "Knee.pdf").toPath()));
	}

	private static ImportVideoActivity openImportScreen() {
		// The extras carry SUGARSYNC_MODE under the DROPBOX key and DOWNLOADABLE under
		// ABLE_TO_DOWLOAD, so the screen lists the SugarSync account with downloading allowed.
		return Robolectric.buildActivity(ImportVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ImportVideoActivity.class).putExtra(ImportVideoActivity.DROPBOX, ImportVideoActivity.SUGARSYNC_MODE)
				.putExtra(ImportVideoActivity.ABLE_TO_DOWLOAD, ImportVideoActivity.DOWNLOADABLE)).setup().get();
	}

	/** Asks VideoSharingActivity to upload a local copy of the clip to SugarSync and says yes. */
	private VideoSharingActivity openShareScreen() throws Exception {
		// The local copy lives in the temporary folder, so it is deleted with that folder after
		// the test.
		File local = tmp.newFile("Cover drive.mp4");
		Files.write(local.toPath(), clip);
		// VideoSharingActivity is built without extras, so the clip to upload comes from this
		// static selection.
		LaunchActivity.setSelectedVideo(new VideoData("Cover drive", 0, null, Uri.parse(local.getPath()), false, false, null));
		VideoSharingActivity share = Robolectric.buildActivity(VideoSharingActivity.class).setup().get();
		// The positive button of the confirmation alert starts the upload, or the login dialog
		// when no login is stored.
		share.sugarClicked(null);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		return share;
	}

	private static ListView listed(ImportVideoActivity screen) throws InterruptedException {
		// Both conditions are needed: the single row must be loaded and the latest dialog must
		// have closed before the rows are used.
		waitUntil(() -> screen.listView.getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		// populateItems lays out the rows, so getChildAt(0) has a row view to return.
		shadowOf(screen.listView).populateItems();
		return screen.listView;
	}

	private static void signIn(Dialog login, String password) {
		((EditText) login.findViewById(R.id.email)).setText("coach@example.com");
		((EditText) login.findViewById(R.id.password)).setText(password);
		// The sign-in result arrives asynchronously, so callers wait for its effect afterwards.
		click(login.findViewById(R.id.login_dialog_ok_btn));
	}

	private static void click(android.view.View button) {
		button.performClick();
		// Idling the main looper runs whatever the click posted, such as dialogs it shows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 1000 times, 10 ms apart (about 10 s in all), idling the main looper each round
	 * so results posted from other threads are delivered; the final assert fails the test if the
	 * condition never held.
	 */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
