/*
 * Static helpers for activity windows and views. They cover orientation locking, dialog builders
 * that unlock orientation when dismissed, tablet-versus-phone dialog setup, equal-width bar
 * buttons with inserted dividers, notifications, colour parsing and keyboard focus. The dialog
 * methods return builders rather than showing the dialog, so callers must call show().
 * lockOrientation and unlockOrientation are meant to be used as a pair around a dialog.
 */
package com.daldenix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.daldenix.R;

public class GeneralViewUtils {
	/**
	 * Caches the computed height. A value of zero means it has not been computed yet.
	 */
	private static int statusBarHeight = 0;
	
	public static int getStatusBarHeight(Activity act) {
		if (act != null && statusBarHeight == 0) {
			Rect visibleFrame= new Rect();
			Window window= act.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
			// Uses a fixed 25dp rather than the measured frame. For example, at density 2.0 the
			// height is ceil(50.0) = 50 px. A null activity returns the cached value, which may be
			// 0.
			statusBarHeight = (int)Math.ceil(25 * act.getResources().getDisplayMetrics().density);
			return statusBarHeight;
		}
		else {
			return statusBarHeight;
		}
	}
	
	private static int getScreenOrientation(Activity activity)
	{
	    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	    int orientation = activity.getResources().getConfiguration().orientation;

	    int result;
	    // Combines the configuration's orientation with the display rotation to get a fixed
	    // orientation. For example, landscape at ROTATION_270 gives
	    // SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
	    switch (orientation) {
	        case Configuration.ORIENTATION_PORTRAIT:
	            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
	                result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	            else
	                result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	            break;
	        case Configuration.ORIENTATION_LANDSCAPE:
	            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
	                result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	            else                    
	                result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	            break;
	        default:
	            result = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	            break;
	    }      

	    return result;
	}

	/**
	 * Pins the current orientation. unlockOrientation hands control back to the sensor.
	 */
	public static void lockOrientation(Activity activity) {
		final int orientation = getScreenOrientation(activity);
		activity.setRequestedOrientation(orientation);
	}

	public static void unlockOrientation(Activity activity) {
	    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}	
	
