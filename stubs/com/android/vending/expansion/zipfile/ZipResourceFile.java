// Stand-in for the APK expansion zip library's ZipResourceFile: reads the expansion zips with java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
	private final Map<String, ZipEntryRO> entries = new LinkedHashMap<String, ZipEntryRO>();

	ZipResourceFile() {
	}

	void addPatchFile(File file) throws IOException {
		ZipFile zip = new ZipFile(file);
		for (ZipEntry e : Collections.list(zip.entries()))
			entries.put(e.getName(), new ZipEntryRO(zip, e));
	}

	public ZipEntryRO[] getAllEntries() {
		return entries.values().toArray(new ZipEntryRO[0]);
	}

	/** Null when there is no such entry. */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntryRO entry = entries.get(assetPath);
		return entry == null ? null : entry.zip.getInputStream(entry.entry);
	}

	/**
	 * Keeps only the name and compressed length; the library's ZipEntryRO also has the
	 * uncompressed length, data offset and getAssetFileDescriptor().
	 */
	public static final class ZipEntryRO {
		public final String mFileName;
		public final long mCompressedLength;
		final ZipFile zip;
		final ZipEntry entry;

		ZipEntryRO(ZipFile zip, ZipEntry entry) {
			this.zip = zip;
			this.entry = entry;
			mFileName = entry.getName();
			mCompressedLength = entry.getCompressedSize();
		}
	}
}
