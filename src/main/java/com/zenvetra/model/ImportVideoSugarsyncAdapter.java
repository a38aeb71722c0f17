/*
 * Shows NetworkFile items as import rows with the file name and a details line of modified time
 * and size, reusing the base class's check box handling. formatDetailsDownloading writes the same
 * date with "Downloading" in place of the size, so a caller can mark a row while its file is being
 * fetched.
 */
package com.zenvetra.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetra.R;
import com.zenvetra.sugarsync.NetworkFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ImportVideoSugarsyncAdapter extends ImportVideoAdapter<NetworkFile>{
	
	public ImportVideoSugarsyncAdapter(Context context, int viewResId, ArrayList<NetworkFile> videoList) {
		super(context, viewResId, videoList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetworkFile file = getItem(position);
		RelativeLayout view = null;
		
		// check if it's first time load this video
		if (convertView == null) {
			// first time
			// load this video from scratch
			view = new RelativeLayout(getContext());

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(viewResId, view, true);

		} else {
			// reuse
			view = (RelativeLayout) convertView;
		}
		
		((TextView)view.findViewById(R.id.title)).setText(file.getFileName());
		// Details are written before prepareCheckBox, and both run on every bind, so recycled rows
		// are fully refreshed.
		formatDetails((TextView)view.findViewById(R.id.details), file);
		prepareCheckBox(view, position);
		
		return view;
	}
	
	/**
	 * The size keeps two decimals, so 3.14159 shows as "3.14"; HH is the 24-hour field.
	 */
	public void formatDetails(TextView detailView, NetworkFile file){
		// A new formatter is built on each call, using the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		detailView.setText(sdf.format(file.getLastModifiedDate())+
				" - "+String.format("%.2f", file.getFileSize()));
	}
	
	/**
	 * Same date format as formatDetails, so only the part after " - " changes when a download
	 * starts.
	 */
	public void formatDetailsDownloading(TextView detailView, NetworkFile file){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		detailView.setText(sdf.format(file.getLastModifiedDate())+
				" - Downloading");
	}
	

}
