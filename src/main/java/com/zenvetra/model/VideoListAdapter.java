/*
 * Binds VideoData items to list or grid rows, choosing each row's icons, texts and click handlers
 * from the adapter's current mode and the parent view type. Outside customise mode, getCount and
 * getItem read the model's visible items, so hidden videos drop out. In customise mode they expose
 * the full backing list and getView dims hidden videos. setVideoMode swaps the mode and forces a
 * rebind. hiddenClicked toggles one video's hidden state and saves it through VideoUtility. The
 * inner listeners cast the context to LaunchActivity to open its edit dialog, so the adapter must
 * live in that activity.
 */
package com.zenvetra.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldenix.utils.MLog;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.utils.ResourceUtils;
import com.zenvetra.utils.VideoUtility;
import com.zenvetra.utils.ViewUtility;
import com.zenvetra.view.CusButton;

import java.util.ArrayList;

public class VideoListAdapter extends ArrayAdapter<VideoData> {
	public static final String REF_SHOT = "Reference shot.";
	public static final String DURATION = "Duration: ";
	public static final String SYNC_POINT = "Synchronize point is set";
	protected int viewResourceId;
	// 1 = single, 2 = dual, 3 and above need a sync point, 5 = customise
	protected int mode;
	public CusButton headerButton;
	protected VideoList model;
	protected Activity act;

	public VideoListAdapter(Activity context, int textViewResourceId,
			ArrayList<VideoData> objects) {
		super(context, textViewResourceId, objects);
		act = context;
		viewResourceId = textViewResourceId;
		mode = LaunchActivity.MODE_SINGLE;
		// The cast requires the passed list to be a VideoList, or construction throws
		// ClassCastException; the adapter's model and the ArrayAdapter's backing data are then the
		// same list object.
		model = (VideoList) objects;
	}

	/**
	 * List rows get the list_* icons and the given callback as click listener; grid rows get only
	 * the grid_* icons and keep whatever listener they had. A hidden video shows the show icon, a
	 * visible one the hide icon.
	 */
	public static void changeHideShowImage(AbsListView viewGroup,
			ImageView selectImage, VideoData video, View.OnClickListener callback){
		int hideShowIconId;
		
		if ( viewGroup instanceof ListView ){
			hideShowIconId = video.isHidden() ? R.drawable.list_show:R.drawable.list_hide;
			selectImage.setOnClickListener(callback);
		}
		else {
			hideShowIconId = video.isHidden() ? R.drawable.grid_show:R.drawable.grid_hide;
		}
	
		selectImage.setImageResource(hideShowIconId);
	}
	
