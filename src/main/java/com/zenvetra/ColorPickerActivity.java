/*
 * Dialog-style picker that edits two colors, one for lines and one for text, and saves both to
 * private shared preferences when Back is pressed. The label text records which color is being
 * edited. setColor and setSV write to the line or text fields according to it, and lineClicked and
 * textClicked switch the label, the buttons and the shown color. ColorMap and ColorBrightnessBar
 * hold this activity and call back into it. switchColor refreshes the swatch, the RGB, HSV and hex
 * read-outs and the brightness bar.
 */
package com.zenvetra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.daldenix.utils.GeneralViewUtils;
import com.zenvetra.view.ColorBrightnessBar;
import com.zenvetra.view.ColorMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "color_picker_view")
public class ColorPickerActivity extends Activity {
	
	
	public static final int REQUEST_CODE = 1;
	
	public static final String LINE_COLOR_LABEL = "Line Color";
	public static final String TEXT_COLOR_LABEL = "Text Color";
	
	public static final String COLOR_PICKER_PREFS = "COLOR_PICKER_PREFS";
	
	@ViewById(resName = "b_color") TextView blueText;
	@ViewById(resName = "g_color") TextView greenText;
	@ViewById(resName = "r_color") TextView redText;
	@ViewById(resName = "h_color") TextView hueText;
	@ViewById(resName = "s_color") TextView saturationText;
	@ViewById(resName = "v_color") TextView valueText;
	
	@ViewById(resName = "selected_color") View selectedColor;
	
	@ViewById(resName = "color_chooser") ColorMap colorMap;
	@ViewById(resName = "color_brightness_bar") ColorBrightnessBar brightnessBar;
	
	@ViewById(resName = "cp_label") TextView label;
	@ViewById(resName = "cp_line_color_btn") Button lineColorBtn;
	@ViewById(resName = "cp_text_color_btn") Button textColorBtn;
	@ViewById(resName = "hex_color") TextView hex;
	
	/**
	 * store the value of brightness, and position of selected 
	 */
	public static final String LINE_BRIGHT_X = "LINE_BRIGHT_X";
	public static final String LINE_S = "LINE_S";
	public static final String LINE_V = "LINE_V";
	public static final String LINE_X = "lineX";
	public static final String LINE_Y = "lineY";
	
	public static final String TEXT_BRIGHT_X = "TEXT_BRIGHT_X";
	public static final String TEXT_S = "TEXT_S";
	public static final String TEXT_V = "TEXT_V";
	public static final String TEXT_X = "textX";
	public static final String TEXT_Y = "textY";
	
	/**
	 * saved colors
	 */
	private int lineColor;
	private int textColor;
	
	/**
	 * Scratch HSV buffer shared by switchColor, setColorWithSV and switchHSV; it holds the last
	 * color shown, with saturation and value possibly replaced from lineSV or textSV.
	 */
	private float[] colorHSV = new float[3];
	
	/**
	 * saturation and value chosen on the brightness bar, null until chosen
	 */
	private float[] lineSV, textSV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GeneralViewUtils.toDialogActivity(this, R.layout.color_picker_view);
		
