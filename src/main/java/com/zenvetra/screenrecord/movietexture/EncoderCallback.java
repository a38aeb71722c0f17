package com.zenvetra.screenrecord.movietexture;

/**
 * Notified when recording has finished stopping.
 */
interface EncoderCallback {
	/**
	 * Called once stopping the recording has completed.
	 */
	public void finishStopRecording();
}
