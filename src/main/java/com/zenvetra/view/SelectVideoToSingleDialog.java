/*
 * Asks which of the two videos in a dual view to show alone, labels the choices by screen
 * orientation, and hands the choice to DualVideoActivity.toSingleView.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldenix.utils.GeneralViewUtils;
import com.zenvetra.R;
import com.zenvetra.dualview.DualVideoActivity;

public class SelectVideoToSingleDialog extends CusDialog {

	private Button[] videoBtns;
	private Activity activity;
	
	public SelectVideoToSingleDialog(Activity context) {
		super(context);
		activity = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_video_to_single);
		
		//initialize
		videoBtns = new Button[3];
		videoBtns[0] = (Button) findViewById(R.id.select_video1_btn);
		videoBtns[1] = (Button) findViewById(R.id.select_video2_btn);
		// Index 2 is Cancel; only indexes 0 and 1 get a video listener below.
		videoBtns[2] = (Button) findViewById(R.id.select_video_cancel_btn);
		
		initSelectVideoBtns();
		
		//cancel button
		videoBtns[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		setTitle("Select Video");
	}
	
	private void initSelectVideoBtns() {
		// Portrait labels say top/bottom and landscape labels say left/right; index 0 is the top
		// or left video.
		if(GeneralViewUtils.isPortrait(activity)) {
			videoBtns[0].setText("Open top video");
			videoBtns[1].setText("Open bottom video");		
		} else {
			videoBtns[0].setText("Open left video");
			videoBtns[1].setText("Open right video");
		}
		
		
		for(int i=0;i<2;i++) {
			// Copied into a final local so each listener keeps its own index: idx 0 asks for the
			// first video and 1 for the second.
			final int idx = i;
			videoBtns[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if(activity instanceof DualVideoActivity)
						((DualVideoActivity) activity).toSingleView(idx);
				}
			});
		}
	}
}
