/*
 * Tests a dialog fragment that shows stored messages in a drag-sort list, driven by raw touch
 * events on the list. The messages list handed to the builder is the same list the assertions
 * read, so reordering is expected to happen in that list in place. Pressing edit is expected to
 * write the current order to the message database. Rows are expected not to move when pressed off
 * the handle, or after edit has been pressed.
 */
package com.zenvetra.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.daldenix.view.dragsortlistview.DragSortListView;
import com.zenvetra.R;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.PdfMessageDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfEditMessageDialogTest {
    private final ArrayList<String> messages = new ArrayList<>(Arrays.asList("Head still", "Front elbow high", "Follow through"));
    private Dialog dialog;
    private DragSortListView list;

    @Before
    public void showTheStoredMessages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PdfEditMessageDialog fragment = PdfEditMessageDialog_.builder().messages(messages).build();
        fragment.show(activity.getFragmentManager(), "");
        // Idling runs the pending fragment transaction, so getDialog and the list exist
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = fragment.getDialog();
        list = dialog.findViewById(R.id.messages);
    }

    /** Presses row fromRow at x, moves the finger to the middle of row toRow and lets go. */
    private void drag(float x, int fromRow, int toRow) {
        float fromY = list.getChildAt(fromRow).getTop() + list.getChildAt(fromRow).getHeight() / 2f;
        float toY = list.getChildAt(toRow).getTop() + list.getChildAt(toRow).getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger goes down at the source row, moves halfway, moves onto the target and lifts
        // there; the middle move gives the list a gradual drag.
        float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        for (int i = 0; i < actions.length; i++) {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], x, ys[i], 0));
        }
    }

    private float handleX() {
        return list.getChildAt(0).findViewById(R.id.drag_handler).getWidth() / 2f;
    }

    @Test
    public void draggingAHandleReordersTheMessagesAndEditStoresTheOrder() {
        // Moving row 0 to row 2 puts Head still at the end.
        drag(handleX(), 0, 2);
        assertEquals(Arrays.asList("Front elbow high", "Follow through", "Head still"), messages);
        // Moving back to row 0 restores the first order; then row 1 to row 2 swaps the last two,
        // giving Head still, Follow through, Front elbow high.
        drag(handleX(), 2, 0);
        drag(handleX(), 1, 2);
        assertEquals(Arrays.asList("Head still", "Follow through", "Front elbow high"), messages);
        // After the drop, the top row is expected to have no leftover drag offset.
        assertEquals(0f, list.getChildAt(0).getTranslationY(), 0);

        dialog.findViewById(R.id.edit_btn).performClick();
        List<String> stored = new ArrayList<>();
        PdfMessageDbAdapter db = DbUtility.openPdfMessageDb();
        Cursor c = db.getAllItems();
        while (c.moveToNext()) stored.add(c.getString(PdfMessageDbAdapter.IDX_MESSAGE));
        db.close();
        assertEquals(messages, stored);
    }

    @Test
    public void rowsStayPutWhenPressedOffTheHandleOrWhileEditing() {
        // The press is at the list's middle, off the handle. Neither this drag nor the handle drag
        // after edit is expected to change the order.
        drag(list.getWidth() / 2f, 0, 2);
        dialog.findViewById(R.id.edit_btn).performClick();
        drag(handleX(), 0, 2);
        assertEquals(Arrays.asList("Head still", "Front elbow high", "Follow through"), messages);
    }
}
