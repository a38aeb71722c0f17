/*
 * Deletes one file from the app directory on external storage after waiting about two minutes,
 * running on the IntentService's worker thread. The file name comes from an extra keyed by
 * VIDEO_REMOVING_ACTION.
 */
package com.zenvetra;

import android.app.IntentService;
import android.content.Intent;

import com.daldenix.utils.MLog;
import com.zenvetra.utils.VideoUtility;

import java.io.File;

public class TempVideoRemovingService extends IntentService  {

	public static final String VIDEO_REMOVING_ACTION = "com.cricketcoach.TempVideoRemovingService";

	public TempVideoRemovingService() {
		super(VIDEO_REMOVING_ACTION);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MLog.a("TempVideoRemovingService - Start handling service");
		String fileName = intent.getStringExtra(VIDEO_REMOVING_ACTION);
		// 120 sleeps of 1000 ms give the two-minute delay; an interrupted sleep is ignored and
		// still counted.
		for (int i = 0; i < 120; i++) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}

			MLog.a("TempVideoRemovingService - " + i);
		}

		File f = new File(VideoUtility.getAppDirInSdCard() + fileName);
		f.delete();
	}

}
