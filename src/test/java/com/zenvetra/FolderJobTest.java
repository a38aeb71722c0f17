/*
 * Robolectric tests that drive the folder screen from the home screen and check the folder table,
 * the user video table and the home screen's section adapter. Each test launches the app with
 * AppHost.launch and reaches FolderActivity_ through the tab spinner, myFolderClicked or a clip's
 * edit dialog. It then acts on the folder list and its dialogs. folderScreen must run only after
 * the home screen has started the folder screen for a result, because it takes that pending start
 * and builds the activity from its intent. The two activities are built separately, so each result
 * intent is handed back to the home screen through onActivityResult by hand.
 */
package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.daldenix.utils.PropertiesLoader;
import com.privotra.cricket.AppHost;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.FolderDbAdapter;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.VideoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FolderJobTest {
	/**
	 * Each test gets a fresh directory for the clip files it imports, and the directory is removed
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs every task queued on the main looper, so posted UI work such as spinner selection
	 * callbacks or dialog dismissals has finished before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts the rows the folder table holds under exactly this name: 1 means the folder exists
	 * once, 0 means it is gone. A new adapter is opened and closed for each call, so the count
	 * reflects what the activities have already written.
	 */
	private static int rows(String folder) {
		FolderDbAdapter db = DbUtility.openFolderDb();
		int n = db.getFolderByName(folder).getCount();
		db.close();
		return n;
	}

	/**
	 * Reads the folder column of the user video row named clip. The cursor is not moved first, so
	 * it must come back already positioned on its first row.
	 */
	private static String folderOf(String clip) {
		VideoDbAdapter db = DbUtility.openUserVideoDb();
		Cursor c = db.getVideoByName(clip);
		String folder = c.getString(VideoDbAdapter.IDX_FOLDER);
		db.close();
		return folder;
	}

	/** Builds the folder screen the home screen asked for with the given request code. */
	private static FolderActivity_ folderScreen(LaunchActivity home, int requestCode) {
		// Takes the oldest pending start-for-result. Checking the request code ties the folder
		// screen to the mode the home screen asked for, either MODE_OPEN_FOLDER or
		// MODE_ADD_TO_FOLDER. setup takes it through create, start and resume, so its list is
		// filled.
		IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		assertEquals(FolderActivity_.class.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(FolderActivity_.class, next.intent).setup().get();
	}

	/**
	 * Matches on the Folder item's name, not on the row's text, and clicks with a freshly made row
	 * view. When no item matches, the AssertionError carries the name that was sought.
	 */
	private static void tapFolder(FolderActivity folders, String name) {
		ListView list = folders.findViewById(R.id.folder_list);
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			if (((FolderActivity.Folder) list.getAdapter().getItem(p)).name.equals(name)) {
				list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
				return;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Fills the latest dialog's text field and presses OK. The dialog is returned so that callers
	 * can tell an accepted name (the dialog closed) from a refused one (it stays showing).
	 */
	private static Dialog typeName(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.draw_text)).setText(name);
		d.findViewById(R.id.draw_text_ok_btn).performClick();
		return d;
	}

	@Test
	public void spinnerBrowsesAndMyFoldersAddsAFolderThatHomeThenOpens() {
		LaunchActivity home = AppHost.launch().get();
		shadowOf(home).getNextStartedActivity(); // the intro screen
		Spinner tabs = home.findViewById(R.id.tab_switcher);
		ArrayAdapter<String> names = (ArrayAdapter<String>) tabs.getAdapter();
		// The tab is picked by its label's position in the adapter. The selection callback is
		// posted, so idle runs it before the check.
		tabs.setSelection(names.getPosition("Back Foot"));
		idle();
		// The adapter's current section is the folder name, while the label shown on the section
		// reads "Back Foot Shots".
		assertEquals("Back Foot", LaunchActivity.getSectionAdapter().getCurrSection());
		assertEquals(View.VISIBLE, HomeJobTest.section(home, "Back Foot Shots").getVisibility());
		assertEquals(View.GONE, HomeJobTest.section(home, "Front Foot Shots").getVisibility());

		// "My Folders" is not a section: choosing it starts the folder screen for a result in open
		// mode.
		tabs.setSelection(names.getPosition("My Folders"));
		idle();
		FolderActivity_ folders = folderScreen(home, FolderActivity.MODE_OPEN_FOLDER);
		folders.findViewById(R.id.add_folder_btn).performClick();
		assertFalse(typeName("Nets").isShowing());
		assertEquals(1, rows("Nets"));

		tapFolder(folders, "Nets");
		// Done finishes the folder screen with the tapped folder in its result intent. Once that
		// result reaches the home screen, Nets becomes the current section and My Videos is
		// hidden.
		folders.findViewById(R.id.done_btn).performClick();
		assertTrue(folders.isFinishing());
		home.onActivityResult(FolderActivity.MODE_OPEN_FOLDER, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
		idle();
		assertEquals("Nets", LaunchActivity.getSectionAdapter().getCurrSection());
		assertEquals(View.VISIBLE, HomeJobTest.section(home, "Nets").getVisibility());
		assertEquals(View.GONE, HomeJobTest.section(home, "My Videos").getVisibility());
	}

	@Test
	public void editModeRenamesAndDeletesAFolderAndItsClipsFollow() throws Exception {
		LaunchActivity home = AppHost.launch().get();
		VideoData clip = HomeJobTest.importClip(home, tmp, "Net session");
		// The folder row is written directly, so the folder exists without going through the add
		// dialog.
		FolderDbAdapter db = DbUtility.openFolderDb();
		db.insertFolder("Nets");
		db.close();
		// addToFolder takes no clip, so the video selected just before is the one moved from My
		// Videos into Nets.
		LaunchActivity.setSelectedVideo(clip);
		FolderActivity.addToFolder(home, "Nets", "My Videos");

		home.myFolderClicked(null);
		FolderActivity_ folders = folderScreen(home, FolderActivity.MODE_OPEN_FOLDER);
		// In edit mode, tapping a folder opens the rename dialog filled with its current name
		// instead of choosing the folder.
		folders.findViewById(R.id.edit_btn).performClick();
		tapFolder(folders, "Nets");
		assertEquals("Nets", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.draw_text)).getText().toString());
		// A rename updates both the folder row and the folder column of every clip filed under it,
		// here "Net session".
		typeName("Indoor Nets");
		assertEquals(0, rows("Nets"));
		assertEquals(1, rows("Indoor Nets"));
		assertEquals("Indoor Nets", folderOf("Net session"));

		ListView list = folders.findViewById(R.id.folder_list);
		// In edit mode, each row carries a delete button. Position 0 is taken as the renamed
		// folder's row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing is deleted until the confirmation's positive button is pressed. After that, the
		// folder's clips fall back to My Videos.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, rows("Indoor Nets"));
		assertEquals("My Videos", folderOf("Net session"));

		folders.onBackPressed();
		// Any change made in edit mode sets NEED_RELOAD in the result, so the home screen knows to
		// rebuild its sections.
		assertTrue(shadowOf(folders).getResultIntent().getBooleanExtra(FolderActivity.NEED_RELOAD, false));
	}

	@Test
	public void editDialogMovesAClipIntoAFolder() throws Exception {
		LaunchActivity home = AppHost.launch().get();
		VideoData clip = HomeJobTest.importClip(home, tmp, "Net session");
		FolderDbAdapter db = DbUtility.openFolderDb();
		db.insertFolder("Nets");
		db.close();

		GridView grid = HomeJobTest.section(home, "My Videos").findViewById(R.id.grid_view);
		// The blue arrow on a grid tile opens the clip's edit dialog, and its folder button starts
		// the folder screen in add-to-folder mode.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_blue_arrow_listener).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.folder_btn).performClick();
		FolderActivity_ folders = folderScreen(home, FolderActivity.MODE_ADD_TO_FOLDER);
		tapFolder(folders, "Nets");
		folders.findViewById(R.id.done_btn).performClick();
		assertTrue(folders.isFinishing());
		// The clip has already moved in the database when Done is pressed, before the home screen
		// sees the result. The result only updates the adapter's in-memory lists.
		assertEquals("Nets", folderOf("Net session"));

		home.onActivityResult(FolderActivity.MODE_ADD_TO_FOLDER, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
		assertEquals("Net session", LaunchActivity.getSectionAdapter().getItem("Nets").list.get(0).getName());
		assertTrue(LaunchActivity.getSectionAdapter().getItem("My Videos").list.isEmpty());
	}

	@Test
	public void leavingEditModeWhileMovingAClipKeepsTheReferenceFolders() throws Exception {
		LaunchActivity home = AppHost.launch().get();
		HomeJobTest.importClip(home, tmp, "Net session");
		GridView grid = HomeJobTest.section(home, "My Videos").findViewById(R.id.grid_view);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_blue_arrow_listener).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.folder_btn).performClick();
		FolderActivity_ folders = folderScreen(home, FolderActivity.MODE_ADD_TO_FOLDER);
		// Edit mode is switched on and then off again. The reference folder "Front Foot" must
		// still be listed and selectable as a target for the clip.
		folders.findViewById(R.id.edit_btn).performClick();
		folders.findViewById(R.id.edit_btn).performClick();
		tapFolder(folders, "Front Foot");
		folders.findViewById(R.id.done_btn).performClick();
		assertEquals("Front Foot", folderOf("Net session"));
	}

	@Test
	public void anUpgradeOfTheFolderTableKeepsOneRowPerFolder() {
		AppHost.launch();
		String ref = PropertiesLoader.getReferenceFolders().get(0).getTitle();
		FolderDbAdapter db = DbUtility.openFolderDb();
		// After an upgrade, the first reference folder from the properties and My Videos each
		// still have exactly one row, not a second copy.
		db.upgrade();
		db.close();
		assertEquals(1, rows(ref));
		assertEquals(1, rows("My Videos"));
	}

	@Test
	public void aDuplicateFolderNameIsRefusedAndTheDialogStaysOpen() {
		LaunchActivity home = AppHost.launch().get();
		home.myFolderClicked(null);
		FolderActivity_ folders = folderScreen(home, FolderActivity.MODE_OPEN_FOLDER);
		folders.findViewById(R.id.add_folder_btn).performClick();
		typeName("Nets");
		// Adding the same name a second time is refused: the dialog stays open, the table keeps
		// one row, and an alert explains why.
		folders.findViewById(R.id.add_folder_btn).performClick();
		Dialog again = typeName("Nets");
		assertTrue(again.isShowing());
		assertEquals(1, rows("Nets"));
		assertEquals("Folder Name already exists, please enter another name.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