	public static boolean isPortrait(Activity activity) {
        // Returns false for a square display, because the width must be strictly smaller than the
        // height.
        return activity.getWindowManager().getDefaultDisplay().getWidth() < 
        					activity.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	public static AlertDialog.Builder showAlertDialog(final Context context, String message) {
		// The dialog is built but not shown. The OK button dismisses it and, when the context is
		// an Activity, unlocks orientation.
		return new AlertDialog.Builder(context)
				.setMessage(message)
	   			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
	   					public void onClick(DialogInterface dialog, int whichButton){
	   						dialog.dismiss();
	   						if (context instanceof Activity) {
	   							unlockOrientation((Activity)context);
	   						}
	   					}
	   			});
	}

	public static AlertDialog.Builder showConfirmDialog(final Context context, String message, final Command action) {
		return new AlertDialog.Builder(context)
				.setMessage(message)
	   			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	   						public void onClick(DialogInterface dialog, int whichButton){
	   							// Dismissing and unlocking happen only when an action was
	   							// supplied, after that action runs.
	   							if (action != null) {
	   								action.perform();
	   								dialog.dismiss();
	   								if (context instanceof Activity) {
	   		   							unlockOrientation((Activity)context);
	   		   						}
	   							}
	   						}
	   			})
	   			.setNegativeButton("No", new DialogInterface.OnClickListener() {
	   						public void onClick(DialogInterface dialog, int whichButton){
	   							dialog.dismiss();
	   							if (context instanceof Activity) {
		   							unlockOrientation((Activity)context);
		   						}
	   						}
	   			});
	}
	
	public static AlertDialog.Builder showWarningDialog(final Context context, String message, final Command action) {
		return new AlertDialog.Builder(context)
				.setTitle("WARNING")
				.setMessage(message)
	   			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
	   					public void onClick(DialogInterface dialog, int whichButton){
	   						// The dialog is always dismissed, but orientation is unlocked only
	   						// when an action was supplied.
	   						if (action != null) {
	   							action.perform();
	   							if (context instanceof Activity) {
	   		   							unlockOrientation((Activity)context);
	   		   						}
	   						}
	   						dialog.dismiss();
	   					}
	   			});
	}
	
	public static void toDialogActivity(Activity activity, int layoutId) {
		// -1 is LayoutParams.MATCH_PARENT, so on tablets the content fills the window.
		toDialogActivity(activity, layoutId, -1, -1);
	}
	
	public static void toDialogActivity(Activity activity, int layoutId, int dialogWidth, int dialogHeight) {
		// Only xlarge screens get the resized, non-cancelling dialog window. All other screens
		// just get ZappaTheme applied.
		if (isTablet(activity)) {
			activity.setFinishOnTouchOutside(false);
			activity.getWindow().getDecorView().findViewById(android.R.id.content).getLayoutParams().width = dialogWidth;
			activity.getWindow().getDecorView().findViewById(android.R.id.content).getLayoutParams().height = dialogHeight;
		} else {
			activity.setTheme(R.style.ZappaTheme);
		}
	}
	
	public static void calculateHorizontalBarButtonsWidth(Activity activity, ImageButton ... imageButtons) {
		calculateHorizontalBarButtonsWidth(
				activity.getWindowManager().getDefaultDisplay().getWidth(), imageButtons);
	}
	
	public static void calculateHorizontalBarButtonsWidth(int screenWidth, ImageButton ... imageButtons) {
		// Uses integer division, so any remainder is left unused. For example, 1080/7 = 154 per
		// button leaves 2 px spare. With no buttons, the division throws ArithmeticException.
		int btnW = screenWidth / imageButtons.length;
		for (ImageButton b : imageButtons) {
			b.getLayoutParams().width = btnW;
		}
	}
	
	public static void calculateHorizontalBarButtonsWidth(Activity activity, ViewGroup parentView) {
		if (parentView != null) {
			int count = parentView.getChildCount();
			// Works the same way as the varargs overload, using the full display width. A group
			// with no children also divides by zero.
			int btnW = activity.getWindowManager().getDefaultDisplay().getWidth() / count;
			for (int i = 0; i < count; i++) {
				View v = parentView.getChildAt(i);
				v.getLayoutParams().width = btnW;
			}
		}
	}
	
	public static void addDividerToBottomBar(Activity activity, TableLayout ctrl) {
		// Dividers are added only when the properties enable them. The first child is cast to
		// TableRow.
		if (PropertiesLoader.isBottomBarHasDivider()) {
			TableRow row = (TableRow)ctrl.getChildAt(0);
			if (row != null) {
				addDividerToBottomBar(activity, row);
			}
			else {
				TableLayout.LayoutParams dividerLayout = new TableLayout.LayoutParams(
																	1, LayoutParams.MATCH_PARENT);
				for (int i = 1; i < ctrl.getChildCount(); i = i + 2) {
					View v = new View(activity);
					v.setBackgroundColor(Color.GRAY);
					ctrl.addView(v, i, dividerLayout);
				}
			}
		}
	}
	
	public static void addDividerToBottomBar(Activity activity, TableRow ctrl) {
		addDividerToBottomBar(activity, ctrl, Color.GRAY);
	}
	
	public static void addDividerToBottomBar(Activity activity, TableRow row, int dividerColor) {
		TableRow.LayoutParams dividerLayout = new TableRow.LayoutParams(
																1, LayoutParams.MATCH_PARENT);
		// The loop re-reads the child count after each insert. For buttons A, B and C, a divider D
		// goes in at 1 and then at 3, giving A D B D C, and the loop stops at 5.
		for (int i = 1; i < row.getChildCount(); i = i + 2) {
			View v = new View(activity);
			v.setBackgroundColor(dividerColor);
			row.addView(v, i, dividerLayout);
		}
	}
	
	public static void hideStatusBar(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	public static boolean isTablet(Context context) {
		// Only the xlarge size class counts as a tablet, so large screens are treated as phones.
		return	(context.getResources().getConfiguration().screenLayout & 
			    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	public static NotificationCompat.Builder createNotificationBuilder(	Activity activity, 
																	String title, String text) {
		// Ongoing notifications cannot be swiped away, so callers must cancel them.
		return new NotificationCompat.Builder(activity)
	      .setContentTitle(title)
	      .setContentText(text)
	      .setSmallIcon(R.drawable.app_icon)
	      .setOngoing(true);
	}
	
	public static void inflateViewGroup(Context context, ViewGroup viewGroup, int layoutResId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of viewGroup.
		inflater.inflate(layoutResId, viewGroup, true);
	}
	
	/**
	 * For example, "FF0000" parses to 16711680, and subtracting 16777216 gives -65536, which is
	 * 0xFFFF0000.
	 */
	public static int toColor(String colorHexStr) {
		// parses an RRGGBB string and sets the alpha byte to 0xFF
		return Integer.parseInt(colorHexStr, 16) - 0x1000000;
	}
	
	public static void showKeyboard(Window window, EditText editTxt) {
		// The field takes focus first so that the forced soft keyboard types into it.
		editTxt.requestFocus();
	    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
}
