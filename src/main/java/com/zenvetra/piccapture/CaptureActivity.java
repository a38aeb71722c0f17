/*
 * Shows the bitmap left in CaptureUtility.capturedBitmap beside a text field and a list of
 * options, and tapping an option inserts its text at the cursor. When
 * PropertiesLoader.isPdfHasSelectStroke() is true, the options are the stages of a PlistPdfStroke,
 * taken from the "STROKE" extra or picked in a SelectPdfStrokePopup added to layout_2. Otherwise
 * they come from PlistUtility.loadPdfMessage, and the change-stroke button opens a message editor
 * dialog. Saving writes the bitmap and text under the parent path, passes the stroke to
 * VideoActivity's static fields and clears the shared bitmap.
 */
package com.zenvetra.piccapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.utils.PropertiesLoader;
import com.quarotia.utils.CaptureUtility;
import com.zenvetra.R;
import com.zenvetra.VideoActivity;
import com.zenvetra.model.PlistPdfStroke;
import com.zenvetra.utils.PlistUtility;
import com.zenvetra.utils.VideoUtility;
import com.zenvetra.view.PdfEditMessageDialog;
import com.zenvetra.view.PdfEditMessageDialog_;
import com.zenvetra.view.SelectPdfStrokePopup;

import java.util.ArrayList;

public class CaptureActivity extends Activity implements AdapterView.OnItemClickListener {
	
	public static final String EXTRA_CURRENT_TEXT = "currentText";
	public static final String EXTRA_PARENT_PATH = "parentPath";
	
	private EditText editText;
	private ListView optionsListView;
	
	private SelectPdfStrokePopup.StageAdapter optionAdapter;
	private ArrayList<String> optionNames;

	private RelativeLayout layout_2;
	private ImageView imageView;
	private TextView title;
	
	private Bitmap bitmap;
	private SelectPdfStrokePopup strokePopup;
	private String parentPath;
	
	private PlistPdfStroke selectedStroke;
	
