package com.zenvetra.sugarsync;

import java.util.Date;

/**
 * One file of a SugarSync folder listing: its name, size in megabytes, last change and address
 * on the server (its data is at address + "/data").
 */
public class NetworkFile {

	final String ref;
	private final String fileName;
	private final double fileSize;
	private final Date lastModifiedDate;

	/**
	 * Reads one listing line: address, size in bytes, last change in milliseconds and name,
	 * separated by tabs.
	 */
	NetworkFile(String line) {
		String[] f = line.split("\t", 4);
		ref = f[0];
		fileSize = Long.parseLong(f[1]) / 1048576.0;
		lastModifiedDate = new Date(Long.parseLong(f[2]));
		fileName = f[3];
	}

	public String getFileName() {
		return fileName;
	}

	public double getFileSize() {
		return fileSize;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}
}
