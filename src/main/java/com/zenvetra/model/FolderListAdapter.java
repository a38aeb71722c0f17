/*
 * Renders a folder list where at most one row shows a selected marker and removable folders show a
 * delete button while edit mode is on. The selected position and inEditMode are plain adapter
 * state read each time a row is bound, so the list must be refreshed after they change for rows to
 * show it. A tap on a delete button is handed to the owning FolderActivity with that folder's
 * name.
 */
package com.zenvetra.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetra.FolderActivity;
import com.zenvetra.FolderActivity.Folder;
import com.zenvetra.R;

import java.util.ArrayList;

public class FolderListAdapter extends ArrayAdapter<Folder>{

	/**
	 * -1 matches no position, so no row shows the marker until a selection is set.
	 */
	private int selectedPos = -1;
	private int viewResourceId;
	private FolderActivity activity;
	
	public boolean inEditMode;
	
	
	public FolderListAdapter(Activity act, ArrayList<Folder> folderList){
		super(act, R.layout.folder_item, folderList);
		// This constructor casts the activity to FolderActivity, so passing any other activity
		// throws ClassCastException.
		activity = (FolderActivity) act;
		viewResourceId = R.layout.folder_item;
		inEditMode = false;
	}
	
	public FolderListAdapter(Activity act, ArrayList<Folder> folderList,
			FolderActivity activity) {
		super(act, R.layout.folder_item, folderList);
		this.activity = activity;
		viewResourceId = R.layout.folder_item;
		inEditMode = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Folder folder = getItem(position);
		RelativeLayout view = null;
		
		// check if it's first time load this view
		if (convertView == null) {
			// first time
			// load this view from scratch
			view = new RelativeLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(viewResourceId, view, true);

		} else {
			// reuse
			view = (RelativeLayout) convertView;
		}
		
		Button deleteBtn = (Button)view.findViewById(R.id.delete_btn);
		ImageView imgView = (ImageView)view.findViewById(R.id.selected_folder);
		TextView folderNameTxv = (TextView)view.findViewById(R.id.folder_name);
		folderNameTxv.setText(folder.name);
		
		// The marker is hidden with alpha rather than visibility, so it keeps its place in the
		// layout.
		if(selectedPos != position){
			imgView.setAlpha(0.0f);			
		}else{
			imgView.setAlpha(1.0f);
		}
		
		if(inEditMode && folder.removable){
			// The button is shown or hidden by its width alone; requestLayout below is needed so
			// that a recycled row picks up the changed width.
			deleteBtn.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}else{
			deleteBtn.getLayoutParams().width = 0;
		}
		deleteBtn.requestLayout();
		// Not focusable, so the button inside the row does not take focus from the list item and
		// row clicks still reach the list.
		deleteBtn.setFocusable(false);
		
		// A fresh listener is attached on every bind, so a recycled row deletes the folder it
		// shows now and not the one it showed before.
		deleteBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				activity.deleteBtnClicked(folder.name);
			}
		});
		
		
		return view;
	}
	
	/**
	 * @param pos - The selected position.
	 */
	public void setSelectedPos(int pos){
		selectedPos = pos;
	}
	
	/**
	 * @return - The selected position.
	 */
	public int getSelectedPos(){
		return selectedPos;
	}
}
