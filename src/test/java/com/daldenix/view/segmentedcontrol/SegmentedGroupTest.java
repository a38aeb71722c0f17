package com.daldenix.view.segmentedcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RadioButton;

import com.privotra.cricket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentedGroupTest {
    @Test
    public void aTappedSegmentIsCheckedAloneAndShownInTheCheckedColors() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SegmentedGroup group = new SegmentedGroup(activity, null);
        // Built as the tablet home screen builds its folder buttons.
        for (String name : new String[] {"Learn Mode", "Favourite Videos", "My Folders"}) {
            RadioButton b = (RadioButton) activity.getLayoutInflater().inflate(R.layout.segmented_button, null);
            b.setText(name);
            b.setId(group.getChildCount());
            group.addView(b);
        }
        activity.setContentView(group);
        group.setTintColor(Color.YELLOW, Color.WHITE, Color.BLUE, Color.BLUE, Color.BLACK);

        RadioButton first = (RadioButton) group.getChildAt(0);
        RadioButton second = (RadioButton) group.getChildAt(1);
        first.performClick();
        second.performClick();

        assertEquals(1, group.getCheckedRadioButtonId());
        assertTrue(second.isChecked());
        assertFalse(first.isChecked());
        assertEquals(Color.WHITE, second.getCurrentTextColor());
        assertEquals(Color.BLACK, first.getCurrentTextColor());
    }
}
