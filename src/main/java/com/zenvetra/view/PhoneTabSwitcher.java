/*
 * Shows folder names in a spinner drawn with a theme-colored border and arrow, and opens the
 * chosen folder when one is selected. The no-argument init must be called after construction to
 * load the names and register the spinner as its own listener. The selectUIOnly flag separates
 * user picks from restored ones: a touch clears it and state restore sets it. My Folders calls
 * mainActivity.myFolderClicked only while the flag is false; otherwise the named folder is opened
 * through LaunchActivity's section adapter.
 */
package com.zenvetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldenix.utils.MLog;
import com.daldenix.utils.PropertiesLoader;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.utils.FolderUtility;
import com.zenvetra.view.drawtype.Painter;

import java.util.ArrayList;

public class PhoneTabSwitcher extends Spinner implements
		AdapterView.OnItemSelectedListener {

	public PhoneTabSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PhoneTabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhoneTabSwitcher(Context context) {
		super(context);
		init(context);
	}

	public boolean selectUIOnly;
	public LaunchActivity mainActivity;

	private int themeColor;
	private Paint strokePaint, arrowPaint;
	private Bitmap arrowBmp;

	private void init(Context ctx) {
		// A theme color of 0 counts as unset and gives white.
		themeColor = PropertiesLoader.getThemeColor() != 0 ? PropertiesLoader
				.getThemeColor() : Color.WHITE;
		strokePaint = new Painter(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setAlpha(255);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3);
		strokePaint.setColor(themeColor);

		arrowPaint = new Painter(Paint.ANTI_ALIAS_FLAG);
		arrowPaint.setAlpha(255);
		arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		arrowPaint.setColor(themeColor);

		arrowBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.spinner_arrow);
	}

	public void init() {
		ArrayList<String> folders = FolderUtility.getFolderButtonNames();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				R.layout.spinner, folders) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTextColor(themeColor);
				return v;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
		setOnItemSelectedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		selectUIOnly = false;
		return super.onTouchEvent(event);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		selectUIOnly = true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		MLog.a("ITEM " + id);
		String value = (String) parent.getItemAtPosition(position);
		// When selectUIOnly is true, as after a restore, My Folders takes the else branch and is
		// opened as a folder by name.
		if (!selectUIOnly && value.equals("My Folders")) {
			mainActivity.myFolderClicked(null);
		} else {
			LaunchActivity.getSectionAdapter().openFolder(value);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the border over the full bounds with the stroke paint.
		canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);

		// draw arrow
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		// Draws a right triangle near the bottom-right corner, sized by height. For example, width
		// 200 and height 50 give the points (175, 45), (195, 45) and (195, 25).
		path.moveTo(getWidth() - 0.5f * getHeight(), getHeight() * 0.9f);
		path.lineTo(getWidth() - 0.1f * getHeight(), getHeight() * 0.9f);
		path.lineTo(getWidth() - 0.1f * getHeight(), getHeight() * 0.5f);
		path.close();
		canvas.drawPath(path, arrowPaint);
	}
}
