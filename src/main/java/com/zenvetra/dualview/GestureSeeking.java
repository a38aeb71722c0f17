package com.zenvetra.dualview;

/**
 * Seek interface used when there is a gesture to adjust the seek bar, given the
 * difference in seeking.
 */
public interface GestureSeeking {
	/**
	 * Positions are milliseconds on the shared timeline. The mode is passed on to the video views'
	 * seek.
	 */
	public void seekTo(int milliseconds);

	public void seekTo(int millisecond, int mode);
}
