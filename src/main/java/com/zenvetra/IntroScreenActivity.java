/*
 * Configures the base splash screen with four tappable button rectangles for portrait and for
 * landscape, plus four click listeners added in the same record, my videos, learn and help order,
 * all before super.onCreate runs. Record, My Videos and Learn each return RESULT_OK with a REQUEST
 * code of 0, 1 or 2 and close. My Videos and Learn also pass a folder or mode name under
 * FolderActivity.MODE, in the same shape FolderActivity returns, with NEED_RELOAD false. Help
 * opens an information dialog instead, and back is ignored.
 */
package com.zenvetra;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.daldenix.utils.GeneralViewUtils;
import com.zenvetra.utils.ZSplashScreenActivity;
import com.zenvetra.view.InformationDialog;

import java.util.ArrayList;

public class IntroScreenActivity extends ZSplashScreenActivity {

	//Request constants
	public static final String REQUEST = "REQUEST";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hasOrientation = true;
		pivotScreenLayoutSize = 4;
		tempPortraitButtonRects = new RectF[] {
			    new RectF(225, 574, 404, 752),  //Record from camera
			    new RectF(445, 574, 627, 752),  //My videos button
			    new RectF(225, 831, 404, 1013), //Learn button
			    new RectF(445, 831, 627, 1013)  //Help button
		};
		tempLandscapeButtonRects = new RectF[] {
			    new RectF(252, 419, 421, 588),  //Record from camera
			    new RectF(454, 419, 625, 588),  //My videos button
			    new RectF(656, 419, 825, 588),  //Learn button
			    new RectF(858, 419, 1025, 588)  //Help button
		};
		// The listeners are added in the same order as the rectangles in both arrays.
		listeners = new ArrayList<View.OnClickListener>();
		listeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordBtnClicked();
			}
		});
		listeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myVideosBtnClicked();
			}
		});
		listeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				learnBtnClicked();
			}
		});
		listeners.add(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpBtnClicked();
			}
		});
		super.onCreate(savedInstanceState);
	}
	
	private void recordBtnClicked(){
		//Set result
		Intent resultIntent = new Intent();
		resultIntent.putExtra(REQUEST, 0);
		setResult(RESULT_OK,resultIntent);
		finishActivity(6);
		finish();
	}
	
	private void myVideosBtnClicked(){
		//Set result
		Intent resultIntent = new Intent();
		resultIntent.putExtra(REQUEST, 1);
		// This matches the result FolderActivity.openFolder sends, so the caller can treat it as
		// opening "My Videos" with no reload needed.
		resultIntent.putExtra(FolderActivity.MODE, "My Videos");
		resultIntent.putExtra(FolderActivity.NEED_RELOAD, false);
		setResult(RESULT_OK,resultIntent);
		finishActivity(6);
		finish();
	}
	
	private void learnBtnClicked(){
		//Set result
		Intent resultIntent = new Intent();
		resultIntent.putExtra(REQUEST, 2);
		resultIntent.putExtra(FolderActivity.MODE, "Learn Mode");
		resultIntent.putExtra(FolderActivity.NEED_RELOAD, false);
		setResult(RESULT_OK,resultIntent);
		finishActivity(6);
		finish();
	}
	
	private void helpBtnClicked(){
		final InformationDialog infoDialog = new InformationDialog(this);
		infoDialog.show();
		// The orientation stays locked after the dialog is shown. Nothing in this class unlocks
		// it.
		GeneralViewUtils.lockOrientation(this);
	}

	/**
	 * The empty body disables back, so the screen closes only through the record, my videos or
	 * learn buttons.
	 */
	@Override
	public void onBackPressed() {

	}
}
