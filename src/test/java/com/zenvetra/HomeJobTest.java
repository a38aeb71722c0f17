/*
 * Robolectric tests for the home screen after start: seeding of the reference clips, the order of
 * the folder sections, list and grid switching, sorting, and the start-up clean-up of old shared
 * files. It also provides section and importClip, which FolderJobTest uses. importClip adds a real
 * video file through the section adapter, much as the gallery import does, and idles the main
 * looper so the posted UI update has run before it returns.
 */
package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.privotra.cricket.AppHost;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.FakeVideoData;
import com.zenvetra.model.FolderSection;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.PdfUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The section view on the home screen whose label reads label. */
	public static View section(LaunchActivity home, String label) {
		// Scans the children of folder_section_view and matches on the folder_lbl text, which is
		// the header text, such as "Front Foot Shots" for the Front Foot folder. If no section
		// matches, an AssertionError carrying the label is thrown.
		ViewGroup sections = home.findViewById(R.id.folder_section_view);
		for (int i = 0; i < sections.getChildCount(); i++) {
			View v = sections.getChildAt(i);
			if (((TextView) v.findViewById(R.id.folder_lbl)).getText().toString().equals(label)) return v;
		}
		throw new AssertionError(label);
	}

	static VideoData importClip(LaunchActivity home, TemporaryFolder tmp, String name) throws Exception {
		// newFile has already created an empty file, so the copy needs REPLACE_EXISTING. Without
		// it, Files.copy would fail because the target exists. Every clip gets the bytes of the
		// bundled res/raw cut.mp4.
		File src = tmp.newFile(name + ".mp4");
		Files.copy(Paths.get("src/main/res/raw/cut.mp4"), src.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		home.showProgressing(); // as the gallery import does before adding
		VideoData clip = LaunchActivity.getSectionAdapter().insertNewVideo(home, false, src.getPath(), name, false, -1);
		// The insert posts work to the main looper. Idling lets the clip appear in the sections
		// before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return clip;
	}

	@Test
	public void startSeedsTheReferenceClipsAndShowsEveryFolderSection() {
		LaunchActivity home = AppHost.launch().get();

		// ReferenceShots.txt files each res/raw clip under its category, copied into the app's folder.
		VideoDbAdapter db = DbUtility.openRefVideoDb();
		// The do/while reads a row before calling moveToNext, so the cursor must come back
		// positioned on its first row. Each seeded file must have the same byte length as its
		// res/raw source.
		Cursor c = db.getVideoByFolder("Front Foot");
		HashSet<String> names = new HashSet<>();
		do {
			names.add(c.getString(VideoDbAdapter.IDX_NAME));
			File file = new File(c.getString(VideoDbAdapter.IDX_PATH));
			assertEquals(new File("src/main/res/raw/" + file.getName()).length(), file.length());
		} while (c.moveToNext());
		db.close();
		assertEquals(new HashSet<>(Arrays.asList("Cover Drive", "Straight Drive")), names);

		ArrayList<String> sections = new ArrayList<>();
		for (FolderSection s : LaunchActivity.getSections()) sections.add(s.name);
		// The order matters: Learn Mode and the user folders come first, followed by the reference
		// folders.
		assertEquals(Arrays.asList("Learn Mode", "My Videos", "Favourite Videos", "Front Foot", "Back Foot"), sections);
		assertEquals("Cover Drive", LaunchActivity.getSectionAdapter().getItem("Learn Mode").list.get(0).getName());

		// The reference folder shows its header from Properties, its two clips and the download-more tile.
		ListAdapter grid = ((GridView) section(home, "Front Foot Shots").findViewById(R.id.grid_view)).getAdapter();
		// Three items are two reference clips plus the download-more tile, which sits last.
		assertEquals(3, grid.getCount());
		assertTrue(grid.getItem(2) instanceof FakeVideoData);
		assertEquals(View.VISIBLE, section(home, "Back Foot Shots").getVisibility());
	}

	@Test
	public void listGridSwitchAndSortByNameThenDate() throws Exception {
		LaunchActivity home = AppHost.launch().get();
		importClip(home, tmp, "Zulu");
		// Alpha gets a created date in 2020, so it is the older clip even though it was imported
		// second.
		importClip(home, tmp, "Alpha").setCreatedDateStr("2020-01-01 10:00:00");

		ViewSwitcher switcher = section(home, "My Videos").findViewById(R.id.view_switcher);
		home.findViewById(R.id.listview_btn).performClick();
		assertFalse(LaunchActivity.getSectionAdapter().isInGridView());
		assertTrue(switcher.getCurrentView() instanceof ListView);
		home.findViewById(R.id.gridview_btn).performClick();
		assertTrue(switcher.getCurrentView() instanceof GridView);

		// The button names the next sort: by name first, then by date, newest first.
		View myVideos = section(home, "My Videos");
		Button sort = myVideos.findViewById(R.id.sort_btn);
		ListAdapter grid = ((GridView) myVideos.findViewById(R.id.grid_view)).getAdapter();
		// The first press sorts by name, putting Alpha before Zulu. The second press sorts by date
		// with the newest first, so Zulu (imported just now) comes before Alpha (2020).
		sort.performClick();
		assertEquals("Alpha", ((VideoData) grid.getItem(0)).getName());
		sort.performClick();
		assertEquals("Zulu", ((VideoData) grid.getItem(0)).getName());
		assertEquals("Alpha", ((VideoData) grid.getItem(1)).getName());
	}

	@Test
	public void startDeletesSharedCopiesOlderThanTwoWeeksOnly() throws Exception {
		File shared = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
		File pdfs = new File(PdfUtility.PDF_DIR);
		shared.mkdirs();
		pdfs.mkdirs();
		// The L makes day a long of 86,400,000, so 15 * day is worked out as a long as well.
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
		File young = new File(shared, "shared_image.jpg"), old = new File(shared, "old_share.mp4"), oldPdf = new File(pdfs, "Old Report.pdf");
		for (File f : new File[] {young, old, oldPdf}) Files.write(f.toPath(), new byte[] {1});
		// One day old is within two weeks and stays. Fifteen days is past the limit in both
		// folders, so those files go.
		young.setLastModified(now - day);
		old.setLastModified(now - 15 * day);
		oldPdf.setLastModified(now - 15 * day);

		AppHost.launch();
		// The clean-up runs on its own thread: the shared folder first, then the PDF copies.
		for (int i = 0; i < 100 && oldPdf.exists(); i++) Thread.sleep(50);
		assertFalse(oldPdf.exists());
		assertFalse(old.exists());
		assertTrue(young.exists());
	}
}
