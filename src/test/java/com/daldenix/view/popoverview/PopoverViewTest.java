/*
 * Shows a PopoverView holding an inflated layout below a button and records its delegate
 * callbacks. The anchor is laid out first so that its frame is known. The test then checks where
 * the popover sits, dismisses it with a tap and checks that it has left the view tree. The
 * callbacks must arrive in order, from willShow to didDismiss.
 */
package com.daldenix.view.popoverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.privotra.cricket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopoverViewTest {
    /**
     * Collects the callback names in the order they fire, so the final assertion also checks the
     * order.
     */
    private final List<String> told = new ArrayList<>();

    @Test
    public void showsItsLayoutBelowTheButtonAndTellsItsDelegate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        Button anchor = new Button(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(100, 40));
        activity.setContentView(root);
        // Runs the pending layout pass so the anchor has its 100x40 bounds before getFrameForView
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();

        PopoverView popover = new PopoverView(activity, R.layout.dialog_import_video);
        popover.setContentSizeForViewInPopover(new Point(200, 150));
        popover.setDelegate(new PopoverView.PopoverViewDelegate() {
            public void popoverViewWillShow(PopoverView view) {
                // Records whether the inflated layout is already attached when willShow fires, by
                // looking up gallery_btn.
                told.add("willShow " + (view.getPopoverView().getChildAt(0).findViewById(R.id.gallery_btn) != null));
            }
            public void popoverViewDidShow(PopoverView view) { told.add("didShow"); }
            public void popoverViewWillDismiss(PopoverView view) { told.add("willDismiss"); }
            public void popoverViewDidDismiss(PopoverView view) { told.add("didDismiss"); }
        });
        popover.showPopoverFromRectInViewGroup(root, PopoverView.getFrameForView(anchor), 1, true);
        // Idling a second lets the show step run to its end, so didShow has fired before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(root, popover.getParent());
        // The popover's top is 12 px below the anchor's bottom at 40.
        assertEquals(40 + 12, popover.getPopoverView().getTop());
        // The height comes from the content size set above, 200x150.
        assertEquals(150, popover.getPopoverView().getHeight());

        // Tapping the popover view itself starts the dismissal, and idling lets willDismiss and
        // didDismiss fire.
        popover.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(popover.getParent());
        assertEquals(List.of("willShow true", "didShow", "willDismiss", "didDismiss"), told);
    }
}
