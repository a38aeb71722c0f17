// Stand-in for the Dropbox SDK v1 progress listener: told how many bytes an upload has written.
package com.dropbox.client2;

public abstract class ProgressListener {
	public abstract void onProgress(long bytes, long total);

	public long progressInterval() {
		return 500;
	}
}
