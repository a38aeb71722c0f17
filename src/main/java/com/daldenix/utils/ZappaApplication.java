/*
 * Captures the application context at startup and exposes it, and the files directory, through
 * static methods, so static helpers such as SettingUtility can reach them.
 */
package com.daldenix.utils;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

public class ZappaApplication extends Application
{
	private static Context context;

	class LoggerAsyncTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... voids)
		{
			// The loop body runs at least once: it waits three seconds, copies logcat output
			// through FileLogger, repeats while isRunnable holds, then closes the logger.
			do
			{
				try
				{
					Thread.sleep(3000);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				FileLogger.writeFromLogcat();
			}
			while (FileLogger.isRunnable());
			FileLogger.close();
			return null;
		}
	}

	private LoggerAsyncTask loggerAsyncTask;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Until this runs, getAppContext returns null and getAppDir cannot resolve a directory.
		context = getApplicationContext();
	}
	  @Override
	  public void onTerminate()
	  {
	    MLog.a( "Application TERMINATE");
	    super.onTerminate();
	  }
	public static String getAppDir()
	{
		return context.getFilesDir().getAbsolutePath();
	}

	public static Context getAppContext()
	{
		return ZappaApplication.context;
	}
}
