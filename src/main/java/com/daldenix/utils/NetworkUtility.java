package com.daldenix.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtility {

	/**
	 * True when a network is connected; otherwise an alert tells the user and false is returned.
	 */
	public static boolean isNetworkAvailableWithAlert(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		GeneralViewUtils.showAlertDialog(activity, "No network connection. Please connect to the internet and try again.").show();
		return false;
	}
}
