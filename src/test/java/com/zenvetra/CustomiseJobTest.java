/*
 * Robolectric tests of a home-screen folder section's Customise button. Tapping the button changes
 * its label and enters a mode where tapping a grid cell toggles whether that clip is hidden.
 * Tapping it again restores the label and rebuilds the grid without hidden clips. Each test checks
 * the grid adapter's count and order, and also the hidden column read straight from the reference
 * or user video database. reloadFolders rebuilds the sections from the databases, which is how
 * persistence across a restart is checked.
 */
package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.privotra.cricket.AppHost;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.VideoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomiseJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads the hidden column for a reference clip. getInt is called on the cursor without moving
	 * it, so getVideoByName must hand back a cursor already on its row.
	 */
	private static int hidden(String clip) {
		VideoDbAdapter db = DbUtility.openRefVideoDb();
		Cursor c = db.getVideoByName(clip);
		int h = c.getInt(VideoDbAdapter.IDX_HIDDEN);
		db.close();
		return h;
	}

	/**
	 * Idles the main looper first so queued UI work, such as laying out the cells, has run before
	 * getChildAt(0) is read. Position and id are both 0.
	 */
	private static void tapFirst(GridView grid) {
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
	}

	/**
	 * Reads the name from the adapter's VideoData rather than from the drawn view, so it works in
	 * customise mode and before layout.
	 */
	private static String name(GridView grid, int p) {
		return ((VideoData) grid.getAdapter().getItem(p)).getName();
	}

	/** The title the grid draws in its p-th cell. */
	private static String drawn(GridView grid, int p) {
		// Idles first so the cell views reflect the adapter's latest data before the title is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) grid.getChildAt(p).findViewById(R.id.video_title)).getText().toString();
	}

	@Test
	public void customiseHidesAReferenceClipUntilItIsShownAgain() {
		LaunchActivity home = AppHost.launch().get();
		View front = HomeJobTest.section(home, "Front Foot Shots");
		Button customise = front.findViewById(R.id.sort_btn);
		GridView grid = front.findViewById(R.id.grid_view);
		// Taken before customising, so the later assertions can tell the hidden clip and the
		// changed label apart.
		String first = name(grid, 0);
		String label = customise.getText().toString();

		// Customise, tap the first clip, finish: the clip is hidden in the DB and off the grid.
		customise.performClick();
		assertNotEquals(label, customise.getText().toString());
		tapFirst(grid);
		// The test expects 0 in the reference DB's hidden column once the first clip is tapped in
		// customise mode.
		assertEquals(0, hidden(first));
		customise.performClick();
		assertEquals(label, customise.getText().toString());
		// Three cells at launch (two clips and the Download More tile, as the next test shows)
		// drop to two once the first clip is hidden.
		assertEquals(2, grid.getAdapter().getCount());
		assertNotEquals(first, name(grid, 0));

		// It stays hidden when the folders load again from the DB, and customising shows it again.
		home.reloadFolders();
		// The old section views are looked up again after the reload rather than reused.
		front = HomeJobTest.section(home, "Front Foot Shots");
		grid = front.findViewById(R.id.grid_view);
		customise = front.findViewById(R.id.sort_btn);
		assertEquals(2, grid.getAdapter().getCount());
		customise.performClick();
		// Customise mode lists hidden clips too, so the third cell comes back and the hidden clip
		// can be tapped.
		assertEquals(3, grid.getAdapter().getCount());
		tapFirst(grid);
		// Showing the clip again sets the column to -1.
		assertEquals(-1, hidden(first));
		customise.performClick();
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(first, name(grid, 0));
	}

	@Test
	public void afterHidingAClipEachCellDrawsTheClipItOpens() {
		LaunchActivity home = AppHost.launch().get();
		View front = HomeJobTest.section(home, "Front Foot Shots");
		Button customise = front.findViewById(R.id.sort_btn);
		GridView grid = front.findViewById(R.id.grid_view);
		String second = name(grid, 1);

		customise.performClick();
		tapFirst(grid);
		customise.performClick();
		// After hiding the first clip, cell 0 must both draw the second clip's title and open it
		// when tapped, at full alpha.
		assertEquals(second, drawn(grid, 0));
		assertEquals(1f, grid.getChildAt(0).getAlpha(), 0f);
		assertEquals("Download More Video", drawn(grid, 1));
		tapFirst(grid);
		assertEquals(second, LaunchActivity.getSelectedVideo().getName());
	}

	@Test
	public void aUserClipHiddenInAReferenceFolderStaysHiddenAfterARestart() throws Exception {
		LaunchActivity home = AppHost.launch().get();
		LaunchActivity.setSelectedVideo(HomeJobTest.importClip(home, tmp, "Net session"));
		FolderActivity.addToFolder(home, "Front Foot", "My Videos");
		home.reloadFolders();
		View front = HomeJobTest.section(home, "Front Foot Shots");
		GridView grid = front.findViewById(R.id.grid_view);
		// Three clips plus the Download More tile once the imported user clip is added to Front
		// Foot.
		assertEquals(4, grid.getAdapter().getCount());

		front.findViewById(R.id.sort_btn).performClick();
		int p = 0;
		while (!name(grid, p).equals("Net session")) p++;
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(p), p, p);
		front.findViewById(R.id.sort_btn).performClick();
		assertEquals(3, grid.getAdapter().getCount());

		// The folders load again from the DBs, as at the next start: the clip is still hidden.
		home.reloadFolders();
		grid = HomeJobTest.section(home, "Front Foot Shots").findViewById(R.id.grid_view);
		assertEquals(3, grid.getAdapter().getCount());
		VideoDbAdapter db = DbUtility.openUserVideoDb();
		// For a user clip the stored hidden value equals the grid position it had when hidden, so
		// p is what is read back from the user DB.
		assertEquals(p, db.getVideoByName("Net session").getInt(VideoDbAdapter.IDX_HIDDEN));
		db.close();
	}
}
