// Stand-in for the Dropbox SDK v1 Android session: sign-in succeeds at once with a local token (see README).
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {
	private String accessToken;
	private boolean authenticated;

	public AndroidAuthSession(AppKeyPair appKeyPair) {
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, String oauth2AccessToken) {
		accessToken = oauth2AccessToken;
	}

	/** There is no sign-in page here: the user counts as signed in at once, with a new token. */
	public void startOAuth2Authentication(Context context) {
		accessToken = "local-" + UUID.randomUUID();
		authenticated = true;
	}

	public boolean authenticationSuccessful() {
		return authenticated;
	}

	public String getOAuth2AccessToken() {
		return accessToken;
	}

	public void finishAuthentication() throws IllegalStateException {
		if (!authenticated)
			throw new IllegalStateException("No authentication to finish");
		authenticated = false;
	}

	@Override
	public boolean isLinked() {
		return accessToken != null;
	}

	public void unlink() {
		accessToken = null;
	}
}
