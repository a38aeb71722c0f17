/*
 * Lets the user add, edit, delete and reorder a list of message strings, keeping the fragment's
 * messages list and the message table in step. Adds are always inserted. Edits and deletes are
 * written at once unless a drag has set hasSorted, in which case the later full rewrite in
 * storeSortedOrder carries them. Edit mode, toggled by the edit button, turns off dragging and the
 * finish button and shows delete buttons. A tapped message is then loaded into the text box, and
 * the add button saves it back.
 */
package com.zenvetra.view;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.view.dragsortlistview.DragSortListView;
import com.zenvetra.R;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.PdfMessageDbAdapter;
import com.zenvetra.piccapture.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "dialog_pdf_edit_message")
public class PdfEditMessageDialog extends DialogFragment {

	@FragmentArg
	ArrayList<String> messages;

	@ViewById(resName = "messages")
	DragSortListView messageList;
	@ViewById(resName = "edit_text")
	EditText editText;
	@ViewById(resName = "add_btn")
	Button addBtn;
	@ViewById(resName = "edit_btn")
	Button editBtn;
	@ViewById(resName = "finish_editing_btn")
	Button finishEditBtn;

	/**
	 * Once the list is reordered, the stored order is stale. Per-item database writes are skipped
	 * until editClicked or finishEditingClicked rewrites the whole table.
	 */
	private boolean hasSorted;
	private MessageAdapter messageAdapter;

