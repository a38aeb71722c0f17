/*
 * Appends the device's logcat output to a text file on external storage, in a folder named after
 * the app. Each call to writeFromLogcat dumps logcat, writes it through a writer that is opened on
 * first use and kept open, and then clears logcat. As a result, the next call appends only newer
 * lines. close releases the writer, and isRunnable reports whether it is currently open.
 */
package com.daldenix.utils;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.daldenix.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

public class FileLogger {
	
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Built when the class loads, so ZappaApplication's context must already be available.
	 */
	private static final String LOG_PATH = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/" +
							ZappaApplication.getAppContext().getResources()
							.getString(R.string.app_name) + "/zappa_log.txt";
	private static File file = new File(LOG_PATH);
	private static PrintWriter writer;
	
	public static void writeFromLogcat() {
		try {
			if (writer == null) {
				writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
			}
			
			// "-d" dumps the current buffer and exits, so the read loop ends when the output runs
			// out.
			Process process = 	Runtime.getRuntime().exec("logcat -v long -d");
			BufferedReader bufferedReader = 
					new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = bufferedReader.readLine()) != null)
			{
				writer.println(line);
			}
			bufferedReader.close();
			process.getErrorStream().close();
			process.getOutputStream().close();
			process.destroy();
			// Clearing logcat after the dump keeps the next call from writing the same lines
			// again.
			Process clearProcess = Runtime.getRuntime().exec("logcat -c");
			clearProcess.getInputStream().close();
			clearProcess.getErrorStream().close();
			clearProcess.getOutputStream().close();
			// Blank lines separate consecutive dumps. Output stays in the buffer until it fills or
			// close() runs.
			writer.println("\n\n\n");
		} catch (IOException e) {
			MLog.log("FileLogger - writeFromLogcat ERROR");
			e.printStackTrace();
		}
	}
	
	public static void close() {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}
	
	public static boolean isRunnable() {
		return writer != null;
	}
}
