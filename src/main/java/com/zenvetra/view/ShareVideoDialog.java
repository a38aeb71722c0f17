/*
 * Shows a dialog that shares a recorded video by copying it to the gallery, by email, Dropbox,
 * Facebook or YouTube. setVideo must be called before any button is pressed, since every action
 * reads video. Each button hides the dialog and then runs its action, and most actions dismiss the
 * dialog afterwards. The Dropbox upload runs in a background task with a progress notification.
 * YouTube opens a nested login dialog that takes credentials and starts the upload with the same
 * video.
 */
package com.zenvetra.view;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.daldenix.utils.Command;
import com.daldenix.utils.FacebookUtility;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.utils.NetworkUtility;
import com.daldenix.utils.PropertiesStringLoader;
import com.daldenix.utils.VideoAndFileUtils;
import com.daldenix.utils.YoutubeUtility;
import com.zenvetra.AbstractDropboxActivity;
import com.zenvetra.ImportVideoActivity;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;

public class ShareVideoDialog extends CusDialog {
	private Button email, dropbox, cancel, gallery, facebook, youtube;
	private VideoData video;
	/**
	 * Text of the alert that onProgressUpdate shows once the Dropbox upload succeeds.
	 */
	public static final String UPLOAD_SUCCESS_MSG = "Video is uploaded to Dropbox";
	public static final String UPLOAD_FAIL = "Upload failed";
	public static final String UPLOAD_SUCCESS = "Upload successful";

