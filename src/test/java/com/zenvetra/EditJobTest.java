/*
 * Tests the edit dialog opened from a clip's arrow in My Videos. Before each test the app launches
 * and a copy of the raw mp4 is inserted as "Net session". edit() taps the arrow in a freshly built
 * cell for that exact clip object and returns the dialog that opens. Results are checked through
 * rows(), a name-to-path map of the user video DB, together with files on disk and the My Videos
 * list. For slow motion, retrim and split, tracks() registers a video and an audio track. Each
 * made clip's size must equal the 1300 bytes tracks() returns.
 */
package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.privotra.cricket.AppHost;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.VideoData;
import com.zenvetra.model.VideoListAdapter;
import com.zenvetra.utils.VideoProcessingUtils;
import com.zenvetra.view.RenameDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Edit a clip from its arrow in My Videos. Robolectric's MediaExtractor hands out the registered track bytes
 * with no sample times and its MediaMuxer writes each sample's size in bytes to the file, so a made clip is
 * checked by its row and its size, not by its timing.
 */
@RunWith(RobolectricTestRunner.class)
public class EditJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private LaunchActivity home;
	private VideoData clip;

	@Before
	public void importClip() throws Exception {
		home = AppHost.launch().get();
		clip = add("Net session");
	}

	private VideoData add(String name) throws Exception {
		home.showProgressing();
		VideoData video = LaunchActivity.getSectionAdapter().insertNewVideo(home, false,
				ClipFiles.copy(tmp.newFile()).getPath(), name, false, -1);
		// Idles so the insert's posted UI work has run before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
		return video;
	}

	/** Taps the clip's arrow in My Videos, as a user opens the edit dialog. */
	static Dialog edit(LaunchActivity home, VideoData clip) {
		FolderSectionAdapter sections = LaunchActivity.getSectionAdapter();
		// The grid adapter for the My Videos section.
		VideoListAdapter grid = sections.getGridAdapter(sections.findVideoFolder(FolderSectionAdapter.SECTION_MY_VIDEOS));
		for (int p = 0; p < grid.getCount(); p++)
			if (grid.getItem(p) == clip)
				grid.getView(p, null, new GridView(home)).findViewById(R.id.grid_blue_arrow_listener).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Name -> path of every row in the user video DB. */
	private static Map<String, String> rows() {
		Map<String, String> rows = new HashMap<>();
		VideoDbAdapter db = DbUtility.openUserVideoDb();
		Cursor c = db.getAllItems();
		// The cursor starts before the first row; a repeated name would keep only the last row's
		// path.
		while (c.moveToNext())
			rows.put(c.getString(VideoDbAdapter.IDX_NAME), c.getString(VideoDbAdapter.IDX_PATH));
		c.close();
		db.close();
		return rows;
	}

	/** Gives the clip's file a video and an audio track; returns the bytes of both, all a copy's muxer writes. */
	private long tracks() {
		DataSource source = DataSource.toDataSource(clip.getPath());
		ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 64, 36), new byte[1000]);
		ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[300]);
		// Reports a 4000 ms duration, matching the duration metadata ClipFiles registers.
		ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		// 1000 video bytes plus 300 audio bytes.
		return 1300;
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s, idling the main looper each time.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void renameMovesTheClipFileThumbnailAndRowToTheNewName() throws Exception {
		// Captured before renaming, since afterwards clip.getThumbDir() is expected to give the
		// new thumbnail folder.
		String oldPath = clip.getPath(), oldThumb = clip.getThumbDir();
		long size = new File(oldPath).length();
		edit(home, clip).findViewById(R.id.gallery_btn).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		// The dialog opens prefilled with the current name.
		assertEquals("Net session", ((EditText) rename.findViewById(R.id.new_name)).getText().toString());
		((EditText) rename.findViewById(R.id.new_name)).setText("Cover drive nets");
		rename.findViewById(R.id.rename_dialog_ok_btn).performClick();

		assertEquals(RenameDialog.RENAME_SUCCESSFUL_ALERT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Same folder, new name, with .mp4 appended.
		String newPath = new File(new File(oldPath).getParent(), "Cover drive nets.mp4").getPath();
		assertEquals(newPath, rows().get("Cover drive nets"));
		assertFalse(rows().containsKey("Net session"));
		// The file keeps its size, so it was moved rather than written again.
		assertEquals(size, new File(newPath).length());
		assertFalse(new File(oldPath).exists());
		assertFalse(new File(oldThumb).exists());
		assertTrue(new File(clip.getThumbDir()).exists());
		assertEquals("Cover drive nets", LaunchActivity.getSectionAdapter().getMyVideos().get(0).getName());
	}

	@Test
	public void renameOfAOneLetterNameChangesOnlyTheFileNames() throws Exception {
		VideoData s = add("s");
		edit(home, s).findViewById(R.id.gallery_btn).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.new_name)).setText("Hook shot");
		rename.findViewById(R.id.rename_dialog_ok_btn).performClick();

		// "s" is in the folders above too ("files", "Videos"); they keep their names.
		assertEquals(VideoProcessingUtils.getVideoDir() + "Hook shot.mp4", rows().get("Hook shot"));
		assertTrue(new File(rows().get("Hook shot")).exists());
		assertTrue(new File(s.getThumbDir()).exists());
	}

	@Test
	public void renameKeepsTheDialogOpenForAnEmptyOrTakenName() throws Exception {
		add("Pull shot");
		edit(home, clip).findViewById(R.id.gallery_btn).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		TextView alert = rename.findViewById(R.id.rename_alert);
		EditText name = rename.findViewById(R.id.new_name);

		name.setText("");
		rename.findViewById(R.id.rename_dialog_ok_btn).performClick();
		// An empty name sets the alert text and keeps the dialog open.
		assertEquals(RenameDialog.EMPTY_TEXT_ALERT, alert.getText().toString());
		name.setText("Pull shot");
		rename.findViewById(R.id.rename_dialog_ok_btn).performClick();
		assertEquals(RenameDialog.DUPLICATE_ALERT, alert.getText().toString());

		assertTrue(rename.isShowing());
		assertEquals(clip.getPath(), rows().get("Net session"));
		// Neither attempt changed the DB: still Net session and Pull shot.
		assertEquals(2, rows().size());
	}

	@Test
	public void deleteAfterYesRemovesTheRowFileAndListEntry() {
		edit(home, clip).findViewById(R.id.delete_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The row is still there while the confirm dialog waits.
		assertTrue(rows().containsKey("Net session"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the removal posted to the main looper updates the My Videos list.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(rows().isEmpty());
		assertFalse(new File(clip.getPath()).exists());
		assertTrue(LaunchActivity.getSectionAdapter().getMyVideos().isEmpty());
	}

	@Test
	public void slowMotionAddsACopyOfTheSamplesAsANewClip() throws Exception {
		long samples = tracks();
		edit(home, clip).findViewById(R.id.slow_motion_btn).performClick();
		// The edit dialog's button opens a second dialog, whose own slow-motion button starts the
		// job.
		ShadowDialog.getLatestDialog().findViewById(R.id.slow_motion_btn).performClick();
		waitUntil(() -> LaunchActivity.getSectionAdapter().getMyVideos().size() == 2);

		String made = rows().get("Net session-Slow");
		// The copy's size equals the registered track bytes.
		assertEquals(samples, new File(made).length());
		assertEquals(VideoProcessingUtils.getVideoDir() + "Net session-Slow.mp4", made);
		// Nothing is left in the temp dir once the clip is saved.
		assertFalse(new File(VideoProcessingUtils.getTempVideoDir() + "Net session-Slow.mp4").exists());
	}

	/**
	 * A strip wider than 315 px keeps its left edge in the first segment, so the range starts at 0: past that,
	 * with no sample times from the extractor, VideoEditor would skip samples forever.
	 */
	@Test
	@Config(qualifiers = "w640dp-h360dp")
	public void retrimSavesTheRangeAsANewClipAndDropsTheOriginal() throws Exception {
		long samples = tracks();
		edit(home, clip).findViewById(R.id.retrim_btn).performClick();
		RetrimActivity retrim = Robolectric.buildActivity(RetrimActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// The screen has finished loading once onRetainNonConfigurationInstance returns something.
		waitUntil(() -> retrim.onRetainNonConfigurationInstance() != null);
		// The strip sets its range when first drawn.
		retrim.findViewById(R.id.retrim_thumbnails).draw(new Canvas(Bitmap.createBitmap(640, 56, Bitmap.Config.ARGB_8888)));
		retrim.saveClicked(null);
		waitUntil(() -> rows().containsKey("Net session-Retrim"));

		assertEquals(samples, new File(rows().get("Net session-Retrim")).length());
		// Retrim replaces the original: its row and its file are both gone.
		assertFalse(rows().containsKey("Net session"));
		assertFalse(new File(clip.getPath()).exists());
	}

	@Test
	public void splitAtTheStartMakesALeftAndARightClipBesideTheOriginal() throws Exception {
		long samples = tracks();
		edit(home, clip).findViewById(R.id.split_btn).performClick();
		SplitVideoActivity split = Robolectric.buildActivity(SplitVideoActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		split.splitClicked(null);
		// Three rows: the original plus the left and right clips.
		waitUntil(() -> rows().size() == 3);

		assertEquals(samples, new File(rows().get("Net session-Left")).length());
		assertEquals(samples, new File(rows().get("Net session-Right")).length());
		// Split keeps the original file.
		assertTrue(new File(clip.getPath()).exists());
		split.finish();
	}
}
