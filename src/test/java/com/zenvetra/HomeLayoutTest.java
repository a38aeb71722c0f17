/*
 * Inflates the home screen layouts outside any activity and checks that each looked-up id is
 * present and is an instance of the class the code casts it to. Both the phone layout and the
 * xlarge layout are covered. find is the single check point: it loads the class by name and uses
 * isInstance, so a subclass also passes.
 */
package com.zenvetra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home screen's layouts hold each view LaunchActivity and FolderSectionAdapter look up, of the
 * class they cast it to. Classes are named as strings: some are not compiled in every build.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLayoutTest {

	/**
	 * The same group class is expected for the tablet folder buttons and for the home screen's
	 * view_switcher.
	 */
	private static final String SEGMENTED_GROUP = "com.daldenix.view.segmentedcontrol.SegmentedGroup";

	/**
	 * The application context is wrapped in a Holo theme, so inflation has a theme to resolve
	 * attributes from.
	 */
	private final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
			RuntimeEnvironment.getApplication(), android.R.style.Theme_Holo_NoActionBar));

	/**
	 * A missing view fails with the expected class name as its message, and a wrong class fails
	 * with the actual class name. If the named class is absent from the build, Class.forName
	 * throws and the test errors.
	 */
	private static View find(View root, int id, String className) throws Exception {
		View v = root.findViewById(id);
		assertNotNull(className, v);
		assertTrue(v.getClass().getName(), Class.forName(className).isInstance(v));
		return v;
	}

	@Test
	public void phoneHomeScreenAndFolderSectionHoldTheLookedUpViews() throws Exception {
		View root = inflater.inflate(R.layout.activity_main, null);
		find(root, R.id.main_activity, "android.view.ViewGroup");
		find(root, R.id.top_bar_1, "android.widget.RelativeLayout");
		find(root, R.id.logo_btn, "com.zenvetra.view.CusImageButton");
		find(root, R.id.app_name, "android.widget.TextView");
		find(root, R.id.setting_btn, "android.view.View");
		find(root, R.id.tab_switcher, "com.zenvetra.view.PhoneTabSwitcher");
		find(root, R.id.listview_btn, "com.daldenix.view.segmentedcontrol.ImageRadioButton");
		find(root, R.id.gridview_btn, "com.daldenix.view.segmentedcontrol.ImageRadioButton");
		find(root, R.id.dual_mode_label, "android.widget.TextView");
		ViewGroup sections = (ViewGroup) find(root, R.id.folder_section_view, "android.widget.LinearLayout");
		TableLayout bottomBar = (TableLayout) find(root, R.id.bottom_bar, "android.widget.TableLayout");
		// Row 0 holds the buttons (the speedometer one among them), row 1 takes the captions.
		ViewGroup buttons = (TableRow) bottomBar.getChildAt(0);
		// indexOfChild returns -1 for anything that is not a direct child, so the speedometer view
		// must sit directly in the first row.
		assertTrue(buttons.indexOfChild(root.findViewById(R.id.speedometer_videoview)) >= 0);
		assertTrue(bottomBar.getChildAt(1) instanceof TableRow);

		// A section as FolderSectionAdapter adds it: the home screen's view_switcher stays the
		// SegmentedGroup, the section's is a ViewSwitcher showing the grid first.
		RelativeLayout section = new RelativeLayout(inflater.getContext());
		View.inflate(inflater.getContext(), R.layout.activity_main_folder_section_layout, section);
		sections.addView(section);
		// Even after the section is added, searching from root still finds the home screen's own
		// view_switcher, not the section's view with the same id.
		find(root, R.id.view_switcher, SEGMENTED_GROUP);
		ViewSwitcher switcher = (ViewSwitcher) find(section, R.id.view_switcher, "android.widget.ViewSwitcher");
		// Child 0 (the grid) is shown first, and child 1 is the list.
		assertTrue(switcher.getCurrentView() instanceof GridView);
		assertTrue(switcher.getChildAt(1) instanceof ListView);
		find(section, R.id.sort_btn, "com.zenvetra.view.CusButton");
		find(section, R.id.folder_lbl, "android.widget.TextView");
		find(section, R.id.folder_color, "android.view.View");
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletHomeScreenHasFolderButtonsInsteadOfTheSpinner() throws Exception {
		View root = inflater.inflate(R.layout.activity_main, null);
		assertNull(root.findViewById(R.id.tab_switcher));
		find(root, R.id.folder_btn_group, SEGMENTED_GROUP);
		find(root, R.id.view_switcher, SEGMENTED_GROUP);
	}
}
