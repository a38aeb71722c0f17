/*
 * Renders import rows for a raw list that may hold Dropbox entries or NetworkFile items, picking
 * the details format by each item's runtime type. Both formatting methods are public and take an
 * isDownloading flag, so a caller can rewrite a row's details line to show "Downloading" where the
 * size would be. The two date formats are built once per adapter and reused for every row.
 */
package com.zenvetra.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.zenvetra.R;
import com.zenvetra.sugarsync.NetworkFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ImportVideoNetworkAdapter extends ImportVideoAdapter {

	private SimpleDateFormat dateStringFormat;
	private SimpleDateFormat detailDateFormat;
	
	public ImportVideoNetworkAdapter(Context context, int viewResId,
			ArrayList objects) {
		super(context, viewResId, objects);
		// HH is the 24-hour field, so 14:07 prints as 14:07.
		detailDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		// Locale.US lets English day and month names parse whatever the device language;
		// SimpleDateFormat holds mutable state, so these shared instances should only be used from
		// one thread.
		dateStringFormat = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZZZ", Locale.US);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object objItem = getItem(position);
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
		
		// Any item that is not a Dropbox entry is cast to NetworkFile, so another type here throws
		// ClassCastException.
		if(objItem instanceof DropboxAPI.Entry){
			DropboxAPI.Entry entry = (DropboxAPI.Entry)objItem;
			((TextView)view.findViewById(R.id.title)).setText(entry.fileName());
			formatDropboxDetails((TextView)view.findViewById(R.id.details), entry, false);			
		}else{
			NetworkFile file = (NetworkFile)objItem;
			((TextView)view.findViewById(R.id.title)).setText(file.getFileName());
			formatSugarsyncDetails((TextView)view.findViewById(R.id.details), file, false);
		}
		
		prepareCheckBox(view, position);
		
		return view;
	}
	
	public void formatDropboxDetails(TextView detailView, DropboxAPI.Entry entry, boolean isDownloading){
		Date d;
		try {
			d = dateStringFormat.parse(entry.modified);
		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure the raw modified text stands in for the formatted date, and the
			// size or "Downloading" part is still added.
			detailView.setText(entry.modified+" - "+(isDownloading ? "Downloading" : entry.size));
			return;
		}
		
		detailView.setText(detailDateFormat.format(d)+" - "+(isDownloading ? "Downloading" : entry.size));	
	}
	
	public void formatSugarsyncDetails(TextView detailView, NetworkFile item, boolean isDownloading){
		// The size keeps two decimals in the default locale, so 3.14159 prints as "3.14", or as
		// "3,14" where the comma is the decimal mark.
		detailView.setText(detailDateFormat.format(item.getLastModifiedDate())+
				" - "+(isDownloading ? "Downloading" : String.format("%.2f", item.getFileSize())));
	}

}
