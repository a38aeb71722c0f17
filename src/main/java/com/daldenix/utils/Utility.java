package com.daldenix.utils;

import android.content.Context;

public class Utility {

	/**
	 * Loads a class of the app's own package by its name there, e.g. "R$drawable" or
	 * "SplashScreenActivity". Returns null when there is no such class.
	 */
	public static Class getClass(String name) {
		try {
			Context context = ZappaApplication.getAppContext();
			return context.getClassLoader().loadClass(context.getPackageName() + "." + name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
