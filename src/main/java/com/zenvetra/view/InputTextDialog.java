/*
 * Serves as the base for one-line text prompts: an edit field with OK and Cancel that the back key
 * cannot cancel. Each show clears the field and raises the keyboard. OK hands the field to the
 * OkListener, which decides whether to dismiss; Cancel just dismisses.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldenix.utils.GeneralViewUtils;
import com.zenvetra.R;

public class InputTextDialog extends CusDialog{

	protected EditText edtxt;
	protected Button ok, cancel;
	/**
	 * Must be set before OK is pressed. The two-argument constructor leaves it null, so subclasses
	 * that use that constructor assign themselves.
	 */
	public OkListener listener;
	
	public InputTextDialog(Activity context, String title, OkListener l) {
		super(context, R.style.SmallTitleDialogTheme);
		listener = l;
		commonInit(title);
	}
	
	public InputTextDialog(Activity context, String title) {
		super(context, R.style.SmallTitleDialogTheme);
		commonInit(title);
	}
	
	private void commonInit(String title){
		setTitle(title);
		setCancelable(false);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_draw_text);
		edtxt = (EditText) findViewById(R.id.draw_text);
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
		edtxt.setFocusable(true);
	    edtxt.setFocusableInTouchMode(true);

	}
	
	@Override
	public void show(){
		super.show();
		// Clears the field on every show, so subclasses that prefill must set their text after
		// calling super.show().
		edtxt.setText("");
		GeneralViewUtils.showKeyboard(getWindow(), edtxt);		
	}
	
	private void okClicked() {
		// Passes null for the dialog argument, so listeners cannot rely on it and use their own
		// reference instead.
		listener.onClick(null, edtxt);
	}
	
	public interface OkListener{
		public void onClick(CusDialog dialog, EditText edtxt);
	}

	
}
