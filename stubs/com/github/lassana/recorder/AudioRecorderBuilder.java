// Stand-in for the continuous audio recorder's builder.
package com.github.lassana.recorder;

import android.content.Context;

public final class AudioRecorderBuilder {
	private String fileName;
	private AudioRecorder.MediaRecorderConfig config;
	private boolean loggable;

	/** The recorder needs nothing from the context. */
	public static AudioRecorderBuilder with(Context context) {
		return new AudioRecorderBuilder();
	}

	public AudioRecorderBuilder fileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public AudioRecorderBuilder config(AudioRecorder.MediaRecorderConfig config) {
		this.config = config;
		return this;
	}

	public AudioRecorderBuilder loggable() {
		loggable = true;
		return this;
	}

	public AudioRecorder build() {
		return new AudioRecorder(fileName, config, loggable);
	}
}