	/**
	 * The video is not set here; callers provide it through setVideo.
	 */
	public ShareVideoDialog(AbstractDropboxActivity activity) {
		super(activity);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_video);		
		email = (Button) findViewById(R.id.share_video_email_btn);
		dropbox = (Button) findViewById(R.id.share_video_dropbox_btn);
		facebook = (Button) findViewById(R.id.share_video_facebook_btn);
		youtube = (Button) findViewById(R.id.share_video_youtube_btn);
		cancel = (Button) findViewById(R.id.share_video_cancel_btn);
		gallery = (Button) findViewById(R.id.copy_gallery_btn);
		
		
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				email();
			}
		});

		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				copyToGallery();
			}
		});
		
		dropbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				dropbox();
			}
		});

		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				facebook();
			}
		});
		
		youtube.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				youtube();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelClicked();
			}
		});
		
		setTitle("Share Video");
	}

	/**
	 * Resolves the video's file path and copies it on a worker thread into DCIM as app name +
	 * current millis + ".mp4". For example, app name "Coach" at time 12345 gives "Coach12345.mp4".
	 * It then returns to the UI thread to have the media scanner index the file and to show a
	 * toast.
	 */
	public void copyToGallery(){
		final String videoPath = VideoAndFileUtils.getRealPathFromURI(video.getUri());
		MLog.a("COPY TO GALLERY videoPath: " + videoPath);
		String dcimPath = Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + Environment.DIRECTORY_DCIM + '/';
		final String outputPath = dcimPath + activity.getResources().getString(R.string.app_name) + Calendar.getInstance().getTimeInMillis() + ".mp4";
		MLog.a("COPY TO GALLERY outputPath: " + outputPath);
		new Thread(new Runnable() {
			@Override
			public void run() {
				VideoAndFileUtils.copyFile(videoPath, outputPath);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both the scan broadcast and MediaScannerConnection are used so the new
						// file is picked up and shows in the gallery.
						activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
						MediaScannerConnection.scanFile(activity, new String[]{outputPath}, null, null);
						Toast.makeText(activity, "Copied Successfully", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Proceeds only when the source file exists and can be read. It copies the file into the app's
	 * external cache dir as "<name>.mp4" and attaches that copy; otherwise it shows an "Attachment
	 * Error" toast.
	 */
	public void email(){
		String videoPath = VideoAndFileUtils.getRealPathFromURI(video.getUri());
		File file = new File(videoPath);
		if(file.exists() && file.canRead()){
			file.setReadable(true, false);
			String publicAppPath = activity.getExternalCacheDir() + "/" + video.getName() + ".mp4";
			VideoAndFileUtils.copyFile(videoPath, publicAppPath);
			
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
			            "mailto","", null));
		    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Video for you");
		    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(publicAppPath)));
		    // Grants the receiving email app read access to the attached URI.
		    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    // The result returns to the activity with LaunchActivity.REQUEST_SEND_EMAIL.
		    activity.startActivityForResult(Intent.createChooser(emailIntent, "Send email..."), LaunchActivity.REQUEST_SEND_EMAIL);
			cancelClicked();
		}
		else
		{
			CharSequence text = "Attachment Error";
			int duration = Toast.LENGTH_SHORT;
		    Toast toast = Toast.makeText(activity, text, duration);
		    toast.show();
		}
	}
	
	public void dropbox(){
		// Returns early when there is no network; otherwise the upload runs in the background and
		// the dialog is dismissed at once.
		if(!NetworkUtility.isNetworkAvailableWithAlert(activity)) return;
		new DropboxNotificationThread().execute();
		cancelClicked();
	}

	/**
	 * No button set up in onCreate calls this. Unlike the other actions, it leaves the dialog
	 * open.
	 */
	public void sugarSync(){
		if(!NetworkUtility.isNetworkAvailableWithAlert(activity))return;
		ImportVideoActivity iva = new ImportVideoActivity();
		iva.uploadedVideo = video;
		iva.uploadedFileName = video.getName() + ".mp4";
		iva.initSugarSync(activity, false);
	}
	
	public void facebook(){
		if(!NetworkUtility.isNetworkAvailableWithAlert(activity))return;
		// The upload runs only when login invokes the Command's perform. The dialog is dismissed
		// right away, without waiting for login.
		FacebookUtility.login(activity, new Command() {
			@Override
			public void perform() {
				FacebookUtility.uploadVideo(activity, video.getUri(), video.getName(),
						R.drawable.app_icon);
			}
		});
		cancelClicked();
	}
	
	public void youtube(){
		if(!NetworkUtility.isNetworkAvailableWithAlert(activity))return;
		// LoginYoutubeDialog is an inner class, so it still reads this dialog's video after this
		// dialog is dismissed.
		LoginYoutubeDialog loginDialog = new LoginYoutubeDialog(activity);
		loginDialog.show();
		dismiss();
	}
	

	public void cancelClicked() {
		dismiss();
	}
	
	public void setVideo(VideoData v){
		this.video = v;
	}
	
	public VideoData getVideo(){
		return video;
	}
	
	/**
	 * Uploads the original video file under its VideoData name plus its original extension.
	 * Success is reported through publishProgress while the task is still running, and a failure
	 * only changes the notification text, which is cancelled right after.
	 */
	class DropboxNotificationThread extends AsyncTask<Void, String, Void>{
		private String result, videoFormat;
		private int fileLength;
		private File file;
		private NotificationCompat.Builder notifyBuilder;
		private NotificationManager notifyManager;

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			AbstractDropboxActivity dropboxActivity  = (AbstractDropboxActivity) activity;
			dropboxActivity.loginDropbox();
			while (!dropboxActivity.getDropboxAPI().getSession().isLinked()) {
				// do nothing
			}
			notifyManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE); 
			notifyBuilder = GeneralViewUtils.createNotificationBuilder(activity, "Upload Video to Dropbox",
					"Uploading in progress");
			
			String videoPath = VideoAndFileUtils.getRealPathFromURI(video.getUri());
			// Takes the extension from the last dot, dot included: "/x/clip.mp4" gives ".mp4". A
			// path with no dot makes substring throw here, outside the try block.
			videoFormat = videoPath.substring(videoPath.lastIndexOf("."));
			file = new File(videoPath);
			fileLength = (int)file.length();
			notifyBuilder.setProgress(fileLength, 0, false);
			final int notifyID = VideoAndFileUtils.nextNotificationId();
			FileInputStream inputStream = null;
			try {
				notifyManager.notify(notifyID, notifyBuilder.build());
				inputStream = new FileInputStream(file);
				// The remote path is the Dropbox root plus the video name plus the extension, and
				// an existing file there is overwritten.
				DropboxAPI.UploadRequest uploadReq = dropboxActivity.getDropboxAPI().putFileOverwriteRequest("/" + video.getName() + videoFormat, inputStream, file.length(), new ProgressListener() {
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
				if(uploadReq != null){
					uploadReq.upload();
					MLog.a("uploadReq successful");
					result = UPLOAD_SUCCESS;
					notifyBuilder.setContentText(UPLOAD_SUCCESS).setOngoing(false);
					// Hands the success message to onProgressUpdate on the UI thread while
					// doInBackground goes on to finish the notification.
					publishProgress(UPLOAD_SUCCESS_MSG);
				}
				else{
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
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			
			// Posts the final text, then cancels the notification at once and frees its id.
			notifyManager.notify(notifyID, notifyBuilder.build());
			notifyManager.cancel(notifyID);
			VideoAndFileUtils.removeNotificationId(notifyID);
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... msg) {
			super.onProgressUpdate(msg);
			try {
				// Only one message is ever published, so msg[0] is the whole payload.
				GeneralViewUtils.showAlertDialog(activity, msg[0]).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Takes a YouTube email and password and, on OK, uploads the outer dialog's video with a
	 * description built from the technique message and the app name. Both OK and cancel close the
	 * dialog and give screen orientation back to the sensor.
	 */
	public class LoginYoutubeDialog extends Dialog {

		private TextView emailField;
		private EditText passwordField;
		private Button ok, cancel;

		public LoginYoutubeDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_login_youtube);
			setTitle("Login to Youtube");

			emailField = (EditText) findViewById(R.id.email);
			passwordField = (EditText) findViewById(R.id.password);
			ok = (Button) findViewById(R.id.login_dialog_ok_btn);
			cancel = (Button) findViewById(R.id.login_dialog_cancel_btn);

			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String email = emailField.getText().toString();
					String password = passwordField.getText().toString();
					// If either field is empty, OK does nothing and the dialog stays open with no
					// message.
					if (email != null && password != null && !email.isEmpty()
							&& !password.isEmpty()) {
						String youtubeDescription = "Practising "
								+ PropertiesStringLoader.getTechniqueMessage()
								+ "with " + ResourceUtils.app_name;
						YoutubeUtility.uploadVideo(email, password, activity,
								video.getUri(), video.getName(),
								youtubeDescription, "Sports",
								PropertiesStringLoader.getYoutubeKeyword());
						dismiss();
						// Gives orientation control back to the device sensor after the dialog
						// closes; cancel does the same.
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}

				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			});

		}
	}
}
