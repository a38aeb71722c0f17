/*
 * Uploads a local video file to YouTube's GData upload feed using a ClientLogin token. login posts
 * the credentials and stores the returned token in the static auth field. uploadVideo starts an
 * UploadingThread, whose background step calls login and then streams one multipart/related
 * request: an Atom XML entry built from an asset template, followed by the raw file bytes. Results
 * reach the user as alert dialogs through publishProgress, and an ongoing notification stays up
 * while the upload runs. youtubeKey goes into the X-GData-Key header, so set it before uploading;
 * logout clears the token.
 */
package com.daldenix.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.support.v4.app.NotificationCompat;

import com.daldenix.R;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class YoutubeUtility
{
	private final static String EMAIL = "Email";
	private final static String PASSWORD = "Passwd";
	private final static String SERVICE = "service";
	private final static String SERVICE_NAME = "youtube";
	private final static String authConst = "Auth=";
	private final static String UTF8_ENCODE = "UTF-8";
	private static String auth;
	private final static String CONTENT_TYPE = "Content-type";
	private final static String CONTENT_TYPE_VALUE = "application/x-www-form-urlencoded";
	public static String youtubeKey;

	private static final String BAD_AUTHENTICATION = "r=BadAuthentication";
	private static final String boundary = "b93dcbA37686868768";

	/**
	 * Logs in through Apache HttpClient.
	 */
	public static void login(String user, String pass)
	{
		// Clearing the token first means a request that throws leaves auth null, and
		// doInBackground treats that as a failed login.
		auth = null;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("https://www.google.com/accounts/ClientLogin");

		try
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair(EMAIL, user));
			params.add(new BasicNameValuePair(PASSWORD, pass));
			params.add(new BasicNameValuePair(SERVICE, SERVICE_NAME));
			params.add(new BasicNameValuePair("continue", "http://www.google.com/"));
			post.setEntity(new UrlEncodedFormEntity(params, UTF8_ENCODE));
			post.setHeader(CONTENT_TYPE, CONTENT_TYPE_VALUE);
		    HttpResponse response = client.execute(post);
		    HttpEntity entity = response.getEntity();
		    String result = EntityUtils.toString(entity);
		    // Keeps everything after the last "Auth=" and strips newlines. If "Auth=" is absent,
		    // lastIndexOf returns -1, so the substring starts at index 4 and auth holds most of
		    // the response body. That is why doInBackground also checks the token for the
		    // BadAuthentication text.
		    auth = result.substring(result.lastIndexOf(authConst) + authConst.length()).replaceAll("\n", "");
			MLog.a("login - AUTH received");
		}
		catch (ClientProtocolException e)
		{
		}
		catch (IOException e)
		{
		}
	}
	
	/**
	 * Logs in through HttpUrlConnection.
	 */
	public static void loginWithUrlConnection(String user, String pass)
	{
		// Unlike login, this method does not reset auth first, so a failed call keeps any earlier
		// token. UploadingThread calls login rather than this method.
		HttpURLConnection connection;
		try
		{
			URL url = new URL("https://www.google.com/accounts/ClientLogin");
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			String parameters = EMAIL + "=" + URLEncoder.encode(user) + "&" + PASSWORD + "="
					+ URLEncoder.encode(pass) + "&" + SERVICE + "=" + URLEncoder.encode(SERVICE_NAME)
					+ "&source=" + URLEncoder.encode("") + "&continue=" + URLEncoder.encode("http://www.google.com/");
			connection.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_VALUE);
			OutputStream output = connection.getOutputStream();
			output.write(parameters.getBytes());
			DataInputStream input = new DataInputStream(connection.getInputStream());
			// Reads at most five response lines and stops at the first one containing "Auth=".
			// That line is expected to start with "Auth=", because its first five characters are
			// dropped.
			for (int c = 0; c < 5; c++)
			{
				String inputString = input.readLine();
				if (inputString == null)
				{
					break;
				}
				if (inputString.contains(authConst))
				{
					auth = inputString.substring(authConst.length()).replaceAll("\n", "");
					break;
				}
			}
			output.close();
			input.close();
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once and does the network work on an AsyncTask. ctx must stay usable, because the
	 * task uses it for the notification, the assets and the dialogs.
	 */
	public static void uploadVideo(String email, String password, Activity ctx, Uri videoURI, String videoName, String description, String category, String keyword)
	{
		new UploadingThread(email, password, ctx, videoURI, videoName, description, category, keyword).execute();
	}

	public static class UploadingThread extends AsyncTask<Void, String, Void>
	{
		private String email;
		private String password;
		private Activity ctx;
		private Uri videoUri;
		private String videoName;
		private String description;
		private String category;
		private String keyword;

		public UploadingThread(String name, String password, Activity ctx, Uri videoUri, String videoName,
				String description, String category, String keyword)
		{
			this.email = name;
			this.password = password;
			this.ctx = ctx;
			this.videoUri = videoUri;
			this.videoName = videoName;
			this.description = description;
			this.category = category;
			this.keyword = keyword;

		}

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			YoutubeUtility.login(email, password);
			// The upload goes ahead only with a non-empty token that lacks the BadAuthentication
			// marker; otherwise a single login-failure dialog is shown.
			if (auth != null && !auth.isEmpty() &&  !auth.contains(BAD_AUTHENTICATION))
			{
				NotificationManager notifyManager = (NotificationManager) ctx
						.getSystemService(ctx.NOTIFICATION_SERVICE);
				NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(ctx);
				notifyBuilder.setContentTitle("Upload Video to Youtube").setContentText("Uploading in progress")
						.setSmallIcon(R.drawable.app_icon).setOngoing(true);
				String pathToFile = VideoAndFileUtils.getRealPathFromURI(videoUri);
				File f = new File(pathToFile);
				// The file length is needed before any bytes are sent, to set the fixed streaming
				// length. The int cast keeps that length correct only for files under 2 GiB.
				int lengthOfFile = (int) f.length();
				MLog.a("upload2 - AUTH present");
				// The id is cancelled and released on both the response path and the exception
				// path, so every finished upload frees it.
				int notifyID = VideoAndFileUtils.nextNotificationId();
				try
				{
					notifyManager.notify(notifyID, notifyBuilder.build());
					HttpURLConnection connection;
					URL url = new URL("http://uploads.gdata.youtube.com/feeds/api/users/default/uploads");
					connection = (HttpURLConnection) url.openConnection();
					connection.setDoOutput(true);

					connection.setRequestProperty("Host", "uploads.gdata.youtube.com");
					String theAuth = "Authorization";
					String tokenFactory = "GoogleLogin auth=";
					String gDataVersion = "GData-Version";
					String gDataVersionValue = "2";
					String gDataKey = "X-GData-Key";
					String accessKey = "key=" + youtubeKey;
					String slug = "Slug";

					connection.setRequestProperty(theAuth, tokenFactory + auth);
					connection.setRequestProperty(gDataVersion, gDataVersionValue);
					connection.setRequestProperty(gDataKey, accessKey);
					connection.setRequestProperty(slug, videoName);
					connection.setRequestProperty("Content-Type", "multipart/related; boundary=\"" + boundary + "\"");
					connection.setRequestProperty("Connection", "close");

					// Builds the body prefix: header-style text, then the first boundary and the
					// Atom part's header, ending with the blank line that comes before the XML.
					String postBodyContent = "Host: uploads.gdata.youtube.com\r\n" + theAuth + ": " + tokenFactory
							+ auth + gDataVersion + ": " + gDataVersionValue + "\r\n" + gDataKey + ": "
							+ "key=YOUR_YOUTUBE_DEVELOPER_KEY"
							+ "\r\n" + slug + ": " + videoName + "\r\n"
							+ "Content-type: multipart/related; boundary=\"" + boundary + "\"\r\n"
							+ "Connection: keep-alive" + "\r\n\r\n" + "--" + boundary + "\r\n"
							+ "Content-Type: application/atom+xml; charset=UTF-8" + "\r\n\r\n";

					String xmlRequestText = "";
					try
					{
						// Joins the template's lines without separators. If the asset cannot be
						// opened, the error is printed and the metadata part stays empty.
						Scanner scanner = new Scanner(ctx.getAssets().open("YoutubeRequest"));
						while (scanner.hasNext())
							xmlRequestText += scanner.nextLine();
						scanner.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					// Replaces the placeholders with HTML-escaped values, so characters such as &
					// or < in user text keep the XML well formed.
					xmlRequestText = xmlRequestText.replace("v?name", TextUtils.htmlEncode(videoName));
					xmlRequestText = xmlRequestText.replace("v?description", TextUtils.htmlEncode(description));
					xmlRequestText = xmlRequestText.replace("v?category", TextUtils.htmlEncode(category));
					xmlRequestText = xmlRequestText.replace("v?keyword", TextUtils.htmlEncode(keyword));

					postBodyContent += xmlRequestText;
					// Closes the XML part and opens the video part, which is declared as binary
					// QuickTime data.
					postBodyContent += "\r\n--" + boundary + "\r\n" + "Content-Type: video/quicktime\r\n"
							+ "Content-Transfer-Encoding: binary\r\n\r\n";

					FileInputStream fis = null;
					// The closing boundary ends with "--", which marks the end of the multipart
					// body; with this 18-character boundary it is 24 bytes.
					String tmpStr = "\r\n--" + boundary + "--";

					byte b[] = postBodyContent.getBytes();

					byte tmpByte[] = tmpStr.getBytes();

					// The declared length must equal exactly the bytes written: prefix, file,
					// closing boundary. For example, 900 + 1,000,000 + 24 gives 1,000,924; any
					// mismatch makes the stream fail.
					connection.setFixedLengthStreamingMode(b.length + lengthOfFile + tmpByte.length);
					BufferedOutputStream output = new BufferedOutputStream(connection.getOutputStream());
					output.write(b);
					// Copies the file in 8 KiB chunks, so the whole video is never held in memory.
					byte[] buffer = new byte[8192];
					fis = new FileInputStream(f);
					int n;
					while ((n = fis.read(buffer)) != -1)
					{
						output.write(buffer, 0, n);
					}
					fis.close();
					fis = null;
					output.write(tmpByte);
					output.flush();
					// Reading the response code completes the request; both 200 and 201 count as
					// success.
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED)
					{
						// SUCCESS
						publishProgress("Video is uploaded to Youtube");
					}
					else
					{
						publishProgress("Uploading video failed");
					}
					notifyManager.cancel(notifyID);
					VideoAndFileUtils.removeNotificationId(notifyID);
					output.close();
				}
				catch (Exception e)
				{
					// Any exception, including an unreadable file or a network error, ends in a
					// single failure dialog, and the notification is removed.
					publishProgress("Uploading video failed");
					notifyManager.cancel(notifyID);
					VideoAndFileUtils.removeNotificationId(notifyID);
					e.printStackTrace();
				}
			}
			else
			{ //show login fail message
				publishProgress("Login failed. Email or password is wrong.");
			}
			return null;
		}

		/**
		 * Runs on the UI thread and shows one dialog per message; if showing it throws, the
		 * message is dropped without notice.
		 */
		@Override
		protected void onProgressUpdate(String... msg)
		{
			try
			{
				GeneralViewUtils.showAlertDialog(ctx, msg[0]).show();
			}
			catch (Exception e)
			{
			}
		}

	}

	/**
	 * Only clears the token; each upload logs in again anyway.
	 */
	public static void logout()
	{
		auth = null;
	}
}
