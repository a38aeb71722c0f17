package com.daldenix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class VideoAndFileUtils {

	/**
	 * Notification ids handed out and not yet given back.
	 */
	private static final Set<Integer> notificationIds = new HashSet<Integer>();

	public static String getRealPathFromURI(Uri uri) {
		return getRealPathFromURI(ZappaApplication.getAppContext(), uri);
	}

	/**
	 * A content Uri (e.g. from the gallery) gives the file path the media store holds for it, null
	 * when it has none. Any other Uri (file:// or a Uri.parse of a path) gives its path.
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = {MediaStore.MediaColumns.DATA};
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			int column = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
		}
	}

	/**
	 * Milliseconds as "mm:ss", e.g. 65432 gives "01:05"; an hour or more gives "h:mm:ss".
	 */
	public static String parseDuration(int ms) {
		int seconds = ms / 1000;
		if (seconds >= 3600) {
			return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The rotation the video file states in degrees, -1 when it cannot be read.
	 */
	public static int getVideoRotation(String path) {
		String rotation = extractMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		try {
			return Integer.parseInt(rotation);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The duration of the video file in milliseconds, 0 when it cannot be read.
	 */
	public static int getVideoDuration(String path) {
		String duration = extractMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			return Integer.parseInt(duration);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String extractMetadata(String path, int key) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.extractMetadata(key);
		} catch (RuntimeException e) {
			MLog.a("extractMetadata - cannot read " + path + ": " + e);
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The last segment of a path or url, e.g. "/a/b/clip.mp4" gives "clip.mp4".
	 */
	public static String getFileNameFromUrl(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean copyFile(String src, String dest) {
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			copy(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Renames the file; where that fails (e.g. across file systems) it is copied and the source
	 * removed.
	 */
	public static void moveFile(String src, String dest) {
		if (!new File(src).renameTo(new File(dest))) {
			if (!copyFile(src, dest)) {
				return;
			}
			new File(src).delete();
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(String path) {
		deleteRecursive(new File(path));
	}

	private static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	/**
	 * Extracts every entry of the zip file into destDir, keeping the entries' folders.
	 */
	public static void unzip(String zip, String destDir) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (!file.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
					MLog.a("unzip - skipping entry outside target folder: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					copy(in, out);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void generateImageFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		generateImageFile(bitmap, new File(path), format, quality);
	}

	public static void generateImageFile(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the image resource scaled down by the largest power of two that keeps it at least
	 * reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Whether the path lies in the reference videos folder ("RefVideos").
	 */
	public static boolean isInReferenceDir(String path) {
		return path != null && path.contains("/RefVideos/");
	}

	/**
	 * The smallest positive notification id not in use; it stays taken until removed.
	 */
	public static synchronized int nextNotificationId() {
		int id = 1;
		while (notificationIds.contains(id)) {
			id++;
		}
		notificationIds.add(id);
		return id;
	}

	public static synchronized void removeNotificationId(int id) {
		notificationIds.remove(id);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