	private String editMessagesStr;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity_single);
		
		// Adjust screen size, load captured bitmap
		getWindow().setBackgroundDrawable(null);
		
		GeneralViewUtils.lockOrientation(this);
		// initComponents must run before initComponentSize and the branches below, which use the
		// views, optionNames and adapter it creates.
		initComponents();
		initComponentSize();
		
		Intent data = getIntent();
		parentPath = data.getStringExtra(EXTRA_PARENT_PATH);
		
		imageView = (ImageView)findViewById(R.id.image);
    	// The bitmap is read from a static field rather than the intent; releaseBitmap clears that
    	// field after save or back.
    	bitmap = CaptureUtility.capturedBitmap;
    	imageView.setImageBitmap(bitmap);
    	
    	if(PropertiesLoader.isPdfHasSelectStroke()) {
    		selectedStroke = (PlistPdfStroke)data.getSerializableExtra("STROKE");
    		strokePopup = new SelectPdfStrokePopup(this);
    		// With no stroke passed in, the popup is shown at once and onStrokeSelected copies its
    		// current selection into the option list.
    		if(selectedStroke == null) {
    			layout_2.addView(strokePopup.getView());
        		onStrokeSelected();
    		} else
    			updateFromSelectedStroke();
    		
    	} else {
    		// Without stroke selection the button is relabelled, changeStrokeClicked then opens
    		// the message editor, and the options are filled in place from
    		// PlistUtility.loadPdfMessage.
    		Button changeStrokeBtn = (Button)findViewById(R.id.change_stroke_btn);
    		changeStrokeBtn.setText(editMessagesStr);
    		PlistUtility.loadPdfMessage(optionNames);
    		optionAdapter.notifyDataSetChanged();
    	}
    	
		String currentText = data.getStringExtra(EXTRA_CURRENT_TEXT);
        if (currentText != null) editText.setText(currentText);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// strokePopup is created only when stroke selection is enabled, so the same check guards
		// it here.
		if(PropertiesLoader.isPdfHasSelectStroke())
			strokePopup.setupViewHeight();
	}
	
	/**
     * Initial view components
     */
    private void initComponents() {
    	
    	editText = (EditText)findViewById(R.id.edit_text);
        optionsListView = (ListView)findViewById(R.id.options);
        
        
        // This list is shared with the adapter and the message dialog; later code clears and
        // refills it in place rather than replacing it, so the adapter keeps seeing the same list.
        optionNames = new ArrayList<String>();
        
        
        optionAdapter = new SelectPdfStrokePopup.StageAdapter(this, optionNames);
		optionsListView.setAdapter(optionAdapter);
		optionsListView.setOnItemClickListener(this);
		
		layout_2 = (RelativeLayout)findViewById(R.id.capture_layout);
		imageView = (ImageView)findViewById(R.id.image);
		
		title = (TextView)findViewById(R.id.title);
		
		editMessagesStr = getResources().getString(R.string.pdf_capture_edit_msg);
		
    }
    
	/**
	 * In portrait the image and text field each get half the screen width and a quarter of its
	 * height, e.g. 1080x1920 gives 540x480. In landscape the image, text field and list each get a
	 * third of the width, e.g. 1920 gives 640, and their heights are left to the layout.
	 */
	public void initComponentSize() {
		int scrW = getWindowManager().getDefaultDisplay().getWidth();
		int scrH = getWindowManager().getDefaultDisplay().getHeight();
		if (scrW < scrH) {
			int componentW = scrW / 2;
			int componentH = scrH / 4;
			
			imageView.getLayoutParams().width = componentW;
			editText.getLayoutParams().width = componentW;
			
			imageView.getLayoutParams().height = componentH;
			editText.getLayoutParams().height = componentH;

		} else {
			int componentW = scrW / 3;
			
			imageView.getLayoutParams().width = componentW;
			editText.getLayoutParams().width = componentW;
			optionsListView.getLayoutParams().width = componentW;
		}
	}
	
	
	/**
	 * Save image and text handler
	 * 
	 * @param v
	 */
	public void saveClicked(View v) {
		// Both saves use parentPath; the stroke and the needCreatePdf flag are left in
		// VideoActivity's static fields for it to read, and the bitmap is dropped only after the
		// save has used it.
		VideoUtility.saveBitmap(this, bitmap, parentPath, true);
		VideoUtility.saveText(editText.getText().toString(), parentPath);
		VideoActivity.selectedStroke = selectedStroke;
		VideoActivity.needCreatePdf = true;
		finish();
		releaseBitmap();
	}
	
	
	/**
	 * Show the stroke selection popup, or the message editor when stroke selection is disabled
	 * 
	 * @param v
	 */
	public void changeStrokeClicked(View v) {
		if(!PropertiesLoader.isPdfHasSelectStroke()) {
			editMessagesClicked(null);
			return;
		}
			
		
		// Adds the popup only if it is not already a child of layout_2, so a repeated tap does not
		// add the same view twice, and hides the keyboard first.
		if(strokePopup.getView().getParent() != layout_2) {
			hideKeyboard();
			layout_2.addView(strokePopup.getView());
		}
	}
	
	
	@SuppressWarnings("deprecation")
	public void editMessagesClicked(View v) {
		MLog.a("PDF CAPTURE - editMessagesClicked");	
		// The dialog is built with the optionNames list itself, the same list the adapter shows.
		PdfEditMessageDialog dialog = PdfEditMessageDialog_.builder().messages(optionNames).build();
		dialog.show(getFragmentManager(), "");
	}
	
	/**
	 * Handler for finish select stroke button, finish this popup
	 * @param v
	 */
	public void finishSelectingClicked(View v) {
		if(PropertiesLoader.isPdfHasSelectStroke())
			layout_2.removeView(strokePopup.getView());
	}
	
	
	/**
	 * Only notifies the adapter, so callers must have changed optionNames before calling it.
	 */
	public void updateOptionList() {
		optionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Hide keyboard
	 */
	private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.clearFocus();
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
	
	/**
	 * Copies the popup's current selection into selectedStroke and rebuilds the options from its
	 * stages; does nothing when stroke selection is off.
	 */
	public void onStrokeSelected() {
		if(PropertiesLoader.isPdfHasSelectStroke()) {
			selectedStroke = strokePopup.getSelectedStroke();
			updateFromSelectedStroke();
		}
	}
	
	private void updateFromSelectedStroke() {
		if(PropertiesLoader.isPdfHasSelectStroke()) {
			// Both the shown names and the adapter's stage-name list are emptied before
			// updateStageList refills them, so switching strokes leaves no options from the
			// previous one; selectedStroke must be non-null here.
			optionNames.clear();
			optionAdapter.getStageNames().clear();
			title.setText("Stroke: " + selectedStroke.getName());		
			SelectPdfStrokePopup.updateStageList(selectedStroke.getStages(), optionNames, optionAdapter.getStageNames());
			optionAdapter.notifyDataSetChanged();
		}
	}
	
    @Override
    public void onBackPressed() {
    	// Going back also passes the stroke to VideoActivity, but unlike saveClicked it does not
    	// set needCreatePdf.
    	VideoActivity.selectedStroke = selectedStroke;
    	super.onBackPressed();
    	releaseBitmap();
    }



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The text is read from the tapped row view, so each row must be a TextView.
		String selectedText = ((TextView) view).getText().toString();
		optionAdapter.selectedText = selectedText;
		optionAdapter.notifyDataSetChanged();
		// The newline is added after the adapter stores the selection, so the adapter's
		// selectedText lacks it.
		selectedText += "\n";

		// Inserts at the selection end, e.g. with the cursor at 5 and the option "Intro",
		// "Intro\n" fills positions 5 to 11.
		int currentCursor = editText.getSelectionEnd();
		editText.getText().insert(currentCursor, selectedText);

		if (optionAdapter.isHeaderSelected(optionAdapter.selectedText)) {
			Spannable str = editText.getText();
			// The bold span covers only the option's own text, not the added newline: with cursor
			// 5 and "Intro" it spans 5 to 10.
			str.setSpan(new StyleSpan(Typeface.BOLD), currentCursor,optionAdapter.selectedText.length() + currentCursor,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	private void releaseBitmap() {
		// Clears both the local and the static reference so the bitmap is not held after this
		// screen closes.
		bitmap = null;
		CaptureUtility.capturedBitmap = null;
	}
}
