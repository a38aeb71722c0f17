/*
 * Shows Dropbox entries as import rows with the file name and a details line made of the modified
 * time and the size, then leaves check box setup to the base class. The modified text is parsed
 * and reformatted each time a row is bound, using new formatter objects for each row.
 */
package com.zenvetra.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.zenvetra.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ImportVideoDropboxAdapter extends ImportVideoAdapter<DropboxAPI.Entry> {

	protected DropboxAPI<AndroidAuthSession> mDBApi;
	
	public ImportVideoDropboxAdapter(Context context, int viewResId, ArrayList<DropboxAPI.Entry> videoList, DropboxAPI<AndroidAuthSession> mDBApi) {
		super(context, viewResId, videoList);
		this.mDBApi = mDBApi;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DropboxAPI.Entry entry = getItem(position);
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
		
		// Locale.US lets English day and month names parse whatever the device language; for
		// example "Sat, 21 Aug 2010 22:31:20 +0000" matches this pattern.
		SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss ZZZZZ", Locale.US);
		Date d;
		try {
			d = sdf1.parse(entry.modified);
		} catch (ParseException e) {
			e.printStackTrace();
			((TextView)view.findViewById(R.id.title)).setText(entry.fileName());
			((TextView)view.findViewById(R.id.details)).setText(entry.modified+" - "+entry.size);
			// On a parse failure the raw modified text is shown and the method returns before
			// prepareCheckBox, so the check box is not set up for this row.
			return view;
		}
		
		// HH is the 24-hour field, so 14:07 shows as 14:07.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		((TextView)view.findViewById(R.id.title)).setText(entry.fileName());
		((TextView)view.findViewById(R.id.details)).setText(formatter.format(d)+" - "+entry.size);
		
		// Called last so the check box reflects the checked array for this position.
		prepareCheckBox(view, position);
		
		return view;
	}	
}
