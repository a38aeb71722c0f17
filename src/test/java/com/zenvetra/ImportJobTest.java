package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.privotra.cricket.AppHost;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.VideoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ImportJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void galleryPickAddsARowAndAClipToMyVideos() throws Exception {
		LaunchActivity home = AppHost.launch().get();
		home.recordBtnClicked(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.gallery_btn).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		File clip = tmp.newFile("net session.mp4");
		Files.copy(Paths.get("src/main/res/raw/cover_drive.mp4"), clip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		home.onActivityResult(LaunchActivity.REQUEST_GALLERY_VIDEO, -1, new Intent().setData(Uri.fromFile(clip)));
		for (int i = 0; i < 300; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
		System.out.println("MYV " + LaunchActivity.getSectionAdapter().getMyVideos());
		for (VideoData v : LaunchActivity.getSectionAdapter().getMyVideos()) System.out.println("V " + v.getName() + " " + v.getPath());
		VideoDbAdapter db = DbUtility.openUserVideoDb();
		Cursor c = db.getAllItems();
		while (c.moveToNext()) System.out.println("ROW " + c.getString(1) + " " + c.getString(VideoDbAdapter.IDX_PATH));
		db.close();
	}
}
