package com.zenvetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetra.model.ImportVideoAdapter2;
import com.zenvetra.sugarsync.NetworkFile;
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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SugarSyncTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SugarSyncServer server;

	@Before
	public void startServer() throws Exception {
		server = new SugarSyncServer(0, tmp.newFolder("briefcase"), "coach@example.com", "secret");
		System.setProperty(SugarSyncService.SERVER_SETTING, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(SugarSyncService.SERVER_SETTING);
	}

	@Test
	public void signInStoresTheTokenOnlyForTheRightPasswordAndLogoutClearsIt() throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SugarSyncService service = new SugarSyncService(screen);

		EditText password = signIn(screen, "wrong");
		assertEquals(screen.getString(R.string.error_incorrect_password), password.getError().toString());
		assertNull(service.loadRefreshToken(screen));

		signIn(screen, "secret");
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertNotNull(service.accessToken(service.loadRefreshToken(screen)));

		service.clearRefreshToken(screen);
		assertNull(service.loadRefreshToken(screen));
	}

	/** The calls of ImportVideoActivity's uploadSugarsync, loadSugarsyncData, download task and share links. */
	@Test
	public void uploadedClipIsListedDownloadedIntoTheAppFolderAndShared() throws Exception {
		byte[] clip = new byte[300000];
		clip[1234] = 7;
		File local = tmp.newFile("local.mp4");
		Files.write(local.toPath(), clip);
		SugarSyncService service = new SugarSyncService(RuntimeEnvironment.getApplication());
		String accessToken = service.accessToken(service.login("coach@example.com", "secret"));

		String briefcase = service.getMagicBriefcaseFolder(accessToken);
		String fileUrl = service.createFile(briefcase, "Cover drive.mp4", accessToken, false);
		assertEquals("", service.uploadFile(fileUrl + "/data", local.getPath(), accessToken));

		ArrayList<NetworkFile> files = service.contentsOfFolder(service.getMagicFolderLink(briefcase, accessToken),
				accessToken);
		assertEquals(1, files.size());
		NetworkFile file = files.get(0);
		TextView details = new TextView(RuntimeEnvironment.getApplication());
		new ImportVideoAdapter2(RuntimeEnvironment.getApplication(), 0, files).formatSugarsyncDetails(details, file, false);
		assertTrue(details.getText().toString().endsWith(" - " + String.format("%.2f", 300000 / 1048576.0)));

		File outPath = new File(Environment.getExternalStorageDirectory(), "CricketCoach");
		outPath.mkdirs();
		service.downloadFile(file, accessToken);
		assertArrayEquals(clip, Files.readAllBytes(new File(outPath, "Cover drive.mp4").toPath()));

		try (InputStream in = new URL(service.makeFilePublic(file, accessToken)).openStream()) {
			assertArrayEquals(clip, in.readAllBytes());
		}
		assertEquals("", service.makeFilePublic(file, "expired"));
	}

	private static EditText signIn(LoginActivity screen, String password) throws InterruptedException {
		((EditText) screen.findViewById(R.id.email)).setText("coach@example.com");
		EditText passwordView = (EditText) screen.findViewById(R.id.password);
		passwordView.setText(password);
		screen.findViewById(R.id.sign_in_button).performClick();
		View status = screen.findViewById(R.id.login_status);
		for (int i = 0; i < 500 && status.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return passwordView;
	}
}
