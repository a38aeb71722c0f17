/*
 * Builds list rows for items that can be bought or downloaded: each row shows a thumbnail, a title
 * with its price, a description, and an icon that switches from purchase to download once the item
 * is purchased. Rows are inflated from one layout inside a RelativeLayout wrapper, and recycled
 * rows are reused. The thumbnail steps read DownloadMoreVideoActivity's static item list and its
 * thumbnail lookup by position, so those must stay in step with the adapter's own list.
 */
package com.zenvetra.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetra.DownloadMoreVideoActivity;
import com.zenvetra.DownloadMoreVideoActivity.DownloadMoreItem;
import com.zenvetra.R;

import java.util.List;

public class DownloadVideoAdapter extends ArrayAdapter<DownloadMoreItem>{
	
	private Activity act;
	private int viewResId;
	
	public DownloadVideoAdapter(Context context, List<DownloadMoreItem> objects){
		super(context, R.layout.list_item, objects);
		// The context is cast to Activity, so passing any other kind of context throws
		// ClassCastException here.
		act = (Activity)context;
		viewResId = R.layout.list_item;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadMoreItem item = getItem(position);
		RelativeLayout view = null;
		
		// check if it's first time load this view
		if (convertView == null) {
			// first time
			// load this view from scratch
			view = new RelativeLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating into the new wrapper with attach set to true means every row this adapter
			// returns is a RelativeLayout, which the cast in the reuse branch relies on.
			vi.inflate(viewResId, view, true);

		} else {
			// reuse
			view = (RelativeLayout) convertView;
		}
		
		Resources res = getContext().getResources();
		ImageView thumbView = (ImageView)view.findViewById(R.id.thumbnail);	
		
		// Looks up a drawable whose resource name equals the name of the static list's item at the
		// same position; getIdentifier returns 0 when no drawable has that name.
		int style = res.getIdentifier(DownloadMoreVideoActivity.downloadMoreItems.get(position).getName(), "drawable", act.getApplicationContext().getPackageName());
		
		thumbView.setImageResource(style);
		
		// set up the name of the object
		TextView name = (TextView) view.findViewById(R.id.video_title);
		if(item.getTitle()!=null){
			String itemTitle = item.getTitle()+". Price: AUD"+item.getPrice();
			// Every "Test " is removed, for example a title "Test Swing" with price 9.99 becomes
			// "Test Swing. Price: AUD9.99" and then "Swing. Price: AUD9.99".
			itemTitle = itemTitle.replaceAll("Test ", "");
			name.setText(itemTitle);
		}else{
			name.setText("Videos");
		}
		
		//set up description
		if(item.getDescription()!=null){
			((TextView)view.findViewById(R.id.list_video_date)).setText(item.getDescription());
		}else{
			((TextView)view.findViewById(R.id.list_video_date)).setText("Description");
		}		
		
		//set up buy image 
		ImageView selectImageView = (ImageView)view.findViewById(R.id.select);
		// The purchase icon is set first so that a recycled row that showed a purchased item does
		// not keep the download icon.
		selectImageView.setImageResource(R.drawable.purchase);
		if(item.getPurchased()){
			selectImageView.setImageResource(R.drawable.download);
		}
		
		//set thumbnail
		ImageView thumbnailImage = (ImageView)view.findViewById(R.id.thumbnail);
		// This second pass replaces the name-based image only when getThumbId gives a non-zero id;
		// otherwise the earlier image stays.
		int thumbnailId = DownloadMoreVideoActivity.getThumbId(position);
		if(thumbnailId != 0){
			thumbnailImage.setImageResource(thumbnailId);
		}
		
		return view;
	}
	
	

}
