/*
 * Edits the global SettingUtility.recordDelay through a numeric field, reusing the draw-text
 * layout. Each show fills the field with the current value. OK parses an integer, clamps negatives
 * to zero, saves it and closes, while text that cannot be parsed leaves the dialog open and the
 * setting unchanged.
 */
package com.zenvetra.view;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldenix.utils.SettingUtility;
import com.zenvetra.R;
import com.zenvetra.SettingActivity;

public class InputRecordDelayDialog extends CusDialog{

	private EditText recordDelayTxt;
	private Button ok;
	private Button cancel;
	
	public InputRecordDelayDialog(SettingActivity context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_draw_text);
		recordDelayTxt = (EditText) findViewById(R.id.draw_text);
		ok = (Button) findViewById(R.id.draw_text_ok_btn);
		cancel = (Button) findViewById(R.id.draw_text_cancel_btn);
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				okClicked();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Restricts the keyboard to digits, but okClicked still guards against empty or
		// out-of-range text.
		recordDelayTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
		setTitle("Enter new record delay");
	}
	
	@Override
	public void show(){
		super.show();
		// Runs after super.show() so the field already exists on the first show, when onCreate
		// runs inside show.
		recordDelayTxt.setText(SettingUtility.recordDelay + "");
	}
	
	private void okClicked() {
		String s  = recordDelayTxt.getText().toString();
		int time;
		try{
			time = Integer.parseInt(s);
			// For example, "-5" is saved as 0. An empty field or "99999999999", which overflows
			// int, throws and returns without saving.
			if (time<0) time = 0;
		} catch (Exception e){
			return;
		}
		SettingUtility.recordDelay = time;
		dismiss();
	}
	
}
