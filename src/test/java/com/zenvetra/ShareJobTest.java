/*
 * Tests of the clip-sharing screen's items. The share helper puts the clip in LaunchActivity's
 * static selected-video slot and then builds the screen with no intent. The tests cover mailing a
 * copy named after the clip, warnings when the file is missing, and copying into DCIM. They also
 * cover the YouTube confirm and login dialogs and an unlink that clears the Dropbox token, the
 * SugarSync refresh token and the Facebook session. Clips live in a temporary folder that is made
 * fresh for each test.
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
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.Session;
import com.privotra.cricket.AppHost;
import com.zenvetra.model.VideoData;
import com.zenvetra.sugarsync.SugarSyncService;
import com.zenvetra.sugarsync.server.SugarSyncServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Share a clip: the share screen's e-mail, gallery, YouTube and unlink items (Dropbox/SugarSync uploads: DropboxTest, SugarSyncTest). */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The clip is stored statically before the build, because the screen is built without an
	 * intent and finds its clip only there.
	 */
	private VideoSharingActivity share(File file) {
		LaunchActivity.setSelectedVideo(new VideoData("Net session", 4000, null, Uri.fromFile(file), false, false, null));
		return Robolectric.buildActivity(VideoSharingActivity.class).setup().get();
	}

	/**
	 * The main looper is idled after the positive button so that work posted by the answer runs
	 * before the next assertion.
	 */
	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void emailFromTheEditDialogAttachesACopyOfTheClip() throws Exception {
		LaunchActivity home = AppHost.launch().get();
		home.showProgressing();
		VideoData clip = LaunchActivity.getSectionAdapter().insertNewVideo(home, false,
				ClipFiles.copy(tmp.newFile()).getPath(), "Net session", false, -1);
		// The looper is idled so the inserted clip shows up on the home screen before it is
		// edited.
		shadowOf(Looper.getMainLooper()).idle();
		// The camera button in the edit dialog starts the share screen, which is built from that
		// started intent.
		EditJobTest.edit(home, clip).findViewById(R.id.camera_btn).performClick();
		VideoSharingActivity share = Robolectric.buildActivity(VideoSharingActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		share.findViewById(R.id.email).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(share).getNextStartedActivityForResult();
		// The chooser is started for a result with request code 5.
		assertEquals(5, chooser.requestCode);
		Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The attachment is named after the clip title plus .mp4, not after the temporary file.
		// The next line checks that its bytes match the clip.
		assertEquals("Net session.mp4", attached.getName());
		assertArrayEquals(Files.readAllBytes(new File(clip.getPath()).toPath()), Files.readAllBytes(attached.toPath()));
	}

	@Test
	public void emailOfAMissingClipOnlyWarns() {
		// This file is never created, so the clip's URI points at nothing.
		VideoSharingActivity share = share(new File(tmp.getRoot(), "gone.mp4"));
		share.findViewById(R.id.email).performClick();
		assertEquals("Attachment Error", ShadowToast.getTextOfLatestToast());
		// Only the toast appears, and no mail activity is started.
		assertNull(shadowOf(share).getNextStartedActivity());
	}

	@Test
	public void facebookShareOfAMissingClipSaysTheUploadFailed() {
		VideoSharingActivity share = share(new File(tmp.getRoot(), "gone.mp4"));
		share.findViewById(R.id.facebook).performClick();
		// The looper is idled so the failure alert posted by the upload can show.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Uploading video failed",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void copyToGalleryWritesTheClipIntoDcim() throws Exception {
		File clip = ClipFiles.copy(tmp.newFile());
		File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
		// DCIM is created first so the copy has a place to go.
		dcim.mkdirs();
		VideoSharingActivity share = share(clip);
		share.findViewById(R.id.gallery).performClick();
		// The result toast arrives some time after the click, so the loop sleeps and idles up to
		// 500 times at 10 ms each, about five seconds, until a toast appears.
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Copied Successfully", ShadowToast.getTextOfLatestToast());
		File[] copies = dcim.listFiles();
		assertEquals(1, copies.length);
		// The copy is named with the app name followed by digits and .mp4.
		assertTrue(copies[0].getName().matches(share.getString(R.string.app_name) + "\\d+\\.mp4"));
		assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(copies[0].toPath()));
	}

	@Test
	public void youtubeAsksToConfirmThenKeepsTheLoginOpenUntilBothFieldsAreFilled() throws Exception {
		VideoSharingActivity share = share(ClipFiles.copy(tmp.newFile()));
		share.findViewById(R.id.youtube).performClick();
		yes();
		// After the confirmation, the latest dialog is the login form.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.email)).setText("coach@example.com");
		// With only the e-mail field filled, OK must leave the dialog open.
		login.findViewById(R.id.login_dialog_ok_btn).performClick();
		assertTrue(login.isShowing());
		login.findViewById(R.id.login_dialog_cancel_btn).performClick();
		assertFalse(login.isShowing());
	}

	@Test
	public void unlinkAfterYesSignsOutOfDropboxSugarSyncAndFacebook() throws Exception {
		// Port 0 lets the local server take any free port. Its files go to a temporary folder, and
		// it accepts the given account.
		SugarSyncServer server = new SugarSyncServer(0, tmp.newFolder(), "coach@example.com", "secret");
		// The system property points SugarSyncService at the local server. The finally block
		// clears it.
		System.setProperty(SugarSyncService.SERVER_SETTING, server.url());
		try {
			VideoSharingActivity share = share(ClipFiles.copy(tmp.newFile()));
			// A stored Dropbox token is seeded so the unlink has one to remove.
			share.getSharedPreferences(AbstractDropboxActivity.ACCOUNT_PREFS_NAME, 0).edit()
					.putString(AbstractDropboxActivity.ACCESS_TOKEN_NAME, "dropbox-token").commit();
			// A real login against the local server stores a refresh token, which the unlink
			// should clear.
			assertFalse(new SugarSyncService(share).login("coach@example.com", "secret").isEmpty());
			share.findViewById(R.id.facebook).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The Facebook click opens a session, so the unlink has one to close.
			assertTrue(Session.getActiveSession().isOpened());

			share.findViewById(R.id.unlink_btn).performClick();
			yes();
			assertNull(share.getSharedPreferences(AbstractDropboxActivity.ACCOUNT_PREFS_NAME, 0)
					.getString(AbstractDropboxActivity.ACCESS_TOKEN_NAME, null));
			assertNull(new SugarSyncService(share).loadRefreshToken(share));
			assertFalse(Session.getActiveSession().isOpened());
		} finally {
			// The property is cleared and the server stopped even when an assertion fails, so
			// later tests do not reach this server.
			System.clearProperty(SugarSyncService.SERVER_SETTING);
			server.stop();
		}
	}
}
