/*
 * Shows delay choices from 5 to 30 seconds. Tapping one starts a delayed-preview activity with
 * that delay as a long extra, and the API level decides which of two activity classes is launched.
 * Cancel only closes the dialog.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.daldenix.utils.MLog;
import com.quarotia.ContinuousCaptureTextureViewActivity;
import com.zenvetra.R;
import com.zenvetra.videorecord.PreviewDelayActivity;

public class PreviewDelaySelectionDialog extends CusDialog {

    private Button cancel;
	private ListView selections;
	private long seconds;
	private String[] items;
	private ArrayAdapter<String> adapter;
	
	public PreviewDelaySelectionDialog(Activity context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_preview_delay_selection);
		
        //initialize
        cancel = (Button)findViewById(R.id.cancel_btn);
        selections = (ListView)findViewById(R.id.selections);
        
        items = new String[26];
        //idx = 0 => 5 secs, 1 => 6 secs, ..., 25 => 30 secs
        for(int i=5;i<=30;i++) {
        	items[i-5] = i + " seconds";
        }
        
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
        selections.setAdapter(adapter);
        selections.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// ArrayAdapter reports each row's position as its id, so the third row (id 2)
				// gives 7 seconds. This offset must match the labels built above.
				seconds = id + 5;
				MLog.a("seconds = " + seconds);
				
				use();
				dismiss();
			}
        	
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setTitle("Time Delay");
    }
	
	/**
	 * On API 18 (JELLY_BEAN_MR2) and later, ContinuousCaptureTextureViewActivity is started; on
	 * older devices, PreviewDelayActivity is. Both get the delay under DELAY_TIME as a long, so
	 * the receiver must read it as a long.
	 */
	private void use() {
		Intent intent = new Intent(activity, 
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2?
				ContinuousCaptureTextureViewActivity.class : PreviewDelayActivity.class);
		intent.putExtra("DELAY_TIME", seconds);
		activity.startActivity(intent);
	}
	
}