	@Override
	public View getView(int position, View currentView, ViewGroup parent) {
		RelativeLayout rl;
		final VideoData video = getItem(position);
		// A null currentView means no recycled row. The fresh RelativeLayout wraps the inflated
		// layout, so every returned row is a RelativeLayout, which the recycling cast below relies
		// on.
		boolean isNewRow = currentView == null;
		if (isNewRow) {
			rl = new RelativeLayout(getContext());
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(viewResourceId, rl, true);
		} else {
			rl = (RelativeLayout) currentView;
		}

		ImageView thumbnail = (ImageView) rl.findViewById(R.id.thumbnail);
		TextView videoTitle = (TextView) rl.findViewById(R.id.video_title);
		ImageView selectImage = (ImageView) rl.findViewById(R.id.select);
		
		// Alpha is set on both branches because a recycled row may still carry the 0.5 from a
		// previously hidden item.
		if ((model.customisableFolder) && (video.isHidden()))	{
			rl.setAlpha(0.5f);
		} else {
			rl.setAlpha(1.0f);
		}
		
		// The placeholder item returns early, so none of the per-video fields, sync text or
		// listeners below are bound for it.
		if (video instanceof FakeVideoData) {
			videoTitle.setText("Download More Video");
			thumbnail.setImageResource(R.drawable.gas);
			selectImage.setVisibility(View.GONE);

			if (parent instanceof ListView) {
				rl.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewUtility.getListItemHeight()));
				thumbnail.getLayoutParams().height = ViewUtility
						.getListItemThumbHeight();
				thumbnail.getLayoutParams().width = thumbnail.getLayoutParams().height;
			} else {
				rl.findViewById(R.id.grid_blue_arrow).setVisibility(View.GONE);
				rl.findViewById(R.id.grid_blue_arrow_listener)
						.setVisibility(View.GONE);
			}
			return rl;
		}

		if (parent instanceof ListView) {
			final TextView videoDuration = (TextView) rl
					.findViewById(R.id.video_duration);
			final TextView videoSyncPoint = (TextView) rl
					.findViewById(R.id.video_sync_point);
			TextView videoDate = (TextView) rl
					.findViewById(R.id.list_video_date);
			// Layout params are set only on fresh rows; recycled rows keep the sizes they were
			// given when created.
			if (isNewRow) {
				rl.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewUtility.getListItemHeight()));
				thumbnail.getLayoutParams().height = ViewUtility.getListItemHeight();
				thumbnail.getLayoutParams().width = ViewUtility.getListItemHeight();
			}
			videoDuration.setText(DURATION + video.getDurationStr());
			// An empty sync point string selects the warning text.
			if (video.getSyncPointStr().equals("")) {
				videoSyncPoint.setText("No synchronise point is set in this clip. Compare and Overlay modes require a sync point");
			} else {
				videoSyncPoint.setText(SYNC_POINT);
			}
			// Non-reference videos first get the blue arrow that opens the edit dialog; the
			// branches below may then replace its image and listener.
			if (video.isRefVideo() == false) {
				selectImage.setVisibility(View.VISIBLE);
				selectImage.setImageResource(R.drawable.blue_arrow);
				selectImage
						.setOnClickListener(new ListViewBlueArrowListener(video, this));
				videoDate.setText(video.getCreatedDateStr());
			} else {
				videoDate.setText(REF_SHOT);
			}

			// The branches are ordered: the select state beats customise, which beats hiding for
			// reference videos. If none match, the arrow set just above stays.
			if (shouldShowSelectImage(video)){
				selectImage.setVisibility(View.VISIBLE);
				selectImage
						.setImageResource(isSelectedVideo(video) ? R.drawable.list_selected
								: R.drawable.list_select);
				selectImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ViewUtility.clickInDualMode(
										(Activity) getContext(), video, VideoListAdapter.this, mode);
							}
						});
			}
			else if (isCustomizeModeOn()) {
				selectImage.setVisibility(View.VISIBLE);
				selectImage.setImageResource(video.isHidden() ? R.drawable.list_show : R.drawable.list_hide);
				// Clearing the listener drops the arrow or select handler left by the step above
				// or by a recycled row.
				selectImage.setOnClickListener(null);
			} 
			else if (video.isRefVideo()) {
				selectImage.setVisibility(View.GONE);
			} 
			
		} else if (parent instanceof GridView) {
			ImageView blueArrow = (ImageView) rl
					.findViewById(R.id.grid_blue_arrow);
			View blueArrowListener = rl.findViewById(R.id.grid_blue_arrow_listener);
			if (shouldShowSelectImage(video)){
				
				selectImage.setVisibility(View.VISIBLE);
				selectImage
						.setImageResource(isSelectedVideo(video) ? R.drawable.grid_selected
								: R.drawable.grid_select);
				selectImage.setOnClickListener(null);
				blueArrow.setVisibility(View.GONE);
				blueArrowListener.setVisibility(View.GONE);
			}
			else if (isCustomizeModeOn()) {
				MLog.a("GET VIEW - " + video.getName());
				selectImage.setVisibility(View.VISIBLE);
				selectImage.setImageResource(video.isHidden() ? R.drawable.grid_show : R.drawable.grid_hide);
				blueArrow.setVisibility(View.GONE);
				blueArrowListener.setVisibility(View.GONE);
			} else {
				
				selectImage.setVisibility(View.GONE);
				blueArrow.setVisibility(View.VISIBLE);
				blueArrowListener.setVisibility(View.VISIBLE);
			}
			// This runs after the branches above, so a reference video never shows the grid arrow
			// even when the final else made it visible.
			if (video.isRefVideo()) {
				blueArrow.setVisibility(View.GONE);
				blueArrowListener.setVisibility(View.GONE);
			} else {
				blueArrowListener.setOnClickListener(new GridViewBlueArrowListener(video, this));
			}
		}
		videoTitle
				.setText(video.isFileExisted() ? video.getName() : "Loading Video");
		// A nonzero resource id wins over a thumbnail path. If neither is set, a recycled row
		// keeps the previous item's image.
		if (video.getThumbId() != 0) {
			thumbnail.setImageResource(video.getThumbId());
		} else if (video.getThumbDir() != null && !video.getThumbDir().isEmpty()) {
			thumbnail.setImageURI(Uri.parse(video.getThumbDir()));
		}
		return rl;
	}

    @Override
    public VideoData getItem(int position){
        VideoData result;

        // Customise mode indexes the full list. Otherwise the visible list is used, falling back
        // to the full list on any exception, such as a null visible list or a position past its
        // end.
        if (isCustomizeModeOn()) {
            result = super.getItem(position);
        }
        else {
            try {
                result = model.getVisibleItems().get(position);
            } catch(Exception e){
                result = super.getItem(position);
            }
        }

        return result;
    }

    @Override
    public int getCount(){
        // A null visible list falls back to the full count, and so does an empty one except in a
        // customisable folder, where hiding every video empties it.
        return(isCustomizeModeOn() || model.getVisibleItems() == null || (model.getVisibleItems().isEmpty() && !model.customisableFolder)) ? super.getCount() : model.getVisibleItems().size();
    }

	/**
	 * The position serves both as the child index within w and as the value stored in hidden.
	 * Unhiding stores -1.
	 */
	public void hiddenClicked(VideoData video,ViewGroup w, int position){
		View currentView = w.getChildAt(position);
		View selectImage = currentView.findViewById(R.id.select);
		
		if (video.isHidden() == true)	{
			video.hidden = -1;
			currentView.setAlpha(1.0f);
		} else {      
			video.hidden = position;
			currentView.setAlpha(0.5f);
		    
		}
		VideoUtility.updateVideo(video);
		
		// A null callback means a list row's icon loses its click listener after the toggle.
		changeHideShowImage((AbsListView) w,(ImageView)selectImage,video,null);
	}
	
	private boolean isSelectedVideo(VideoData video) {
		return (VideoUtility.getDualVideoNameList().contains(video.getName()));
	}
	
	/**
	 * MODE_SINGLE and customise mode never show it, and MODE_UNSYNC always does. From MODE_SYNC
	 * upward a sync point is needed, so MODE_SYNC with getSyncPointInt() 0 gives false.
	 */
	private boolean shouldShowSelectImage(VideoData video) {
		return (mode != LaunchActivity.MODE_SINGLE)
				&& (!isCustomizeModeOn())
				&& ((mode < LaunchActivity.MODE_SYNC) || (video
						.getSyncPointInt() > 0));
	}

	/**
	 * Customise mode is exactly MODE_CUSTOMISE_REF; every other value counts as off.
	 */
	public boolean isCustomizeModeOn() {
		return (mode == LaunchActivity.MODE_CUSTOMISE_REF);
	}

	public int getVideoMode() {
		return mode;
	}

	public void setVideoMode(int mode) {
		MLog.a("VideoListAdapter - setVideoMode TO "+mode+" FROM "+this.mode);
		// This runs before the assignment, so isCustomizeModeOn still reads the old mode. The
		// header text is reset only when leaving customise mode for a different mode.
		if (isCustomizeModeOn() && mode != this.mode && headerButton!=null)
		{
			this.headerButton.setText(ResourceUtils.getHeader_btn_customise_reference_video());
		}
		this.mode = mode;
		// The redraw makes getCount, getItem and getView run again under the new mode.
		this.notifyDataSetChanged();
	}

	class ListViewBlueArrowListener implements View.OnClickListener {

		private VideoData video;
		private VideoListAdapter adapter;

		public ListViewBlueArrowListener(VideoData vd,VideoListAdapter adp) {
			video = vd;
			adapter = adp;
		}

		@Override
		public void onClick(View v) {
			// The list arrow does nothing in MODE_UNSYNC, while the grid arrow below opens the
			// dialog in every mode.
			if (mode != LaunchActivity.MODE_UNSYNC) {
				((LaunchActivity) getContext()).showEditVideoDialog(video,
						adapter,model);
			}

		}

	}

	class GridViewBlueArrowListener implements View.OnClickListener {
		private VideoData video;
		private VideoListAdapter adapter;

		public GridViewBlueArrowListener(VideoData vd,VideoListAdapter adp) {
			video = vd;
			adapter = adp;
		}

		@Override
		public void onClick(View v) {
			((LaunchActivity) getContext()).showEditVideoDialog(video, adapter,model);
		}

	}

}