		getWindow().setBackgroundDrawable(null);
	}
	
	@AfterViews
	protected void init(){
		
		if (!GeneralViewUtils.isTablet(this)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// set the span
		TableRow.LayoutParams lp = (TableRow.LayoutParams)hex.getLayoutParams();
		// Lets the hex read-out span three table columns.
		lp.span = 3;
		
        colorMap.setActivity(this);
        brightnessBar.setAct(this);
        
        // Every touch position is forwarded to the bar, so dragging updates continuously;
        // returning true keeps the move events of the gesture coming to this listener.
        brightnessBar.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try{
					float x = event.getX();
					brightnessBar.setSelectX(x);
				}
				catch (Exception e){}
				
				return true;
			}
        });
        
        // Colors must be loaded before initBeginState, which shows lineColor.
        loadColor();
        
        initBeginState();
	}
	
	private void loadColor(){
		SharedPreferences prefs = getSharedPreferences(COLOR_PICKER_PREFS, Context.MODE_PRIVATE);
		
		// load line color & text color
		lineColor = prefs.getInt(LINE_COLOR_LABEL, Color.RED);
		
		int textDefault = getResources().getColor(R.color.default_text_drawing);
		textColor = prefs.getInt(TEXT_COLOR_LABEL,  textDefault);
		
		float[] hsv = new float[3];
		
		Color.colorToHSV(textDefault, hsv);
	}
	
	private void initBeginState(){
		 label.setText(LINE_COLOR_LABEL);     
	     lineColorBtn.setEnabled(false);
	     textColorBtn.setEnabled(true);
	     
	     switchColor(lineColor);
	}
	
	private void saveColor(){
		SharedPreferences prefs = getSharedPreferences(COLOR_PICKER_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt(LINE_COLOR_LABEL, lineColor);
		editor.putInt(TEXT_COLOR_LABEL, textColor);
	
		// commit writes synchronously, so both colors are stored before super.onBackPressed
		// finishes the activity.
		editor.commit();
	}	
	
	
	@Override
	public void onBackPressed() 
	{
		// save the state of the color picker (including color)
		saveColor();
		
		super.onBackPressed();
	}
	
	public void setColor(int color)
    {
		if (label.getText().toString().equals(LINE_COLOR_LABEL))
			lineColor = color;
		else
			textColor = color;
		
		switchColor(color);
    }
	
	/**
	 * Keeps the incoming hue but applies the saturation and value saved by setSV for the current
	 * target, if any. For example, pure red (0, 1, 1) with lineSV {0.5, 0.8} becomes HSV (0, 0.5,
	 * 0.8) before it is stored and shown.
	 */
	public void setColorWithSV(int color)
	{
		Color.colorToHSV(color, colorHSV);
		switchHSV();
		
		color = Color.HSVToColor(colorHSV);
		setColor(color);
	}
	
	public void setSV(float s, float v){
		if (label.getText().toString().equals(LINE_COLOR_LABEL))
			lineSV = new float[] {s, v};
		else
			textSV = new float[] {s, v};
	}
	
	public void switchColor(int color)
	{
		 selectedColor.setBackgroundColor(color);
		    
	     String r = "" + Color.red(color);
	     String g = "" + Color.green(color);
	     String b = "" + Color.blue(color);
	    
	     redText.setText(r);
	     greenText.setText(g);
	     blueText.setText(b);
	     
	     Color.colorToHSV(color, colorHSV);
	     
	     hueText.setText(String.format("%.3f", colorHSV[0]));
	     saturationText.setText(String.format("%.3f", colorHSV[1]));
	     valueText.setText(String.format("%.3f", colorHSV[2]));
	     
	     // Masking drops alpha so six hex digits show; opaque red 0xFFFF0000 prints #FF0000.
	     String h = String.format("#%06X", (0xFFFFFF & color));
	     hex.setText(h);

        brightnessBar.setColor(color);
	}
	
	public void switchHSV()
	{
		// Copies the saved pair into slots 1 and 2 of colorHSV and leaves the hue; nothing changes
		// while the current target has no saved pair.
		float[] sv = label.getText().toString().equals(LINE_COLOR_LABEL) ? lineSV : textSV;
		if (sv != null)
			System.arraycopy(sv, 0, colorHSV, 1, 2);
	}
	
	public void textClicked(View view){
	     // The label changes first because switchHSV and later setColor and setSV calls read it to
	     // pick the text target.
	     label.setText(TEXT_COLOR_LABEL);
	     
	     lineColorBtn.setEnabled(true);
	     textColorBtn.setEnabled(false);

	     switchHSV();
	     switchColor(textColor);
	 }
	
	 public void lineClicked(View view){
	     label.setText(LINE_COLOR_LABEL);
	     
	     lineColorBtn.setEnabled(false);
	     textColorBtn.setEnabled(true);

	     switchHSV();
	     switchColor(lineColor);
	 }
}
