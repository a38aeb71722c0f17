/*
 * Presents a menu of video sources: the device gallery, the camera, the preview-delay mode and two
 * cloud imports. It can appear as a dialog with its own layout or inside a PopoverView, and both
 * forms wire the same listeners. Each button hands off to the activity: the gallery through a
 * chooser that returns a result, the camera through LaunchActivity after an optional warning,
 * preview delay through a warning and then a selection dialog, and the cloud imports by starting
 * ImportVideoActivity with extras. The button fields are reassigned in onCreate or
 * popoverViewWillShow, and init must run after either so the listeners attach to whichever views
 * are current.
 */
package com.zenvetra.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldenix.utils.Command;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.PropertiesLoader;
import com.daldenix.utils.SettingUtility;
import com.daldenix.view.popoverview.PopoverView;
import com.zenvetra.ImportVideoActivity;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.model.Report;
import com.zenvetra.model.ReportListAdapter;

public class ImportVideoDialog extends CusDialog implements PopoverView.PopoverViewDelegate{

	private Button gallery;
	private Button camera;
	private Button previewDelay;
	private Button dropbox;
	private Button sugarsync;
	private Button cancel;
    private PopoverView popoverView;
	
	public static final String DOWNLOADABLE_VIDEOS = "DOWNLOADABLE_VIDEOS";
	public static final String PREVIEW_DELAY_WARNING = "The video preview display mode puts a delay " +
			"between what the camera is seeing and when the application " +
			"displays this information on the screen. For example a delay of 10 seconds " +
			"put the display 10 seconds behind the live action." +
			"\n\nThis is a great feature for teachers and for group work where the " +
			"camera runs continuously and the delay is set to allow performers to " +
			"carry out their activity then immediately view their action.";
	public static final String DELETE_REPORT_ALERT = "Are you sure to delete this report?";

	protected Report report;
	protected ReportListAdapter adapter;
	
	public ImportVideoDialog(LaunchActivity activity) {
		super(activity);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_import_video);
		gallery = (Button) findViewById(R.id.gallery_btn);
        camera = (Button) findViewById(R.id.camera_btn);
        previewDelay = (Button) findViewById(R.id.preview_delay_btn);
        dropbox = (Button) findViewById(R.id.dropbox_btn);
        sugarsync = (Button) findViewById(R.id.sugarsync_btn);
        cancel = (Button) findViewById(R.id.cancel_btn);
        // Must follow the lookups above, because init calls setOnClickListener on every button
        // field and would fail on a null one.
        init();
	}
    
	private void init(){
		 gallery.setOnClickListener(new View.OnClickListener(){
	        	@Override
	        	public void onClick(View arg0) {
	        		// Gallery and camera close the dialog before acting; preview delay and the
	        		// cloud imports act first and close afterwards.
	        		dismiss();
	        		gallery();
	        	}
	        });
	 	camera.setOnClickListener(new View.OnClickListener(){
	 		@Override
	 		public void onClick(View arg0) {
	 			dismiss();
	 			camera();			
	 		}
	 	});
	 	previewDelay.setOnClickListener(new View.OnClickListener(){
	 		@Override
	 		public void onClick(View arg0) {
	 			previewDelay();
	 			dismiss();
	 		}
	 	});
	 	dropbox.setOnClickListener(new View.OnClickListener(){
	 		@Override
	 		public void onClick(View arg0) {
	 			dropbox();
	 			dismiss();
	 		}
	 	});
	 	sugarsync.setOnClickListener(new View.OnClickListener(){
	 		@Override
	 		public void onClick(View arg0) {
	 			sugarsync();
	 			dismiss();
	 		}
	 	});
	 	cancel.setOnClickListener(new View.OnClickListener(){
	 		@Override
	 		public void onClick(View arg0) {
	 			cancelClicked();
	 		}
	 	});
	 	setTitle("Import Videos");
	}
	
	/**
	 * Opens a chooser over any app that supplies video content. The pick comes back to the
	 * activity's onActivityResult with REQUEST_GALLERY_VIDEO.
	 */
	public void gallery(){
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // createChooser makes the system show the app list even when the user has set a default
        // handler for video content.
        activity.startActivityForResult(Intent.createChooser(intent, "Select Video"), LaunchActivity.REQUEST_GALLERY_VIDEO);
	}
	
	public void camera(){
		// When the record warning setting is on, the camera starts only from the warning's
		// Command. Otherwise it starts at once.
		if (SettingUtility.recordWarningOn){
			GeneralViewUtils.showWarningDialog(activity, PropertiesLoader.getRecordWarnMsg(), new Command() {
				@Override
				public void perform() {
					// If the activity is not a LaunchActivity, nothing is started on either
					// branch.
					if (activity instanceof LaunchActivity)
					((LaunchActivity) activity).startCameraActivity();
				}
			}).create().show();
		}
		else
		if (activity instanceof LaunchActivity)
		((LaunchActivity) activity).startCameraActivity();
	}
	
	public void previewDelay(){
		// The selection dialog is created only inside the warning's Command, so this warning
		// always comes first and is not gated by any setting.
		GeneralViewUtils.showWarningDialog(activity, PREVIEW_DELAY_WARNING, new Command(){
			@Override
			public void perform() {
				PreviewDelaySelectionDialog d = new PreviewDelaySelectionDialog(activity);
				d.show();
			}
		}).setTitle("Preview Delay").show();
	}
	
	public void dropbox(){
		Intent intent1 = new Intent(activity, ImportVideoActivity.class);
		// The two cloud imports differ only in this DROPBOX extra, 100 here and 101 in sugarsync;
		// both send the same ABLE_TO_DOWLOAD value.
		intent1.putExtra("DROPBOX", 100);
		intent1.putExtra("ABLE_TO_DOWLOAD", 200);
		activity.startActivity(intent1);
	}
	
	public void sugarsync(){
		Intent intent1 = new Intent(activity, ImportVideoActivity.class);
		intent1.putExtra("DROPBOX", 101);
		intent1.putExtra("ABLE_TO_DOWLOAD", 200);
		activity.startActivity(intent1);
	}
	
	public void cancelClicked(){
		dismiss();
	}

	@Override
	public void popoverViewWillShow(PopoverView view) {
        popoverView = view;
        // Expects the popover's first child to hold all six buttons under the same ids as the
        // dialog layout; a missing one leaves a null field that init would dereference.
        View v = view.getPopoverView().getChildAt(0);
        gallery = (Button) v.findViewById(R.id.gallery_btn);
        camera = (Button) v.findViewById(R.id.camera_btn);
        previewDelay = (Button) v.findViewById(R.id.preview_delay_btn);
        dropbox = (Button) v.findViewById(R.id.dropbox_btn);
        sugarsync = (Button) v.findViewById(R.id.sugarsync_btn);
        cancel = (Button) v.findViewById(R.id.cancel_btn);
		init();
		// In popover form the Cancel button is hidden after init has wired it.
		cancel.setVisibility(View.GONE);
	}

	/**
	 * Left empty; these callbacks are required by PopoverViewDelegate.
	 */
	@Override
	public void popoverViewWillDismiss(PopoverView view) {
	}

	@Override
	public void popoverViewDidDismiss(PopoverView view) {		
	}

	@Override
	public void popoverViewDidShow(PopoverView view) {
	}
		
}
