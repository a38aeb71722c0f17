package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.privotra.cricket.AppHost;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.VideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomiseJobTest {

	private static int hidden(String clip) {
		VideoDbAdapter db = DbUtility.openRefVideoDb();
		Cursor c = db.getVideoByName(clip);
		int h = c.getInt(VideoDbAdapter.IDX_HIDDEN);
		db.close();
		return h;
	}

	private static void tapFirst(GridView grid) {
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
	}

	private static String name(GridView grid, int p) {
		return ((VideoData) grid.getAdapter().getItem(p)).getName();
	}

	@Test
	public void customiseHidesAReferenceClipUntilItIsShownAgain() {
		LaunchActivity home = AppHost.launch().get();
		View front = HomeJobTest.section(home, "Front Foot Shots");
		Button customise = front.findViewById(R.id.sort_btn);
		GridView grid = front.findViewById(R.id.grid_view);
		String first = name(grid, 0);
		String label = customise.getText().toString();

		// Customise, tap the first clip, finish: the clip is hidden in the DB and off the grid.
		customise.performClick();
		assertNotEquals(label, customise.getText().toString());
		tapFirst(grid);
		assertEquals(0, hidden(first));
		customise.performClick();
		assertEquals(label, customise.getText().toString());
		assertEquals(2, grid.getAdapter().getCount());
		assertNotEquals(first, name(grid, 0));

		// It stays hidden when the folders load again from the DB, and customising shows it again.
		home.reloadFolders();
		front = HomeJobTest.section(home, "Front Foot Shots");
		grid = front.findViewById(R.id.grid_view);
		customise = front.findViewById(R.id.sort_btn);
		assertEquals(2, grid.getAdapter().getCount());
		customise.performClick();
		assertEquals(3, grid.getAdapter().getCount());
		tapFirst(grid);
		assertEquals(-1, hidden(first));
		customise.performClick();
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(first, name(grid, 0));
	}
}
