package com.quarotia.videotextureview;

/**
 * This class contain the information of the seeking time: timeRequested, timeToSeek
 *
 */
class SeekingTime{
	/**
	 * The exact time, seekingTime request from the player
	 */
	private long timeRequested;
	/**
	 * The time that has to be sought to reach the requested frame
	 */
	private long timeToSeek;

	private boolean isAccurate;

	private int seekMode;

	/**
	 * Values are stored as given, with no range or order check. toString reports only the two
	 * times, not isAccurate or seekMode.
	 */
	public SeekingTime(long timeRequested, long timeToSeek, boolean isAccurate, int seekMode) {
		this.timeRequested = timeRequested;
		this.timeToSeek = timeToSeek;
		this.isAccurate = isAccurate;
		this.seekMode = seekMode;
	}

	public long getTimeRequested() {
		return timeRequested;
	}

	public long getTimeToSeek() {
		return timeToSeek;
	}

	public int getSeekMode() {
		return seekMode;
	}

	public boolean isAccurate() {
		return isAccurate;
	}

	@Override
	public String toString() {
		return "requested: " + timeRequested + " seek: " + timeToSeek;
	}
}
