/*
 * Lets the user replace the speedometer distance. It shows the current distance and unit from
 * SpeedometerActivity, parses the typed text as a float, and writes it back through setDist only
 * when parsing succeeds. A bad entry shows an alert and leaves the dialog open.
 */
package com.zenvetra.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetra.R;
import com.zenvetra.singleview.SpeedometerActivity;

public class InputDistanceDialog extends CusDialog{

	private final static String CURR_DISTANCE = "Current Distance: ";
	private final static String CURR_UNIT = "Current Unit: ";
	
	private TextView currDist;
	private TextView currUnit;
	private EditText newDist;
	private Button ok;
	private Button cancel;
	/**
	 * Typed as SpeedometerActivity so getDist, getUnit and setDist can be called without casts.
	 */
	private SpeedometerActivity activity;
	private TextView alertText;
	
	public InputDistanceDialog(SpeedometerActivity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_distance);
		currDist = (TextView) findViewById(R.id.curr_dist);
		currUnit = (TextView) findViewById(R.id.curr_unit);
		alertText = (TextView) findViewById(R.id.input_dist_alert_text);
		newDist = (EditText) findViewById(R.id.new_dist);
		ok = (Button) findViewById(R.id.input_distance_ok_btn);
		cancel = (Button) findViewById(R.id.input_distance_cancel_btn);
		// Read once at creation; onCreate runs only on the first show of an instance, so later
		// shows of the same instance keep these labels.
		currDist.setText(CURR_DISTANCE + activity.getDist());
		currUnit.setText(CURR_UNIT + activity.getUnit());
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String s = newDist.getText().toString();
				float d;
				try{
					// parseFloat accepts text like "12.5" or "1e3", and also negatives, since no
					// range check is made here. Empty or non-numeric text such as "abc" throws,
					// which shows the alert and returns without saving.
					d = Float.parseFloat(s);
				} catch (Exception e){
					alertText.setText("Invalid number");
					return;
				}
				activity.setDist(d);
		    	dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setTitle("Distance");
	}
}
