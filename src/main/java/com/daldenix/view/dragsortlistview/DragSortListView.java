package com.daldenix.view.dragsortlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.daldenix.R;

/**
 * A ListView whose rows are reordered by dragging: a press on a row's handle (the view with the
 * drag_handle_id attribute's id) lifts the row, it follows the finger, and on release the
 * DropListener is told where it went. The listener moves the item in the adapter's data.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		/**
		 * @param to the position under the finger, an index into the list after the item's removal
		 */
		void drop(int from, int to);
	}

	private final int dragHandleId;
	private boolean dragEnabled;
	private DropListener dropListener;
	private View dragView;
	private int dragFrom;
	private float downY;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
		dragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
		dragEnabled = a.getBoolean(R.styleable.DragSortListView_drag_enabled, true);
		a.recycle();
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragView.setTranslationY(ev.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
			int to = positionAt(ev.getY());
			endDrag();
			if (dropListener != null) {
				dropListener.drop(dragFrom, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	private boolean startDrag(MotionEvent ev) {
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (!dragEnabled || dragHandleId == 0 || position == INVALID_POSITION) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(dragHandleId);
		if (handle == null) {
			return false;
		}
		Rect hit = new Rect();
		handle.getDrawingRect(hit);
		offsetDescendantRectToMyCoords(handle, hit);
		if (!hit.contains((int) ev.getX(), (int) ev.getY())) {
			return false;
		}
		dragView = row;
		dragFrom = position;
		downY = ev.getY();
		// Raised above its neighbours so it is drawn over the rows it passes.
		dragView.setTranslationZ(8 * getResources().getDisplayMetrics().density);
		return true;
	}

	private void endDrag() {
		dragView.setTranslationY(0);
		dragView.setTranslationZ(0);
		dragView = null;
	}

	/**
	 * The visible row whose laid-out place (not the dragged row's moved one) holds y; above the
	 * first row or below the last gives that row.
	 */
	private int positionAt(float y) {
		int count = getChildCount();
		for (int i = 0; i < count - 1; i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getFirstVisiblePosition() + count - 1;
	}
}
