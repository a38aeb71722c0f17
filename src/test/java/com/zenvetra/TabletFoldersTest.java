/*
 * Checks the tablet home screen, forced by the xlarge qualifier, where a segmented group of folder
 * buttons switches sections and My Folders opens a PopoverView that lists the folders. Tests find
 * buttons and folders by their visible text rather than by position. They idle the main looper for
 * a second so the popover's timed show and dismiss can finish. Section changes are read from
 * LaunchActivity's section adapter, and adding or renaming a folder goes through the text dialog
 * that typeName fills.
 */
package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.daldenix.utils.PropertiesLoader;
import com.daldenix.view.popoverview.PopoverView;
import com.daldenix.view.segmentedcontrol.SegmentedGroup;
import com.privotra.cricket.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class TabletFoldersTest {

    /**
     * Looks a button up by its label, so the group's order does not matter; a missing label fails
     * with that label as the message.
     */
    private static RadioButton button(SegmentedGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            if (b.getText().toString().equals(name)) return b;
        }
        throw new AssertionError(name);
    }

    @Test
    public void folderButtonsOpenTheirSectionAndMyFoldersOffersTheFoldersInAPopover() {
        LaunchActivity home = AppHost.launch().get();
        SegmentedGroup group = home.findViewById(R.id.folder_btn_group);

        RadioButton favourites = button(group, "Favourite Videos");
        favourites.performClick();
        assertEquals(favourites.getId(), group.getCheckedRadioButtonId());
        assertEquals("Favourite Videos", LaunchActivity.getSectionAdapter().getCurrSection());
        // Checked: white on the theme colour; unchecked: the theme colour on white.
        assertEquals(Color.WHITE, favourites.getCurrentTextColor());
        assertEquals(PropertiesLoader.getThemeColor(), button(group, "All").getCurrentTextColor());

        button(group, "My Folders").performClick();
        // The popover appears through timed work, so a second of looper time passes before the
        // test looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup main = home.findViewById(R.id.main_activity);
        // The popover is added as the last child of the main layout, so the newest child is taken.
        PopoverView popover = (PopoverView) main.getChildAt(main.getChildCount() - 1);
        // folder_list sits inside the first child of the popover's content view.
        ListView folders = popover.getPopoverView().getChildAt(0).findViewById(R.id.folder_list);
        assertTrue(folders.getAdapter().getCount() > 0);

        // Choosing a folder opens it on the home screen; Done closes the popover.
        int last = folders.getAdapter().getCount() - 1;
        String chosen = ((FolderActivity.Folder) folders.getAdapter().getItem(last)).name;
        // With a null view, performItemClick simply calls the item listener with the position and
        // the id.
        folders.performItemClick(null, last, last);
        assertEquals(chosen, LaunchActivity.getSectionAdapter().getCurrSection());
        popover.getPopoverView().findViewById(R.id.done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After Done and another second of looper time, the popover has been removed from its
        // parent.
        assertNull(popover.getParent());
    }

    /**
     * Like button, finds a folder by its name and fails with that name if it is absent.
     */
    private static void tap(ListView folders, String name) {
        for (int p = 0; p < folders.getAdapter().getCount(); p++) {
            if (((FolderActivity.Folder) folders.getAdapter().getItem(p)).name.equals(name)) {
                folders.performItemClick(null, p, p);
                return;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Fills in and confirms the text dialog shown when a folder is added or renamed.
     */
    private static void typeName(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.draw_text)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.draw_text_ok_btn).performClick();
    }

    @Test
    public void renamingAFolderInThePopoverRenamesItsSectionOnTheHomeScreen() {
        LaunchActivity home = AppHost.launch().get();
        button(home.findViewById(R.id.folder_btn_group), "My Folders").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup main = home.findViewById(R.id.main_activity);
        View popover = ((PopoverView) main.getChildAt(main.getChildCount() - 1)).getPopoverView().getChildAt(0);
        ListView folders = popover.findViewById(R.id.folder_list);
        // Adding a folder asks for its name; HomeJobTest.section then looks for a section of that
        // name on the home screen.
        popover.findViewById(R.id.add_folder_btn).performClick();
        typeName("Nets");
        HomeJobTest.section(home, "Nets");

        // In edit mode a tap on a folder asks for a new name instead of opening it.
        popover.findViewById(R.id.edit_btn).performClick();
        tap(folders, "Nets");
        typeName("Indoor Nets");
        HomeJobTest.section(home, "Indoor Nets");
        // Pressing edit again leaves edit mode, so the next tap opens the folder, and the home
        // screen shows the renamed section.
        popover.findViewById(R.id.edit_btn).performClick();
        tap(folders, "Indoor Nets");
        assertEquals("Indoor Nets", LaunchActivity.getSectionAdapter().getCurrSection());
    }
}
