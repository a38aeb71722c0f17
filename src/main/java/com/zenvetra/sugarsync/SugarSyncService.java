package com.zenvetra.sugarsync;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvetra.ImportVideoActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The app's SugarSync client. Plain-text calls over HTTP to the server whose base address is the
 * system property "sugarsync.url" (DEFAULT_SERVER when unset):
 * POST /auth "user\npassword" -> refresh token; POST /token refresh token -> access token; with the
 * access token in the Authorization header: GET /user -> Magic Briefcase folder address, GET folder
 * -> address of its contents, GET contents -> one NetworkFile line per file, POST folder (name) ->
 * new file's address, PUT/GET address/data -> the bytes, POST address/publicLink -> a public link.
 * The refresh token of the last login is kept in the shared preferences.
 */
public class SugarSyncService {

	public static final String SERVER_SETTING = "sugarsync.url";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8457";
	private static final String PREFS = "SugarSyncPrefs";
	private static final String REFRESH_TOKEN = "refreshToken";

	private Context context;

	public SugarSyncService(Context context) {
		this.context = context;
	}

	/**
	 * Logs in and stores the refresh token. Returns it, or "" when the login fails.
	 */
	public String login(String username, String password) {
		String token = text("POST", server() + "/auth", null, username + "\n" + password);
		if (token == null)
			return "";
		prefs(context).edit().putString(REFRESH_TOKEN, token).commit();
		return token;
	}

	/**
	 * Null when no login is stored.
	 */
	public String loadRefreshToken(Context context) {
		return prefs(context).getString(REFRESH_TOKEN, null);
	}

	public void clearRefreshToken(Context context) {
		prefs(context).edit().remove(REFRESH_TOKEN).commit();
	}

	public String accessToken(String refreshToken) {
		return text("POST", server() + "/token", null, String.valueOf(refreshToken));
	}

	public String getMagicBriefcaseFolder(String accessToken) {
		return text("GET", server() + "/user", accessToken, null);
	}

	public String getMagicFolderLink(String folder, String accessToken) {
		return text("GET", folder, accessToken, null);
	}

	/**
	 * Empty when the folder can't be read.
	 */
	public ArrayList<NetworkFile> contentsOfFolder(String link, String accessToken) {
		ArrayList<NetworkFile> files = new ArrayList<NetworkFile>();
		String listing = text("GET", link, accessToken, null);
		if (listing != null)
			for (String line : listing.split("\n"))
				if (!line.isEmpty())
					files.add(new NetworkFile(line));
		return files;
	}

	/**
	 * Returns the new file's address. Without overwrite, a name already taken gets a number added.
	 */
	public String createFile(String folder, String name, String accessToken, boolean overwrite) {
		return text("POST", folder + (overwrite ? "?overwrite" : ""), accessToken, name);
	}

	/**
	 * "" on success, otherwise what went wrong.
	 */
	public String uploadFile(String dataUrl, String localPath, String accessToken) {
		try {
			call("PUT", dataUrl, accessToken, new File(localPath), null);
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
	}

	/**
	 * Writes the file into ImportVideoActivity.OUT_PATH under its name; false when that failed.
	 */
	public boolean downloadFile(NetworkFile file, String accessToken) {
		try {
			call("GET", file.ref + "/data", accessToken, null,
					new File(ImportVideoActivity.OUT_PATH, new File(file.getFileName()).getName()));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns a link that anybody can download the file from, or "" on failure.
	 */
	public String makeFilePublic(NetworkFile file, String accessToken) {
		String link = text("POST", file.ref + "/publicLink", accessToken, null);
		return link == null ? "" : link;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String server() {
		return System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
	}

	/**
	 * The answer's text, or null when the call fails.
	 */
	private static String text(String method, String url, String accessToken, String body) {
		try {
			return call(method, url, accessToken, body, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends body (a String or a File) and returns the answer as text, or writes it into out.
	 */
	private static String call(String method, String url, String accessToken, Object body, File out)
			throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (accessToken != null)
			c.setRequestProperty("Authorization", accessToken);
		if (body != null) {
			c.setDoOutput(true);
			c.setChunkedStreamingMode(0);
			OutputStream os = c.getOutputStream();
			copy(body instanceof File ? new FileInputStream((File) body)
					: new ByteArrayInputStream(((String) body).getBytes("UTF-8")), os);
		}
		if (c.getResponseCode() / 100 != 2)
			throw new IOException(url + ": " + c.getResponseCode() + " " + c.getResponseMessage());
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		copy(c.getInputStream(), out == null ? text : new FileOutputStream(out));
		return text.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
		} finally {
			in.close();
			out.close();
		}
	}
}
