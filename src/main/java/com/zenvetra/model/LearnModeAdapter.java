/*
 * Renders reference videos in a list or a grid from the same row layout, adjusting it to the
 * parent's type. List rows get a fixed caption and a square thumbnail sized by ViewUtility, grid
 * cells have their blue arrow collapsed, and the select button is always collapsed to zero width.
 * The thumbnail comes from a drawable resource id when it is non-zero, and otherwise from the
 * thumbnail path parsed as a URI.
 */
package com.zenvetra.model;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.utils.ViewUtility;

import java.util.ArrayList;

public class LearnModeAdapter extends VideoListAdapter {

	public LearnModeAdapter(LaunchActivity act, int viewResourceId,
			ArrayList<VideoData> videoList) {
		super(act, viewResourceId, videoList);
		this.viewResourceId = viewResourceId;
		this.act = act;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VideoData vd = getItem(position);
		RelativeLayout view = null;
		
		// check if it's first time load this video
		boolean firstTime = false;
		if (convertView == null) {
			// Marks a freshly inflated row, so list thumbnail sizing runs once per row and not
			// again when that row is recycled.
			firstTime = true;
			// first time
			// load this video from scratch
			view = new RelativeLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(viewResourceId, view, true);

		} else {
			// reuse
			view = (RelativeLayout) convertView;
		}
			
		ImageView thumbView = (ImageView)view.findViewById(R.id.thumbnail);
		
		// set up the name of the vd
		TextView name = (TextView) view.findViewById(R.id.video_title);
		ImageView selectView = (ImageView)view.findViewById(R.id.select);
		
		if(parent instanceof ListView){
			((TextView)view.findViewById(R.id.list_video_date)).setText("Reference shot.");
			if(firstTime){
				// Width and height both use the list thumbnail height, which makes the thumbnail
				// square.
				thumbView.getLayoutParams().height = ViewUtility.getListItemThumbHeight();
				thumbView.getLayoutParams().width = ViewUtility.getListItemThumbHeight();
			}
		}else if(parent instanceof GridView){
			ImageView blueArrow = (ImageView)view.findViewById(R.id.grid_blue_arrow);
			// Zero height hides the arrow in grid cells while keeping the view in the layout.
			blueArrow.getLayoutParams().height = 0;
		}
		
		// hide the select button
		selectView.getLayoutParams().width = 0;
		
		
		//set up the name
		name.setText(vd.getName());
		
		//set up thumbnail
		if(vd.getThumbId()!=0){
			// A non-zero resource id takes priority; if the id is 0 and the path is null or empty,
			// nothing is set and a recycled row keeps its previous image.
			thumbView.setImageResource(vd.getThumbId());
		}else if(vd.getThumbDir()!=null && !vd.getThumbDir().isEmpty()){
			thumbView.setImageURI(Uri.parse(vd.getThumbDir()));
		}
		
		return view;
	}
	
	
}
