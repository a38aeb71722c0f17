// Stand-in for the Dropbox SDK v1 API: files live in a local folder named by the "dropbox.folder" setting (see README).
package com.dropbox.client2;

import android.net.Uri;
import android.os.Environment;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxAPI<SESS_T extends Session> {
	/** System property naming the local folder that is the app's Dropbox folder; default <external storage>/Dropbox. */
	public static final String FOLDER_SETTING = "dropbox.folder";

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/**
	 * fileLimit, hash and rev are ignored here. A missing path gives a plain DropboxException,
	 * where the SDK reports a not-found server error.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		File f = localFile(path);
		if (!f.exists())
			throw new DropboxException("Not found: " + path);
		Entry entry = new Entry(f, path);
		if (list && f.isDirectory()) {
			entry.contents = new ArrayList<Entry>();
			for (File child : f.listFiles())
				entry.contents.add(new Entry(child, (path.endsWith("/") ? path : path + "/") + child.getName()));
		}
		return entry;
	}

	public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
		try {
			return new DropboxInputStream(new FileInputStream(localFile(path)));
		} catch (FileNotFoundException e) {
			throw new DropboxException(e);
		}
	}

	public DropboxLink share(String path) throws DropboxException {
		File f = localFile(path);
		if (!f.exists())
			throw new DropboxException("Not found: " + path);
		// The link is a file URI of the local copy, not the web URL the SDK returns.
		return new DropboxLink(Uri.fromFile(f).toString());
	}

	public UploadRequest putFileOverwriteRequest(final String path, final InputStream is, final long length,
			final ProgressListener listener) throws DropboxException {
		final File f = localFile(path);
		return new UploadRequest() {
			@Override
			public Entry upload() throws DropboxException {
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					byte[] buf = new byte[8192];
					long done = 0, last = 0;
					for (int n; (n = is.read(buf)) != -1;) {
						out.write(buf, 0, n);
						done += n;
						if (listener != null && System.currentTimeMillis() - last >= listener.progressInterval()) {
							last = System.currentTimeMillis();
							listener.onProgress(done, length);
						}
					}
				} catch (IOException e) {
					throw new DropboxException(e);
				}
				return new Entry(f, path);
			}
		};
	}

	private File localFile(String path) throws DropboxException {
		// An unlinked session gives a plain DropboxException here, where the SDK throws
		// DropboxUnlinkedException.
		if (!session.isLinked())
			throw new DropboxException("Not signed in");
		File root = new File(System.getProperty(FOLDER_SETTING,
				new File(Environment.getExternalStorageDirectory(), "Dropbox").getPath()));
		root.mkdirs();
		return new File(root, path);
	}

	public static class Entry {
		public String path;
		/** Modified time as Dropbox writes it, e.g. "Sat, 21 Aug 2010 22:31:20 +0000". */
		public String modified;
		/** Size as Dropbox writes it, e.g. "2.3 MB". */
		public String size;
		public List<Entry> contents;

		Entry(File f, String path) {
			this.path = path;
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			modified = format.format(new Date(f.lastModified()));
			long b = f.isDirectory() ? 0 : f.length();
			int unit = b < 1024 ? 0 : (63 - Long.numberOfLeadingZeros(b)) / 10;
			size = unit == 0 ? b + " bytes"
					: String.format(Locale.US, "%.1f %cB", b / Math.pow(1024, unit), " KMGTPE".charAt(unit));
		}

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	public static class DropboxInputStream extends FilterInputStream {
		DropboxInputStream(InputStream in) {
			super(in);
		}
	}

	public static class DropboxLink {
		public final String url;

		DropboxLink(String url) {
			this.url = url;
		}
	}

	public interface UploadRequest {
		Entry upload() throws DropboxException;
	}
}
