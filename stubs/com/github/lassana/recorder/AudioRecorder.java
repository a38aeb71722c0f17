// Stand-in for the continuous audio recorder: android.media.MediaRecorder records each start-to-pause piece, and pause appends it to the file at fileName.
package com.github.lassana.recorder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioRecorder {
	private final String targetFileName;
	private final MediaRecorderConfig config;
	private final boolean loggable;
	private MediaRecorder mediaRecorder;
	private File piece;

	AudioRecorder(String targetFileName, MediaRecorderConfig config, boolean loggable) {
		this.targetFileName = targetFileName;
		this.config = config;
		this.loggable = loggable;
	}

	/**
	 * This stub starts recording and calls the listener on the calling thread before returning.
	 * The library does this in an AsyncTask and calls back afterwards on the main thread.
	 */
	public void start(OnStartListener listener) {
		try {
			// Beside the target, so that the piece can be renamed into it.
			piece = new File(targetFileName + ".piece");
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(config.audioSource);
			mediaRecorder.setOutputFormat(config.outputFormat);
			mediaRecorder.setAudioEncodingBitRate(config.audioEncodingBitRate);
			mediaRecorder.setAudioEncoder(config.audioEncoder);
			mediaRecorder.setOutputFile(piece.getPath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			log("started " + piece);
			listener.onStarted();
		} catch (Exception e) {
			log("start failed: " + e);
			listener.onException(e);
		}
	}

	/**
	 * Here the stop and the join with MediaMuxer also run on the calling thread, which waits until
	 * the files are merged. The library appends in a background task.
	 */
	public void pause(OnPauseListener listener) {
		try {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
			append(new File(targetFileName), piece);
			log("paused, recorded into " + targetFileName);
			listener.onPaused(targetFileName);
		} catch (Exception e) {
			log("pause failed: " + e);
			listener.onException(e);
		}
	}

	/** Puts the samples of piece after those of target, as one audio track. */
	private static void append(File target, File piece) throws IOException {
		if (!target.exists()) {
			if (!piece.renameTo(target))
				throw new IOException("Cannot move " + piece + " to " + target);
			return;
		}
		File joined = new File(target.getPath() + ".joined");
		MediaMuxer muxer = new MediaMuxer(joined.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int track = -1;
		long offsetUs = 0;
		for (File f : new File[] { target, piece }) {
			MediaExtractor extractor = new MediaExtractor();
			extractor.setDataSource(f.getPath());
			extractor.selectTrack(0);
			if (track < 0) {
				track = muxer.addTrack(extractor.getTrackFormat(0));
				muxer.start();
			}
			long lastUs = 0, stepUs = 0;
			while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
				stepUs = extractor.getSampleTime() - lastUs;
				lastUs = extractor.getSampleTime();
				info.set(0, info.size, offsetUs + lastUs, extractor.getSampleFlags());
				muxer.writeSampleData(track, buffer, info);
				extractor.advance();
			}
			extractor.release();
			// The next piece starts one frame after the last sample.
			offsetUs += lastUs + stepUs;
		}
		muxer.stop();
		muxer.release();
		piece.delete();
		if (!target.delete() || !joined.renameTo(target))
			throw new IOException("Cannot replace " + target);
	}

	private void log(String message) {
		if (loggable)
			Log.d("AudioRecorder", message);
	}

	public interface OnStartListener {
		void onStarted();

		void onException(Exception e);
	}

	public interface OnPauseListener {
		void onPaused(String activeRecordFileName);

		void onException(Exception e);
	}

	public static class MediaRecorderConfig {
		final int audioEncodingBitRate;
		final int outputFormat;
		final int audioSource;
		final int audioEncoder;

		public MediaRecorderConfig(int audioEncodingBitRate, int outputFormat, int audioSource, int audioEncoder) {
			this.audioEncodingBitRate = audioEncodingBitRate;
			this.outputFormat = outputFormat;
			this.audioSource = audioSource;
			this.audioEncoder = audioEncoder;
		}
	}
}
