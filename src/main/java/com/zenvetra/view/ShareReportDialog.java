/*
 * Shows a dialog that shares a generated PDF report by email, Dropbox or SugarSync. Each share
 * button first checks the storage write permission, and only when it is granted does it hide the
 * dialog and run the chosen action. Email and Dropbox send a public copy made by copyToPublic; the
 * path of that copy is cached in publicFile, so later shares from the same dialog reuse it.
 * SugarSync is given the original report path instead. The Dropbox upload runs in a background
 * task that shows a progress notification and reports the outcome in an alert.
 */
package com.zenvetra.view;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.utils.NetworkUtility;
import com.daldenix.utils.VideoAndFileUtils;
import com.zenvetra.AbstractDropboxActivity;
import com.zenvetra.ImportVideoActivity;
import com.zenvetra.R;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.PdfUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShareReportDialog extends CusDialog {
	private Button email, dropbox, sugarsync, cancel;
	public final String TEMP_PDF_SHARE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CricketCoach/Temp_Reports";
	private String reportFileName, pdfReportDir, publicFile;
	public static final String UPLOAD_FAIL = "Upload failed";
	public static final String UPLOAD_SUCCESS = "Upload successful";
	/**
	 * Request code passed to requestPermissions, so the host activity's permission callback can
	 * tell this request apart from others.
	 */
	private final int SHARE_PERMISSIONS_REQUEST = 1101;
	
	/**
	 * reportFileName is the base name without ".pdf", and pdfReportDir has no trailing slash,
	 * because paths are built as dir + "/" + name + ".pdf". publicFile starts null so that the
	 * first share makes the public copy.
	 */
	public ShareReportDialog(AbstractDropboxActivity activity, String reportFileName, String pdfReportDir) {
		super(activity);
		this.reportFileName = reportFileName;
		this.pdfReportDir = pdfReportDir;
		this.publicFile = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_report);
		email = (Button) findViewById(R.id.share_via_email_btn);
		dropbox = (Button) findViewById(R.id.dropbox_btn);
		sugarsync = (Button) findViewById(R.id.sugarsync_btn);
		cancel = (Button) findViewById(R.id.share_report_cancel_btn);
		
		
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the permission is missing, the click only starts the system request and the
				// share does not run; the user has to tap again after granting it.
				if(checkAndRequestPermission()){
					hide();
					email();
				}
			}
		});
		
		dropbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkAndRequestPermission()){
					hide();
					dropbox();
				}
			}
		});

		sugarsync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkAndRequestPermission()){
					hide();
					sugarsync();
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelClicked();
			}
		});
		setTitle("Share Report");
	}
	/**
	 * Copies the report into PdfUtility.PDF_DIR under a free name and returns that absolute path.
	 * The name is joined straight onto PDF_DIR, so PDF_DIR must end with a separator. Once a copy
	 * exists, its cached path is returned with no further copying.
	 */
	public String copyToPublic(){
		if(publicFile == null){
			String pdfFile = pdfReportDir + "/" + reportFileName + ".pdf";
			String destinationFile = PdfUtility.PDF_DIR + reportFileName + ".pdf";
			File destFile = new File(destinationFile);
			int i = 0;
			// Appends a counter until the name is unused. For example, if "Match.pdf" and
			// "Match0.pdf" exist, this tries "Match1.pdf" and stops there.
			while( destFile.exists() ) {
				destFile = new File(PdfUtility.PDF_DIR + reportFileName + i + ".pdf");
				i++;
			}
			destinationFile = destFile.getAbsolutePath();
			MLog.a("copy to public: " + pdfFile + " " + destinationFile);
			VideoAndFileUtils.copyFile(pdfFile, destinationFile);
			// Caching the path keeps repeated email or Dropbox shares from creating more numbered
			// copies.
			publicFile = destinationFile;
		}
		return publicFile;
	}

	/**
	 * Returns true below API 23, where storage permission is granted at install, or when it is
	 * already held; otherwise it fires the runtime request and returns false.
	 */
	private boolean checkAndRequestPermission(){
		boolean granted;
		if(Build.VERSION.SDK_INT>=23){
			if(activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
				String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
				activity.requestPermissions(permissions, SHARE_PERMISSIONS_REQUEST);
				granted = false;
			} else {
				granted = true;
			}
		} else {
			granted = true;
		}
		return granted;
	}

	public void email(){
		String tempPath = copyToPublic();
		MLog.a("report file path: " + tempPath);
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report for you");
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.parse("file://"+tempPath));
		// The chooser's result comes back to the activity's onActivityResult with request code 5.
		activity.startActivityForResult(Intent.createChooser(emailIntent, "Send email..."), 5);
		cancelClicked();
	}
	
	public void dropbox(){
		// The task runs asynchronously, and the dialog is dismissed at once. The task still
		// reaches the outer activity and copyToPublic.
		new DropboxNotificationThread().execute();
		cancelClicked();
	}
	
	public void sugarsync(){
		// Returns early without uploading when the network check fails.
		if(!NetworkUtility.isNetworkAvailableWithAlert(activity)) return;
		ImportVideoActivity iva = new ImportVideoActivity();
		// Wraps the original report path, not the public copy, in a VideoData so the SugarSync
		// upload can carry the PDF. The Uri is the bare path parsed, with no scheme.
		iva.uploadedVideo = new VideoData(reportFileName, 0, null, Uri.parse(pdfReportDir + "/" + reportFileName + ".pdf"), false, false, null);
		iva.uploadedFileName = reportFileName + ".pdf";
		iva.initSugarSync(activity, false);
		cancelClicked();

	}
	

	public void cancelClicked() {
		dismiss();
	}
	
	/**
	 * Uploads the public copy to Dropbox off the UI thread and updates one notification with its
	 * progress. The outcome is stored in result for onPostExecute.
	 */
	class DropboxNotificationThread extends AsyncTask<Void, Void, Void>{
		private String result;
		private int fileLength;
		private File file;
		private NotificationCompat.Builder notifyBuilder;
		private NotificationManager notifyManager;

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			AbstractDropboxActivity dropboxAct  = (AbstractDropboxActivity) activity;
			dropboxAct.loginDropbox();
			// Spins on this background thread until the session started by loginDropbox reports
			// linked; the upload does not begin before that.
			while (!dropboxAct.getDropboxAPI().getSession().isLinked()) {
				// do nothing
			}
			notifyManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE); 
			notifyBuilder = new NotificationCompat.Builder(activity);
			String tempPath = copyToPublic();
			file = new File(tempPath);
			// The length is cast to int so the notification's maximum matches the int progress
			// passed in onProgress.
			fileLength = (int)file.length();
			// Makes the copy readable by every app, not just the owner.
			file.setReadable(true, false);
			
			notifyBuilder.setContentTitle("Upload PDF to Dropbox")
			        .setContentText("Uploading in progress")
			        .setSmallIcon(R.drawable.app_icon)
			        .setOngoing(true)
			        .setProgress(fileLength, 0, false);
			final int notifyID = VideoAndFileUtils.nextNotificationId();
			FileInputStream inputStream = null;
			try {
				notifyManager.notify(notifyID, notifyBuilder.build());
				inputStream = new FileInputStream(file);
				// Uploads to the Dropbox root under the copy's file name and overwrites any file
				// with that name. The listener redraws the notification at most every 500 ms.
				DropboxAPI.UploadRequest uploadReq = dropboxAct.getDropboxAPI().putFileOverwriteRequest("/" + file.getName(), inputStream, file.length(), new ProgressListener() {
					@Override
					public long progressInterval() {
						//redraw notification every 500ms
						return 500;
					}
					@Override
					public void onProgress(long progress, long total) {
						notifyBuilder.setProgress(fileLength, (int)progress, false);
						notifyManager.notify(notifyID, notifyBuilder.build());
					}
				});
				// A null request is treated as a failure, the same as an exception.
				if(uploadReq != null){
					uploadReq.upload();
					MLog.a("uploadReq successful");
					result = UPLOAD_SUCCESS;
					notifyBuilder.setContentText(UPLOAD_SUCCESS).setOngoing(false);
				} else{
					result = UPLOAD_FAIL;
					notifyBuilder.setContentText(UPLOAD_FAIL).setOngoing(false);
					MLog.a("uploadReq is null");
				}
			} catch (FileNotFoundException ex) {
				result = UPLOAD_FAIL;
				notifyBuilder.setContentText(UPLOAD_FAIL).setOngoing(false);
				ex.printStackTrace();
			} catch (Exception ex) {
				result = UPLOAD_FAIL;
				notifyBuilder.setContentText(UPLOAD_FAIL).setOngoing(false);
				ex.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
			
			// Posts the final text, then cancels the notification straight away and frees its id,
			// so the lasting report of the outcome is the alert in onPostExecute.
			notifyManager.notify(notifyID, notifyBuilder.build());
			notifyManager.cancel(notifyID);
			VideoAndFileUtils.removeNotificationId(notifyID);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				// this.result names the field, because the parameter named result shadows it. Any
				// exception from showing the alert is ignored.
				GeneralViewUtils.showAlertDialog(activity, this.result).show();
			}
			catch(Exception ex) {
				
			}
		}
	}

}
