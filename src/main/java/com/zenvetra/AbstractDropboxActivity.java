/*
 * Base activity that builds a Dropbox API client in onCreate and completes OAuth2 login in
 * onResume. It reuses an access token saved in shared preferences when there is one. The client
 * sits in a static field, so all subclass instances share whichever one was built last.
 * dropbox_key and dropbox_secret must be set before onCreate runs. loginDropbox starts
 * authentication only when unlinked, and logoutDropbox unlinks and clears the saved token.
 */
package com.zenvetra;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.daldenix.utils.MLog;

public abstract class AbstractDropboxActivity extends Activity {
	protected static DropboxAPI<AndroidAuthSession> mDBApi;
	
	public static String dropbox_key;
	public static String dropbox_secret;
	
	public static final String  ACCOUNT_PREFS_NAME = "prefs";
	public static final String ACCESS_TOKEN_NAME = "TOKEN_KEY";
	public static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppKeyPair appKeys = new AppKeyPair(dropbox_key, dropbox_secret);
		AndroidAuthSession session;
		
		String accessKey = getKeys();
		// A null token means no login was saved, so the session starts unlinked until loginDropbox
		// succeeds.
		if(accessKey!=null){
			session = new AndroidAuthSession(appKeys, accessKey);
			MLog.a("Get Key & Secret successful");
		} else {
			session = new AndroidAuthSession(appKeys);
			MLog.a("Key & Secret not exist");
		}
		
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AndroidAuthSession session = mDBApi.getSession();

		// finishAuthentication must run before getOAuth2AccessToken can return the new token,
		// which is then saved for the next onCreate.
		if (session.authenticationSuccessful()) {
			try {
				session.finishAuthentication();

				String accessToken = session.getOAuth2AccessToken();
				storeKeys(accessToken);
			} catch (IllegalStateException e) {
				Log.i("DbAuthLog", "Error authenticating", e);
			}
		}
	}
	
	/**
	 * Passing null removes the entry, so getKeys returns null afterwards.
	 */
	protected void storeKeys(String token) {
		// Save the access key for later
		SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(ACCESS_TOKEN_NAME, token);
		edit.commit();
	}
	
	protected String getKeys(){
		SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
		String token = prefs.getString(ACCESS_TOKEN_NAME, null);
		return token;
	}
	
	public void loginDropbox(){
		if(!mDBApi.getSession().isLinked())
			mDBApi.getSession().startOAuth2Authentication(this);
	}
	
	public void logoutDropbox(){
		try {
			mDBApi.getSession().unlink();
			storeKeys(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public DropboxAPI<AndroidAuthSession> getDropboxAPI(){
		return mDBApi;
	}
}
