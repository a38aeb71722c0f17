/*
 * Finds a free file path by appending 1, 2, 3… before the extension until no file exists there,
 * e.g. clip.mp4 taken gives clip1.mp4.
 */
package com.zenvetra.utils;

import android.util.Log;

import java.io.File;

public class FileUtility {
	private static final String TAG = "FileUtilitiy";

	public static String checkAndRenameFile(String filePath) {
		Log.i(TAG, "Input file path" + filePath);
		File file = new File(filePath);

		// Splits at the last dot, so the path must contain one.
		String fileName = filePath.substring(0, filePath.lastIndexOf("."));
		String fileExtension = filePath.substring(filePath.lastIndexOf("."), filePath.length());

		int number = 0;

		while (file.exists()) {
			number++;
			filePath = fileName + String.valueOf(number) + fileExtension;
			file = new File(filePath);
		}
		Log.i(TAG, "Output file path" + filePath);
		return filePath;
	}

}
