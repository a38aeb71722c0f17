package com.daldenix.view.dragsortlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.privotra.cricket.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {
    private final List<String> drops = new ArrayList<>();
    private DragSortListView list;

    @Before
    public void showTheMessageList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.dialog_pdf_edit_message);
        list = activity.findViewById(R.id.messages);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.a_pdf_message_item, R.id.message, Arrays.asList("A", "B", "C")));
        list.setDropListener((from, to) -> drops.add(from + ">" + to));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float x, int fromRow, int toRow) {
        float fromY = list.getChildAt(fromRow).getTop() + list.getChildAt(fromRow).getHeight() / 2f;
        float toY = list.getChildAt(toRow).getTop() + list.getChildAt(toRow).getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, fromY);
        touch(MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, x, toY);
        touch(MotionEvent.ACTION_UP, x, toY);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void onlyADragOnTheHandleDropsTheRowWhereItIsLetGo() {
        float handleX = list.getChildAt(0).findViewById(R.id.drag_handler).getWidth() / 2f;
        float textX = list.getWidth() / 2f;

        drag(handleX, 0, 2);
        drag(handleX, 2, 0);
        assertEquals(Arrays.asList("0>2", "2>0"), drops);
        assertEquals(0f, list.getChildAt(0).getTranslationY(), 0);

        drag(textX, 0, 2);
        list.setDragEnabled(false);
        drag(handleX, 0, 2);
        assertEquals(2, drops.size());
    }
}
