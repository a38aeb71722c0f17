/*
 * Downloads a Dropbox video named in the start intent on the IntentService worker thread and keeps
 * a notification up while the service exists. onCreate gets the NotificationManager and then posts
 * the notification. onHandleIntent reads EXTRA_FILE_NAME and blocks on
 * ImportVideoActivity.downloadFromDropbox, then broadcasts completion. If that call throws, no
 * broadcast is sent. onDestroy cancels the notification by the same id and shows a toast.
 */
package com.zenvetra;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.daldenix.utils.MLog;

public class DropboxVideoDownloadingService extends IntentService{

	//Unique identifiers
	public static final String DROPBOX_VIDEO_DOWNLOADING = "com.zenvetra.DropboxVideoDownloadingService";
	public static final String EXTRA_FILE_NAME = "EXTRA_FILE_NAME";
	public static final String EXTRA_FILE_INPUT = "EXTRA_FILE_INPUT";
	
	private NotificationManager notificationManager;
	/**
	 * The app_name resource int doubles as the notification id. Posting and cancelling both use
	 * this field, so onDestroy removes exactly the notification that onCreate posted.
	 */
	private int NOTIFICATION = R.string.app_name;
	
	
	private String fileName;
	
	public DropboxVideoDownloadingService(){
		super(DROPBOX_VIDEO_DOWNLOADING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// This must be assigned before showNotification runs, because that method calls notify on
		// it.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		showNotification();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Queued intents are handled one at a time, and each download finishes before the next
		// intent starts.
		MLog.a("DropboxVideoDownloadingService - Start handling service");
		this.fileName = intent.getStringExtra(EXTRA_FILE_NAME);
		//Download video from Dropbox
		ImportVideoActivity.downloadFromDropbox(fileName);
		
		//Notify listeners that the download has finished
		Intent resultIntent = new Intent();
		// Package.toString() gives "package com.zenvetra" plus any version text, not the bare
		// package name, so receivers must build the action the same way.
		resultIntent.setAction(DropboxVideoDownloadingService.class.getPackage().toString());
		sendBroadcast(resultIntent);
	}
	
	@Override
	public void onDestroy() {
		// IntentService stops itself only after its queue is empty, so the notification and toast
		// end once per batch of downloads, not once per file.
		super.onDestroy();	
		//Cancel the notification
		notificationManager.cancel(NOTIFICATION);
		Toast.makeText(this, "Video Imported", Toast.LENGTH_LONG).show();
	}
	
	private void showNotification(){
		CharSequence contentText = "Downloading video from Dropbox"; 
		// Tapping the notification opens ImportVideoActivity, using request code 0 and no flags.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,ImportVideoActivity.class), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		Notification notification = builder
			.setContentIntent(contentIntent)
			.setSmallIcon(R.drawable.app_icon)
			.setTicker(contentText)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentTitle("Dropbox Downloading")
			.setContentText(contentText).build();
		notificationManager.notify(NOTIFICATION,notification);
	}

}
