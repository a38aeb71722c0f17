/*
 * Sends debug-level messages to the Android log under one fixed tag while DEBUG_MODE is true.
 */
package com.daldenix.utils;

import android.util.Log;

public class MLog {
	public static final boolean DEBUG_MODE = true;
	public static final boolean LOGGER_MODE = false;
	
	public static void log(String msg) {
		if (DEBUG_MODE) {
			Log.println(Log.DEBUG, "HUNG", msg);
		}
	}

	public static void a(String msg) {
		log(msg);
	}
}
