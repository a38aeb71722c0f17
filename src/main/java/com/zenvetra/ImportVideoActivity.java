/*
 * Lists the .mp4 and .3gp videos stored in Dropbox or in SugarSync and shows them in a list,
 * picking the service from an int extra on the launching intent. Tapping an item either toggles it
 * for email sharing or, when the intent allows it, downloads it into OUT_PATH and registers it
 * with the app's video list; PDF files are copied to the reports folder instead. Loading,
 * downloading, link fetching and SugarSync uploads run on AsyncTasks or plain threads and post
 * results back with publishProgress or runOnUiThread. Sort order and share mode are both kept in
 * the labels of their buttons, so code that reads those labels must stay in step with the text
 * they are set to.
 */
package com.zenvetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.utils.VideoAndFileUtils;
import com.daldenix.utils.ZappaApplication;
import com.zenvetra.model.ImportVideoNetworkAdapter;
import com.zenvetra.model.VideoData;
import com.zenvetra.sugarsync.NetworkFile;
import com.zenvetra.sugarsync.SugarSyncService;
import com.zenvetra.utils.FileUtility;
import com.zenvetra.utils.PdfUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ImportVideoActivity extends AbstractDropboxActivity {

	/**
	 * Holds DropboxAPI.Entry items in Dropbox mode and NetworkFile items otherwise; the
	 * comparators, click handlers and share loop branch on that type. The same list object is
	 * given to the adapter, and it is only changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList videos;
	private ImportVideoNetworkAdapter adapter;

	protected ListView listView;
	private ProgressDialog progressDialog;
	/**
	 * DROPBOX_MODE selects Dropbox; every other value, including the default 0, takes the
	 * SugarSync branches.
	 */
	private int serviceMode;
	private Button sortBtn;
	private Button shareBtn;
	/**
	 * One builder is kept for the activity and reused for every download confirmation, with its
	 * message and button set again before each show.
	 */
	private AlertDialog.Builder downloadDialogBuilder;

	public static final String DROPBOX = "DROPBOX";
	public static final int DROPBOX_MODE = 100;
	public static final int SUGARSYNC_MODE = 101;

	/**
	 * Evaluated once when the class loads, so it stays fixed for the life of the process.
	 */
	public static final String OUT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/CricketCoach";

	/**** SUGARSYNC CONFIG ****/
	public static final String SUGARSYNC_TITLE = "Upload Video to SugarSync";
	public static final String SUGARSYNC_TEXT = "Uploading in progress";

	public static final String SUGARSYNC_UPLOAD_SUCCESS = "Video is uploaded to SugarSync";
	public static final String SUGARSYNC_UPLOAD_FAIL = "Error occured during uploading";

	/**
	 * Compared with the ABLE_TO_DOWLOAD extra; only this value turns a non-email tap into a
	 * download.
	 */
	public static final int DOWNLOADABLE = 200;
	public static final String ABLE_TO_DOWLOAD = "ABLE_TO_DOWLOAD";
	public static final int NOT_DOWNLOADABLE = 201;

	/**
	 * Read by the upload thread in uploadSugarsync, which uses its path as the local file to send.
	 */
	public VideoData uploadedVideo;
	public String uploadedFileName;
	private SugarSyncService ssService;
	/**
	 * Set by initSugarSync from stored state or by a successful login, then read by SugarSync
	 * downloads and share-link requests.
	 */
	private String refreshToken;
	public static final String LINK_TO_APP = "privotra://cricketcoach";
	public static final String LINK_TO_APP_STORE = "android:cricketcoach";
	/**
	 * HTML start of the share email; shareClicked appends one "name : link<br/>" line per selected
	 * video and converts the whole body with Html.fromHtml.
	 */
	public static final String SHARE_LINK_CONTENT = "Hi,<br/><br/>"
			+ "Here are my videos, you can open them via <a href='"
			+ LINK_TO_APP + "'>Cricket Coach.</a><br/> "
			+ "If you don't have Cricket Coach, you can download the app at <a href='"
			+ LINK_TO_APP_STORE
			+ "'>Cricket Coach on App Store</a>, or download them separately :<br/><br/>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_video);
		getWindow().setBackgroundDrawable(null);
		GeneralViewUtils.lockOrientation(this);

		videos = new ArrayList();

		downloadDialogBuilder = new AlertDialog.Builder(this);
		sortBtn = (Button) findViewById(R.id.sort_btn);
		shareBtn = (Button) findViewById(R.id.share_btn);

		adapter = new ImportVideoNetworkAdapter(this, R.layout.import_video_item,
				videos);

		listView = (ListView) findViewById(R.id.list);
		// A missing extra gives 0, which is not DROPBOX_MODE, so the activity then runs as
		// SugarSync.
		serviceMode = getIntent().getIntExtra(DROPBOX, 0);
		// A missing extra gives 0, which matches neither DOWNLOADABLE nor NOT_DOWNLOADABLE, so
		// taps in normal mode do nothing.
		int ableToDownload = getIntent().getIntExtra(ABLE_TO_DOWLOAD, 0);

		/**** HANDLE CLICK EVENT ON A DOWNLOADED ITEM ****/
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, long id) {
					MLog.a("Video Clicked");
					// In email mode a tap only flips the row's share selection, passing the
					// inverse of its current checked flag, and never starts a download.
					if (adapter.isEmailMode) {
						CheckBox cb = (CheckBox) view
								.findViewById(R.id.check_box);
						adapter.updateShareState(cb,
								!adapter.checked[position], position);
					} else if (ableToDownload == DOWNLOADABLE) {
						MLog.a("Video Downloading START");
						/**** CONFIRM DIALOG TO DOWNLOAD VIDEO ****/
						downloadDialogBuilder.setMessage("Start Downloading")
								.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// The item is read again when OK is pressed; its
												// runtime type decides which service's formatting
												// and download path are used.
												Object obj = parent
														.getItemAtPosition(position);
												TextView selectedDetails = (TextView) view
														.findViewById(R.id.details);
												if (obj instanceof DropboxAPI.Entry) {
													DropboxAPI.Entry e = (DropboxAPI.Entry) parent
															.getItemAtPosition(position);
													// The details view is formatted with true before the
													// task starts, and the task's onProgressUpdate
													// formats it again with false when the download
													// ends.
													adapter.formatDropboxDetails(
															selectedDetails,
															e, true);

													// START DOWNLOADING FILE
													new NetworkDownloadTask(e,
															selectedDetails)
															.execute();
													MLog.a("Download Video from Dropbox");
												} else {
													NetworkFile networkFile = (NetworkFile) parent
															.getItemAtPosition(position);
													adapter.formatSugarsyncDetails(
															selectedDetails,
															networkFile, true);
													new NetworkDownloadTask(
															networkFile,
															selectedDetails)
															.execute();
													MLog.a("Download Video from SugarSync");
												}
											}
										}).show();
					}
				}
			});

		listView.setAdapter(adapter);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);

		// CREATE PARENT FOLDER FOR VIDEO DOWNLOAD
		File f = new File(OUT_PATH);
		// The result is ignored; an existing folder is fine, and later downloads write their files
		// here.
		f.mkdirs();
		// Dropbox is loaded here only when already linked; otherwise loginDropbox runs and the
		// list is filled in onResume once the session is linked.
		if (serviceMode == DROPBOX_MODE) {
			// CHECK LOGIN TO DROPBOX
			if (!mDBApi.getSession().isLinked()) {
				loginDropbox();
			} else {// DROPBOX HAS LOGGED IN
				showProgressDialog("Loading");
				new NetworkInitTask().execute();
			}
		} else {
			ssService = new SugarSyncService(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (serviceMode == DROPBOX_MODE) { // FINISH LOGIN IN DROPBOX
			// The empty-list check stops a reload on every resume; it still loads after the return
			// from Dropbox login, when the list is still empty.
			if (mDBApi.getSession().isLinked() && videos.isEmpty()) {
				showProgressDialog("Loading");
				new NetworkInitTask().execute();
			}
		} else
			initSugarSync(this, true);
	}

	@Override
	protected void onDestroy() {
		GeneralViewUtils.unlockOrientation(this);
		super.onDestroy();
	}

	/**
	 * The button label names the next sort, not the current one: while it reads "Sort by Name" the
	 * list is kept sorted by date, and otherwise by name. Also closes the loading dialog opened
	 * before the fetch.
	 */
	private void initAdapter() {
		// SORT FILES BY LAST MODIFIED DATE
		if (sortBtn.getText().toString().equals("Sort by Name"))
			Collections.sort(videos, new DateComparator());
		else
			Collections.sort(videos, new NameComparator());

		adapter.notifyDataSetChanged();
		dismissProgressDialog();
	}

	/******************************************* SUGARSYNC METHODS **************************************************/
	public void initSugarSync(final Activity activity,
			boolean isVideoImporting) { // FINISH LOGIN IN SUGARSYNC
		// Built on demand so the method also works for an activity passed in from outside, before
		// this one has made its own service.
		if (ssService == null)
			ssService = new SugarSyncService(activity);

		/**** RETRIVE REFRESH TOKEN FROM THE PREVIOUS SESSION ****/
		refreshToken = ssService.loadRefreshToken(activity);
		// With no stored token the login dialog takes over and later chooses between loading and
		// uploading through isVideoImporting.
		if (refreshToken == null) {// THERE IS NO PREVIOUS SESSION
			final LoginDialog loginDialog = new LoginDialog(activity,
					isVideoImporting);
			loginDialog.setCancelable(false);
			loginDialog.show();
		} else {// WE'RE ALREADY LOGGED IN
			if (isVideoImporting)
				loadSugarsyncData(ssService, refreshToken);
			else
				uploadSugarsync(activity, ssService, refreshToken);
		}
	}

	/**
	 * Asks for SugarSync credentials, logs in through a LoginActivity task, and then continues
	 * with either the video list load or the upload.
	 */
	class LoginDialog extends Dialog {
		private EditText emailField;
		private EditText passwordField;
		private Button ok;
		private Button cancel;
		private com.zenvetra.LoginActivity.UserLoginTask mAuthTask;
		private boolean isVideoImporting;
		private Context context;

		public LoginDialog(Context context, boolean isVideoImporting) {
			super(context);
			this.context = context;
			this.isVideoImporting = isVideoImporting;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_login_youtube);
			setTitle("Login to SugarSync");
			emailField = (EditText) findViewById(R.id.email);
			passwordField = (EditText) findViewById(R.id.password);
			ok = (Button) findViewById(R.id.login_dialog_ok_btn);
			cancel = (Button) findViewById(R.id.login_dialog_cancel_btn);

			// REGISTER EVENT FOR OK AND CANCEL BUTTON
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empty email or password makes the OK press do nothing, so the dialog stays
					// open.
					String e = emailField.getText().toString();
					String p = passwordField.getText().toString();

					// ENSURE USER'S INPUT IS VALID
					if (e == null || p == null || e.isEmpty() || p.isEmpty())
						return;

					// A new task is built for each press because an AsyncTask instance can be
					// executed only once.
					initAuthTask();
					mAuthTask.setUsername(e);
					mAuthTask.setPassword(p);
					// LOG IN USING USERNAME AND PASSWORD
					mAuthTask.execute();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					// Cancel also closes the whole activity, as no list can load without a login.
					ImportVideoActivity.this.finish();
				}
			});
		}

		private void initAuthTask() {
			// A LoginActivity is built only to serve as the enclosing instance that the inner
			// UserLoginTask class needs.
			mAuthTask = new LoginActivity().new UserLoginTask() {
				@Override
				protected void onProgressUpdate(String... values) {
					super.onProgressUpdate(values);

					// An empty first value signals a failed login; the dialog stays open so the
					// user can try again.
					if (values[0].isEmpty())
						GeneralViewUtils.showAlertDialog(LoginDialog.this.context,
								"Username or password is wrong").show();
					else { // IF SUCCESSFULLY LOG IN
						// Saved on the activity so later downloads and share-link calls use the
						// same token.
						ImportVideoActivity.this.refreshToken = values[0];
						LoginDialog.this.dismiss();
						if (LoginDialog.this.isVideoImporting) // LOAD VIDEO LIST IF ITS IMPORTING MODE
							loadSugarsyncData(ssService, ImportVideoActivity.this.refreshToken);
						else
							// START UPLOAD VIDEO IF ITS UPLOADING MODE
							uploadSugarsync((Activity) LoginDialog.this.context, ssService,
									ImportVideoActivity.this.refreshToken);
					}
				}
			};
			mAuthTask.setContext(context);
		}
	}

	/**
	 * Resolves an access token, then the magic briefcase folder, then the folder link, and lists
	 * that folder on a background thread. Only the filtered result is copied into videos, on the
	 * UI thread.
	 */
	private void loadSugarsyncData(final SugarSyncService ssService,
			final String refreshToken) {
		showProgressDialog("Loading");
		new Thread() {
			public void run() {
				String accessToken = ssService.accessToken(refreshToken);
				String magicBriefcase = ssService
						.getMagicBriefcaseFolder(accessToken);
				String magicFolderLink = ssService.getMagicFolderLink(
						magicBriefcase, accessToken);

				final ArrayList loaded = new ArrayList();
				loaded.addAll(ssService.contentsOfFolder(magicFolderLink,
						accessToken));

				// i only moves forward when nothing is removed, because remove shifts later items
				// left. For [a.txt, b.mp4] the loop removes a.txt at 0, then checks b.mp4, which
				// is now at 0.
				for (int i = 0; i < loaded.size();) {
					String name = ((NetworkFile) loaded.get(i)).getFileName();
					if (isNotValidFile(name))
						loaded.remove(i);
					else
						i++;
				}

				// Follows the same label-based sort rule as initAdapter, so a reload keeps the
				// order the user chose.
				runOnUiThread(new Runnable() {
					public void run() {
						videos.clear();
						videos.addAll(loaded);
						// SORT FILES BY LAST MODIFIED DATE
						if (sortBtn.getText().toString().equals("Sort by Name"))
							Collections.sort(videos, new DateComparator());
						else
							Collections.sort(videos, new NameComparator());

						adapter.notifyDataSetChanged();
						dismissProgressDialog();
					}
				});
			}
		}.start();
	}

	/**
	 * Shows a notification while the upload runs, creates the remote file in the magic briefcase,
	 * sends the local video to it, and then cancels the notification and shows a result dialog.
	 */
	private void uploadSugarsync(final Activity activity,
			final SugarSyncService ssService, final String refreshToken) {
		// Start a lengthy operation in a background thread
		final NotificationManager notifyManager = (NotificationManager) activity
				.getSystemService(NOTIFICATION_SERVICE);
		final NotificationCompat.Builder notifyBuilder = GeneralViewUtils
				.createNotificationBuilder(activity, SUGARSYNC_TITLE,
						SUGARSYNC_TEXT);
		// A random id keeps this notification separate so that the matching cancel call removes
		// only this one.
		final int notifyID = new Random().nextInt();
		notifyManager.notify(notifyID, notifyBuilder.build());

		new Thread() {
			public void run() {
				String accessToken = ssService.accessToken(refreshToken);
				String magicBriefcase = ssService
						.getMagicBriefcaseFolder(accessToken);
				// The file is uploaded under uploadedFileName. uploadedVideo and uploadedFileName
				// must be set before this runs.
				String fileUrl = ssService.createFile(magicBriefcase,
						uploadedFileName, accessToken, false);
				// The file content is sent to the URL returned by createFile with "/data" added.
				final String uploadResult = ssService.uploadFile(fileUrl
						+ "/data", uploadedVideo.getPath(), accessToken);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							notifyManager.cancel(notifyID);
							// An empty result means success; any other text is treated as a
							// failure.
							if (!uploadResult.isEmpty()) {
								GeneralViewUtils.showAlertDialog(activity,
										SUGARSYNC_UPLOAD_FAIL).show();
							} else {
								GeneralViewUtils.showAlertDialog(activity,
										SUGARSYNC_UPLOAD_SUCCESS).show();
							}
						} catch (Exception e) {
							// Any exception while cancelling the notification or showing the
							// dialog is printed and not rethrown.
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
	}

	/*****************************************************************************************************************/

	public void shareClicked(View v) {
		// ENTER EMAIL MODE
		if (shareBtn.getText().toString().equals("Share")) {
			// The share button works as a two-step switch: "Share" turns on selection checkboxes,
			// and "Email" then sends the chosen items or leaves the mode if none were chosen.
			adapter.isEmailMode = true;
			adapter.notifyDataSetChanged();
			shareBtn.setText("Email");
		} else if (shareBtn.getText().toString().equals("Email")) {// START SENDING AN EMAIL
			if (adapter.sharedIndexs.isEmpty()) { // EXIT EMAIL MODE
				exitEmailMode();
			} else {
				final Intent emailIntent = new Intent(
						Intent.ACTION_SENDTO, Uri.fromParts(
								"mailto", "", null));

				showProgressDialog("Retrieving download links");
				// Share links need network calls for each file, so the body is built off the UI
				// thread behind a progress dialog.
				new Thread() {
					@Override
					public void run() {
						// EMAIL SUBJECT WILL BE VARY BY SERVICE MODE
						String serviceName;
						if (serviceMode == DROPBOX_MODE)
							serviceName = "Dropbox";
						else
							serviceName = "SugarSync";

						emailIntent.putExtra(Intent.EXTRA_SUBJECT,
								"You've got new " + serviceName + " Videos");

						// START COMPOSING AN EMAIL
						StringBuilder content = new StringBuilder(
								SHARE_LINK_CONTENT);
						// sharedIndexs holds Integer positions into videos, so the list must not
						// be re-sorted or reloaded between choosing items and sending.
						for (Object o : adapter.sharedIndexs) {
							Integer i = (Integer) o;

							o = videos.get(i);

							if (o instanceof DropboxAPI.Entry) {
								DropboxAPI.Entry e = (DropboxAPI.Entry) o;
								content.append(e.fileName()).append(" : ")
										.append(getSharedLink(e))
										.append("<br/>");
							} else {
								NetworkFile n = (NetworkFile) o;
								content.append(n.getFileName()).append(" : ")
										.append(getSharedLink(n))
										.append("<br/>");
							}
						}

						// SEND EMAIL
						emailIntent.putExtra(Intent.EXTRA_TEXT,
								Html.fromHtml(content.toString()));
						runOnUiThread(new Runnable() {
							public void run() {
								// Email mode ends only after the loop has read every selected
								// index, because exitEmailMode clears sharedIndexs.
								exitEmailMode();
								startActivityForResult(Intent.createChooser(
										emailIntent, "Send email..."), 5);
								dismissProgressDialog();
							};
						});
					}
				}.start();
			}
		}
	}

	/**
	 * In SugarSync mode the token is read from storage again instead of using the refreshToken
	 * field.
	 */
	public void refreshClicked(View v) {
		if (serviceMode == DROPBOX_MODE) {
			showProgressDialog("Loading");
			new NetworkInitTask().execute();
		} else
			loadSugarsyncData(ssService, ssService.loadRefreshToken(this));
	}

	public void sortClicked(View v) {
		// Sorting by name sets the label to offer date next, and the other way round; initAdapter
		// and loadSugarsyncData depend on this pairing.
		if (sortBtn.getText().toString().equals("Sort by Name")) {
			Collections.sort(videos, new NameComparator());
			sortBtn.setText("Sort by Date");
		} else {
			Collections.sort(videos, new DateComparator());
			sortBtn.setText("Sort by Name");
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The selections are cleared together with the mode, so the next share starts with nothing
	 * chosen.
	 */
	private void exitEmailMode() {
		adapter.isEmailMode = false;
		adapter.notifyDataSetChanged();
		shareBtn.setText("Share");
		adapter.sharedIndexs.clear();
	}

	/**
	 * Lists the Dropbox root folder in the background and copies the supported videos into the
	 * shared list on the UI thread.
	 */
	class NetworkInitTask extends AsyncTask<Void, Void, Void> {

		private ArrayList loaded;

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Asks for the root folder's metadata with its contents listed.
				DropboxAPI.Entry entry = mDBApi.metadata("/", 0, null, true,
						null);
				loaded = new ArrayList();
				loaded.addAll(entry.contents);

				// Uses the same remove-or-advance filter as the SugarSync load.
				for (int i = 0; i < loaded.size();) {
					String name = ((DropboxAPI.Entry) loaded.get(i))
							.fileName();
					if (isNotValidFile(name))
						loaded.remove(i);
					else
						i++;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Called after the try block whether or not it failed, so onProgressUpdate always runs
			// on the UI thread and closes the loading dialog.
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// loaded stays null when metadata fails, and the old list is then kept as it was.
			if (loaded != null) {
				videos.clear();
				videos.addAll(loaded);
			}
			initAdapter();
		}
	}

	/**
	 * Downloads one Dropbox entry or SugarSync file off the UI thread. A progress value of false
	 * reports failure, and a call with no value reports success.
	 */
	class NetworkDownloadTask extends AsyncTask<Void, Boolean, Void> {

		private Object object;
		private TextView selectedDetails;

		public NetworkDownloadTask(Object obj, TextView selectedDetails) {
			object = obj;
			this.selectedDetails = selectedDetails;
		}

		@Override
		protected Void doInBackground(Void... params) {
			MLog.a("START Downloading Video in Background");
			if (object instanceof DropboxAPI.Entry)
				downloadFromDropbox((DropboxAPI.Entry) object);
			else
				downloadFromSugarsync((NetworkFile) object);
			return null;
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			super.onProgressUpdate(values);
			// NO VALUE OR TRUE MEANS THE DOWNLOAD SUCCEEDED
			boolean successDownload = (values.length == 0 || values[0]);

			// The details view is still reformatted after a failure, so the row leaves its
			// downloading state either way.
			if (!successDownload) {
				GeneralViewUtils.showAlertDialog(
						ImportVideoActivity.this,
						"Download fail due to connection problem").show();
			}

			if (object instanceof DropboxAPI.Entry)
				adapter.formatDropboxDetails(selectedDetails,
						(DropboxAPI.Entry) object, false);
			else {
				NetworkFile networkFile = (NetworkFile) object;
				// SugarSync files are registered here on the UI thread, using the file name under
				// OUT_PATH; Dropbox files are registered inside downloadFromDropbox.
				if (successDownload)
					insertDownloadedItem(OUT_PATH + "/"
							+ new File(((NetworkFile) object).getFileName()).getName(), null);
				adapter.formatSugarsyncDetails(selectedDetails, networkFile,
						false);
			}
		}

		/**
		 * Streams the entry from the Dropbox root into OUT_PATH, reports success through
		 * publishProgress, registers the file and shows a toast.
		 */
		private void downloadFromDropbox(DropboxAPI.Entry entry) {
			// First, download file content
			FileOutputStream outputStream = null;
			DropboxAPI.DropboxInputStream input = null;
			try {
				MLog.a("Download Video from Dropbox");
				String fromDropboxPath = "/" + entry.fileName();
				// The local path comes from checkAndRenameFile, and every later step uses this
				// returned path rather than the plain name.
				String onDevicePath = FileUtility
						.checkAndRenameFile(OUT_PATH + fromDropboxPath);
				final File file = new File(onDevicePath);
				outputStream = new FileOutputStream(file);

				MLog.a("fromDropboxPath = " + fromDropboxPath);
				MLog.a("onDevicePath = " + onDevicePath);

				// create a DropboxInputStream containing the file content
				input = mDBApi.getFileStream(fromDropboxPath,
						null);
				int len;
				byte[] buf = new byte[1024];
				// Copies 1024 bytes at a time until read returns -1 at the end of the stream.
				while ((len = input.read(buf)) > 0) {
					outputStream.write(buf, 0, len);
				}
				input.close();
				MLog.a("Finish Downloading");
				// Called with no argument, which onProgressUpdate reads as success.
				publishProgress();

				// Runs on the background thread, not through onProgressUpdate as the SugarSync
				// path does.
				insertDownloadedItem(onDevicePath, null);

				// NOTIFY DOWNLOAD SUCCESS
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								"Download " + file.getName()
										+ " from dropbox is completed!",
								Toast.LENGTH_SHORT).show();
					}
				});
			} catch (final SocketTimeoutException e) {
				e.printStackTrace();
				// NOTIFY THAT DOWNLOADING BY FAIL
				publishProgress(false);
			} catch (Exception e) {
				// Timeouts and all other errors end the same way: the row gets a failure dialog
				// and no file is registered.
				e.printStackTrace();
				publishProgress(false);
			} finally {
				// The input stream may already be closed on success; a second close, and any error
				// from it, is ignored.
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Exception e) {
					}
				}
			}
		}

		/**
		 * The service's boolean result is passed straight on as the progress value.
		 */
		private void downloadFromSugarsync(NetworkFile networkFile) {
			MLog.a("Download Video from SugarSync");
			// DOWNLOAD SUGARSYNC FILE TO APP'S FOLDER
			// Only a success goes on to insertDownloadedItem for this file.
			publishProgress(ssService.downloadFile(networkFile,
					ssService.accessToken(refreshToken)));
		}
	}

	/**
	 * Also locks orientation; dismissProgressDialog does not unlock it, which only happens in
	 * onDestroy.
	 */
	public void showProgressDialog(String msg) {
		progressDialog.setMessage(msg);
		progressDialog.show();
		try {
			GeneralViewUtils.lockOrientation(this);
		} catch (Exception e) {

		}
	}

	public void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * videoName is passed on only for videos; every caller in this class passes null.
	 */
	public void insertDownloadedItem(String fileInput, String videoName) {
		// CHECK TO SEE IF IT IS A PDF REPORT OR NOT
		if (fileInput.endsWith(".pdf") || fileInput.endsWith(".PDF")) {
			// .PDF report - we can simply copy the PDF file to Reports folder
			MLog.a("PDF Report: " + fileInput);
			String reportName = new File(fileInput).getName();
			// Removes the extension, so "match.pdf" gives "match", a folder under the report
			// directory named "match/", and a copy at "match/match.pdf".
			reportName = reportName.substring(0, reportName.lastIndexOf('.'));
			String reportFilePath = PdfUtility.getOutputReportDir() + reportName + "/";
			File reportFileDir = new File(reportFilePath);
			// An existing folder is deleted and made again before the copy.
			if (reportFileDir.exists()) reportFileDir.delete();
			reportFileDir.mkdirs();
			reportFilePath = reportFilePath + reportName + ".pdf";
			VideoAndFileUtils.copyFile(fileInput, reportFilePath);
		} else {
			/**** ADD NEW DOWNLOADED ITEM TO LIST ****/
			LaunchActivity.getSectionAdapter().insertNewVideo(this, false, 
					fileInput,
					videoName,
					true,
					-1);
		}
	}

	/**
	 * Returns null when Dropbox sharing throws, for example when the request fails.
	 */
	public String getSharedLink(DropboxAPI.Entry item) {
		String link = null;
		try {
			link = mDBApi.share(item.path).url;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return link;
	}

	/**
	 * An empty result is turned into null; a null result makes isEmpty throw, which the catch also
	 * turns into null.
	 */
	public String getSharedLink(NetworkFile item) {
		String link = null;
		try {
			link = ssService.makeFilePublic(item,
					ssService.accessToken(refreshToken));
			if (link.isEmpty())
				link = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return link;
	}

	/**
	 * Accepts only these four exact suffixes, so a mixed-case name such as "clip.Mp4" is rejected.
	 */
	private boolean isNotValidFile(String name) {
		return !name.endsWith(".mp4") && !name.endsWith(".MP4") && 
			   !name.endsWith(".3gp") && !name.endsWith(".3GP");
	}

	/**
	 * mDBApi is used here without an instance, so it must be a static field. Downloads the named
	 * root-level file, hands it to video processing, and returns the local path or null if
	 * anything fails.
	 */
	public static String downloadFromDropbox(String fileName) {
		// First, download file content
		FileOutputStream outputStream = null;
		DropboxAPI.DropboxInputStream input = null;
		String onDevicePath = null;
		try {
			String fromDropboxPath = "/" + fileName;
			onDevicePath = FileUtility.checkAndRenameFile(OUT_PATH
					+ fromDropboxPath);
			final File file = new File(onDevicePath);
			outputStream = new FileOutputStream(file);

			// create a DropboxInputStream containing the file content
			input = mDBApi.getFileStream(fromDropboxPath,
					null);
			int len;
			byte[] buf = new byte[1024];
			while ((len = input.read(buf)) > 0) {
				outputStream.write(buf, 0, len);
			}
			input.close();
			// Adds the downloaded file through the video processing command using the application
			// context, since this static method has no activity.
			VideoProcessingService.VideoProcessingCommand c = new VideoProcessingService.VideoProcessingCommand(
					false, true);
			c.performNewVideoAdding(ZappaApplication.getAppContext(), null, 
					onDevicePath, null, null);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// NOTIFY THAT DOWNLOADING BY FAIL
			onDevicePath = null;
		} catch (Exception e) {
			e.printStackTrace();
			onDevicePath = null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
		}
		// Null after any exception, so a caller can test for null to detect a failed download.
		return onDevicePath;
	}

	/**
	 * Null items compare as equal. Dropbox entries are parsed from their modified text and ordered
	 * newest first, and a parse failure compares as equal. NetworkFile items use the natural order
	 * of their last-modified values.
	 */
	public static class DateComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			if (lhs == null || rhs == null)
				return 0;

			if (lhs instanceof DropboxAPI.Entry) {
				Date lhsDate;
				Date rhsDate;
				SimpleDateFormat sdf = new SimpleDateFormat(
						"EEE, dd MMM yyyy kk:mm:ss ZZZZZ", Locale.US);
				try {
					rhsDate = sdf.parse(((DropboxAPI.Entry) rhs).modified);
					lhsDate = sdf.parse(((DropboxAPI.Entry) lhs).modified);
				} catch (ParseException e) {
					e.printStackTrace();
					return 0;
				}
				// The right side is compared with the left, which puts later dates first.
				return rhsDate.compareTo(lhsDate);
			} else {
				NetworkFile l = (NetworkFile) lhs;
				NetworkFile r = (NetworkFile) rhs;
				return l.getLastModifiedDate().compareTo(r.getLastModifiedDate());
			}
		}
	}

	/**
	 * Uses String.compareTo, which is case sensitive, so "Zoo.mp4" sorts before "apple.mp4"
	 * because uppercase letters come before lowercase. Both items must be the same type as the
	 * left one.
	 */
	public static class NameComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			if (lhs instanceof DropboxAPI.Entry) {
				return ((DropboxAPI.Entry) lhs).fileName()
						.compareTo(((DropboxAPI.Entry) rhs).fileName());
			} else {
				NetworkFile l = (NetworkFile) lhs;
				NetworkFile r = (NetworkFile) rhs;
				return l.getFileName().compareTo(r.getFileName());
			}
		}

	}
}
