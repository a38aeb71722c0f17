/*
 * Wraps the Facebook SDK Session for sharing media. login opens the active session and requests
 * publish permission, then runs a caller's Command once that permission is held. The uploads show
 * an ongoing notification and send an asynchronous request. Whichever way the request ends, the
 * notification is cancelled and its ID is returned to VideoAndFileUtils. The static
 * hasAskedForPermission flag is shared across status callbacks. facebookHashKey only logs the
 * signing-key hashes, and logout clears the stored token.
 */
package com.daldenix.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FacebookUtility {

	/**
	 * Holds the single "publish_actions" permission. The same list is used to request the
	 * permission and to check it with containsAll, so both always agree.
	 */
	private static final List<String> PERMISSIONS = new ArrayList<String>() {
		{
			add("publish_actions");
		}
	};
	
	/**
	 * Set once the publish request has been sent in the current login. The status callback can
	 * fire again after the permission dialog, and this flag stops it from asking a second time.
	 */
	private static boolean hasAskedForPermission = false;

	// logs the key hash of the app signature, needed for the facebook app setup
	public static void facebookHashKey() {
		// Each signing certificate is hashed with SHA-1 (the "SHA" algorithm) and Base64-encoded.
		// Errors are printed and not thrown, so the caller gets no result in either case.
		try {
			Context appContext = ZappaApplication.getAppContext();
			PackageInfo info = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				MLog.log(hashKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when there is no active session, so callers can check permission before any
	 * login.
	 */
	private static boolean hasPublishPermission() {
	    Session session = Session.getActiveSession();
	    return session != null && session.getPermissions().containsAll(PERMISSIONS);
	}
	
	public static Session login(final Activity activity) {
		return login(activity, null);
	}
	
	public static Session login(final Activity activity, final Command completedAction) {
		MLog.log("login: " + hasAskedForPermission);
		// Cleared on every login so that each new login attempt may ask for publish permission
		// once.
		hasAskedForPermission = false;
		return Session.openActiveSession(activity, true, new Session.StatusCallback() {
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				MLog.log("call: " + hasAskedForPermission);
				if (session.isOpened()) {
					// The first opened callback that lacks the permission sends the request. Later
					// callbacks skip it because the flag is now set, even if the user declined.
					if (!hasPublishPermission() && !hasAskedForPermission) {
						session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, PERMISSIONS));
						hasAskedForPermission = true;
						MLog.log("request permission finish: " + hasPublishPermission());
					}
					// This check runs again after a request, so the action runs only in the
					// callbacks that find the permission granted. That may be more than one
					// callback per login.
					if (hasPublishPermission()) {
						MLog.log("perform action");
						if (completedAction != null)
							completedAction.perform();
					}
				} else {
					MLog.log("Facebook Session is not opened 1");
				}
			}
		});
	}

	public static void logout() {
		try {
			// With no active session, the resulting exception is caught and printed, so logout
			// never throws.
			Session session = Session.getActiveSession();
			session.closeAndClearTokenInformation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void uploadVideo(final Activity activity, final Uri videoUri, String videoName, int appIconResId) {
		// The content Uri is turned into a file path before the try, so a failure here happens
		// before any notification is shown.
		File videoFile = new File(VideoAndFileUtils.getRealPathFromURI(videoUri));
		final NotificationManager notifyManager = 
				(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(activity);
		notifyBuilder.setContentTitle("Upload Video to Facebook").setContentText("Uploading in progress")
		      .setSmallIcon(appIconResId).setOngoing(true);
		final int notifyID = VideoAndFileUtils.nextNotificationId();
		
		try {
			MLog.log("FacebookUtility - uploadVideo - start uploading");
			// The notification is posted before the request is built, so every exit path below
			// must cancel it and release notifyID.
			notifyManager.notify(notifyID, notifyBuilder.build());
			Request request = Request.newUploadVideoRequest(Session.getActiveSession(), videoFile, new Request.Callback() {
							            @Override
							            public void onCompleted(Response response) {
							            	if (response.getError() != null) {
								            	String errorMsg = "FacebookUtility - uploadVideo - onCompleted - has error: " + 
								            							response.getError().getErrorCode();
								            	MLog.log(errorMsg);
							            	}
							            	else {
							            		MLog.log("FacebookUtility - uploadVideo - onCompleted - no error");
							            	}
							            	MLog.log("FacebookUtility - uploadVideo - onCompleted");
							            	notifyManager.cancel(notifyID);
							            	VideoAndFileUtils.removeNotificationId(notifyID);
							            }
						        });
			// title and description are added to the request's own parameter Bundle. They must be
			// set before executeAsync, or the request goes out without them.
			Bundle params = request.getParameters();
			String description = "I am practising " + PropertiesStringLoader.getTechniqueMessage() +
								 ", " + PropertiesStringLoader.getFacebookHash();
			params.putString("title", videoName);
			params.putString("description", description);
			request.executeAsync();
		} catch(FileNotFoundException ex) {
			GeneralViewUtils.showAlertDialog(activity, "Uploading video failed").show();
			notifyManager.cancel(notifyID);
        	VideoAndFileUtils.removeNotificationId(notifyID);
			ex.printStackTrace();
		} catch (Exception ex) {
			GeneralViewUtils.showAlertDialog(activity, "Uploading video failed").show();
			notifyManager.cancel(notifyID);
        	VideoAndFileUtils.removeNotificationId(notifyID);
			ex.printStackTrace();
		}
	}
	
	public static void uploadImage(final Activity activity, Bitmap image, int appIconResId) {
		final NotificationManager notifyManager = 
											(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(activity);
		notifyBuilder.setContentTitle("Upload Image to Facebook").setContentText("Uploading in progress")
		      .setSmallIcon(appIconResId).setOngoing(true);
		final int notifyID = VideoAndFileUtils.nextNotificationId();
		
		try {
			MLog.log("FacebookUtility - uploadImage - start uploading");
			notifyManager.notify(notifyID, notifyBuilder.build());
			// Follows the same flow as the video upload but sends no title or description. The
			// error log also includes the error object itself.
			Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, new Request.Callback() {
							            @Override
							            public void onCompleted(Response response) {
							            	if (response.getError() != null) {
								            	String errorMsg = "FacebookUtility - uploadImage - onCompleted - has error: " + 
								            							response.getError().getErrorCode() + "message : " + response.getError();
								            	MLog.log(errorMsg);
							            	}
							            	else {
							            		MLog.log("FacebookUtility - uploadImage - onCompleted - no error");
							            	}
							            	notifyManager.cancel(notifyID);
							            	VideoAndFileUtils.removeNotificationId(notifyID);
							            }
						        });
			MLog.log("FacebookUtility - uploadImage - execute request");
			request.executeAsync();
		} catch (Exception ex) {
			GeneralViewUtils.showAlertDialog(activity, "Uploading image failed").show();
			notifyManager.cancel(notifyID);
        	VideoAndFileUtils.removeNotificationId(notifyID);
			ex.printStackTrace();
		}
	}
}