	@AfterViews
	protected void init() {
		hasSorted = false;
		// set up adapter
		messageAdapter = new MessageAdapter(getActivity(), messages);
		messageList.setAdapter(messageAdapter);

		// initialize sort listview
		DragSortListView.DropListener dragListener = new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Moves the item by removing it and inserting it at the target index. For example,
				// from 0 to 2 on [a, b, c] gives [b, c] and then [b, c, a].
				if (from != to) {
					String msg = messages.get(from);
					messages.remove(from);
					messages.add(to, msg);
					messageAdapter.notifyDataSetChanged();
					hasSorted = true;
				}
			}
		};
		messageList.setDropListener(dragListener);
		messageList.setDragEnabled(true);

		// Hides the dialog's title bar.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside taps cannot close the dialog. Leaving goes through dismiss, as
		// in finishEditingClicked, which stores any sorted order first.
		setCancelable(false);
	}

	@Click(resName = "add_btn")
	public void addClicked(View view) {
		// In edit mode the button saves over the tapped message. An empty box or a position
		// outside the list clears the selection and saves nothing.
		if (messageAdapter.inEditMode) {
			if (editText.getText().toString().isEmpty()
					|| messageAdapter.selectedPos < 0
					|| messageAdapter.selectedPos >= messages.size()) {
				messageAdapter.selectedPos = -1;
				return;
			}

			// update message
			String newMsg = editText.getText().toString();
			String oldMsg = messages.get(messageAdapter.selectedPos);
			messages.set(messageAdapter.selectedPos, newMsg);
			messageAdapter.notifyDataSetChanged();
			editText.setText("");
			((CaptureActivity) getActivity()).updateOptionList();
			// Updates by old text while the stored order still matches the list; after a drag the
			// full rewrite carries the change instead.
			if (!hasSorted) {
				// update in database
				PdfMessageDbAdapter dbAdapter = DbUtility.openPdfMessageDb();
				dbAdapter.updateMessage(oldMsg, newMsg);
				dbAdapter.close();

				messageAdapter.selectedPos = -1;
			}
		} else {
			// Outside edit mode the button appends; empty text is ignored.
			if (editText.getText().toString().isEmpty())
				return;
			String msg = editText.getText().toString();
			messages.add(msg);
			messageAdapter.notifyDataSetChanged();
			editText.setText("");
			((CaptureActivity) getActivity()).updateOptionList();
			// insert to database
			PdfMessageDbAdapter dbAdapter = DbUtility.openPdfMessageDb();
			// Inserted even when hasSorted is set; the later rewrite still includes it because the
			// message is in the list.
			dbAdapter.insertMessage(msg);
			dbAdapter.close();
		}
	}

	@Click(resName = "edit_btn")
	public void editClicked(View view) {
		// update button
		if (messageAdapter.inEditMode) {
			editBtn.setText("Edit");
			addBtn.setText("Add");
			editText.setText("");
		} else {
			editBtn.setText("Done");
			addBtn.setText("Save");
		}

		// This runs on both entering and leaving edit mode.
		storeSortedOrder();

		// update list view
		messageAdapter.inEditMode = !messageAdapter.inEditMode;
		messageList.setDragEnabled(!messageAdapter.inEditMode);
		finishEditBtn.setEnabled(!messageAdapter.inEditMode);
		MLog.a("editClicked - " + messageAdapter.inEditMode);
		messageAdapter.notifyDataSetChanged();

	}

	@Click(resName = "finish_editing_btn")
	public void finishEditingClicked(View view) {
		storeSortedOrder();
		((CaptureActivity) getActivity()).updateOptionList();
		dismiss();
	}

	/**
	 * After reordering, the table is cleared and refilled in list order.
	 */
	private void storeSortedOrder() {
		if (hasSorted) {
			// Cleared first so that per-item writes resume against the rewritten table.
			hasSorted = false;
			PdfMessageDbAdapter dbAdapter = DbUtility.openPdfMessageDb();
			dbAdapter.deleteAllMessages();
			for (String msg : messages) {
				dbAdapter.insertMessage(msg);
			}
			dbAdapter.close();
		}
	}

	class MessageAdapter extends ArrayAdapter<String> implements
	View.OnClickListener {

		/**
		 * Read by getView to show or hide delete buttons, and by onClick to decide whether a tap
		 * loads the message text.
		 */
		boolean inEditMode;
		/**
		 * A value of -1 means no message is selected; otherwise it is set from the tapped row's
		 * tag.
		 */
		int selectedPos = -1;

		public MessageAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RelativeLayout view;
			// Rows are recycled, so the text, tag, listeners and delete-button state are all reset
			// below on every call.
			if (convertView == null) {
				view = new RelativeLayout(getContext());
				GeneralViewUtils.inflateViewGroup(getContext(), view,
						R.layout.a_pdf_message_item);
			} else {
				view = (RelativeLayout) convertView;
			}

			// get view
			TextView msgTv = (TextView) view.findViewById(R.id.message);
			Button deleteBtn = (Button) view.findViewById(R.id.delete_btn);
			ImageView dragHandler = (ImageView) view
					.findViewById(R.id.drag_handler);

			msgTv.setText(getItem(position));
			msgTv.setOnClickListener(this);
			// The position is stored as a string tag and parsed back in onClick.
			msgTv.setTag("" + position);

			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the row at the position bound when the view was last drawn. It then
					// deletes the same text from the table unless a drag has made the stored order
					// stale.
					String msg = messages.remove(position);
					messageAdapter.notifyDataSetChanged();
					// remove in database
					if (!hasSorted) {
						PdfMessageDbAdapter dbAdapter = DbUtility
								.openPdfMessageDb();
						dbAdapter.deleteMessage(msg);
						dbAdapter.close();
					}
				}
			});

			// show the delete button only in edit mode
			if (inEditMode) {
				// Zero width hides the delete button outside edit mode, and disabling it keeps it
				// from taking taps.
				deleteBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				deleteBtn.getLayoutParams().width = 0;
			}
			deleteBtn.setEnabled(inEditMode);
			deleteBtn.requestLayout();

			dragHandler.setBackgroundColor(inEditMode ? Color.LTGRAY
					: Color.DKGRAY);

			return view;
		}

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			// The selection is recorded in either mode, but text is loaded only in edit mode.
			selectedPos = Integer.parseInt(tv.getTag().toString());
			MLog.a("ON ITEM SELECTED - " + selectedPos + " - Edit Mode: "
					+ inEditMode);
			if (inEditMode && selectedPos >= 0
					&& selectedPos < messages.size()) {
				editText.setText(messages.get(selectedPos));
				MLog.a("ON ITEM SELECTED - " + messages.get(selectedPos));
			}
		}

	}
}
