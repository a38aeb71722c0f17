package com.zenvetra.screenrecord.movietexture;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Looper;
import android.util.Log;

import com.zenvetra.VideoActivity;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the stored ticks of a video report into a video: for each tick, the clips' frames at
 * their stored positions and rects, then that tick's drawings, encoded as H.264 into the output
 * file. The commentary is then merged in and the result shown.
 */
public class RenderThread extends Thread {
	private static final String TAG = "RenderThread";
	// VideoReportAdapter stores one tick every 30 ms, so each tick lasts 30 ms in the video.
	private static final int TICK_MS = 30;
	private static final String MIME_TYPE = "video/avc";
	private static final long TIMEOUT_US = 10000;

	// Set by ScreenRecorder.startProcessing; read on the UI thread when the video is done.
	public ProgressDialog progressDialog;
	public VideoActivity act;

	private final ActivityHandler mActivityHandler;
	private final File mOutputFile;
	private final Object mStartLock = new Object();
	private boolean mReady;
	private RenderHandler mHandler;

	private File mInputFile1, mInputFile2;
	// Clip positions in ms per tick; -1 for the second one means there is no second clip.
	private final List<int[]> mInputTimes = new ArrayList<>();
	private List<List<Drawable2d>> mDrawables;
	private List<RectF> mFirstRect, mSecondRect;
	private String mAudioPath;
	private int mWidth, mHeight;
	private volatile int mInputFrameIndex;

	private boolean mRecordingEnabled;
	private MediaMetadataRetriever mRetriever1, mRetriever2;
	private Bitmap mFrame;
	private Canvas mCanvas;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MediaCodec mEncoder;
	private MediaMuxer mMuxer;
	private int mTrackIndex;

	public RenderThread(ActivityHandler handler, File outputFile) {
		mActivityHandler = handler;
		mOutputFile = outputFile;
	}

	@Override
	public void run() {
		Looper.prepare();
		mHandler = new RenderHandler(this);
		synchronized (mStartLock) {
			mReady = true;
			mStartLock.notify();
		}
		Looper.loop();
		releaseRecording();
	}

	/**
	 * Blocks until the thread has its handler.
	 */
	public void waitUntilReady() {
		synchronized (mStartLock) {
			while (!mReady) {
				try {
					mStartLock.wait();
				} catch (InterruptedException ie) {
					// not expected
				}
			}
		}
	}

	public RenderHandler getHandler() {
		return mHandler;
	}

	public void setInputFile1(File file) {
		mInputFile1 = file;
	}

	public void setInputFile2(File file) {
		mInputFile2 = file;
	}

	public void addInputTime(int timePoint, int timePoint2) {
		mInputTimes.add(new int[] {timePoint, timePoint2});
	}

	public void clearInputTime() {
		mInputTimes.clear();
	}

	public void setDrawables(List<List<Drawable2d>> drawables) {
		mDrawables = drawables;
	}

	public List<List<Drawable2d>> getDrawables() {
		return mDrawables;
	}

	public void setFirstRect(List<RectF> rects) {
		mFirstRect = rects;
	}

	public void setSecondRect(List<RectF> rects) {
		mSecondRect = rects;
	}

	/**
	 * Frames from MediaMetadataRetriever already come out upright, so the rotations are not needed.
	 */
	public void setVideoOrientation(int videoOrientation1, int videoOrientation2) {
	}

	public void setAudioPath(String audioPath) {
		mAudioPath = audioPath;
	}

	public int getNumberOfInputMillSecs() {
		return mInputTimes.size();
	}

	/**
	 * Number of ticks done so far; equals getNumberOfInputMillSecs() once the video is done.
	 */
	public int getInputFrameIndex() {
		return mInputFrameIndex;
	}

	// ================================================================================================
	// Called on this thread by RenderHandler
	// ================================================================================================

	void surfaceChanged(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	void shutdown() {
		Looper.myLooper().quit();
	}

	void recordingEnabled(boolean enabled) {
		if (enabled == mRecordingEnabled) {
			return;
		}
		mRecordingEnabled = enabled;
		if (!enabled) {
			releaseRecording();
			return;
		}
		mInputFrameIndex = 0;
		mFrame = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mFrame);
		mRetriever1 = openRetriever(mInputFile1);
		mRetriever2 = openRetriever(mInputFile2);
		try {
			MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
					MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
			format.setInteger(MediaFormat.KEY_BIT_RATE, ScreenRecorder.BIT_RATE);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, 1000 / TICK_MS);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
			mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mEncoder.start();
			mMuxer = new MediaMuxer(mOutputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			mTrackIndex = -1;
		} catch (Exception e) {
			// Without an encoder the ticks are still drawn and counted, so the caller gets its result.
			Log.w(TAG, "no H.264 encoder", e);
			releaseEncoder();
		}
		mHandler.sendDrawFrame(0);
	}

	/**
	 * Draws and encodes the next tick, then asks for the one after, or finishes after the last.
	 */
	void drawFrame() {
		if (!mRecordingEnabled) {
			return;
		}
		int i = mInputFrameIndex;
		if (i < mInputTimes.size()) {
			int[] times = mInputTimes.get(i);
			mCanvas.drawColor(Color.BLACK);
			drawClip(mRetriever1, times[0], mFirstRect, i);
			if (times[1] != -1) {
				drawClip(mRetriever2, times[1], mSecondRect, i);
			}
			if (mDrawables != null && i < mDrawables.size()) {
				for (Drawable2d d : mDrawables.get(i)) {
					draw(d);
				}
			}
			encode(mFrame, i * TICK_MS * 1000L);
			mInputFrameIndex = ++i;
		}
		if (i < mInputTimes.size()) {
			mHandler.sendDrawFrame(0);
		} else {
			finishRecording();
		}
	}

	// ================================================================================================
	// Drawing
	// ================================================================================================

	private MediaMetadataRetriever openRetriever(File file) {
		if (file == null) {
			return null;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getPath());
			return retriever;
		} catch (RuntimeException e) {
			Log.w(TAG, "cannot read " + file, e);
			try {
				retriever.release();
			} catch (IOException ex) {
				Log.w(TAG, "release failed", ex);
			}
			return null;
		}
	}

	private void drawClip(MediaMetadataRetriever retriever, int timeMs, List<RectF> rects, int tick) {
		if (retriever == null || rects == null || tick >= rects.size()) {
			return;
		}
		Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
		if (frame == null) {
			return;
		}
		// The rects are measured from the bottom of the output (VideoReportAdapter flips them),
		// the canvas from the top.
		RectF r = rects.get(tick);
		mCanvas.drawBitmap(frame, null, new RectF(r.left, mHeight - r.bottom, r.right, mHeight - r.top), null);
		frame.recycle();
	}

	/**
	 * Texts are drawn at their position; other shapes as a line strip through position + vertex * scale.
	 */
	private void draw(Drawable2d d) {
		float[] c = d.getColors();
		mPaint.setColor(Color.rgb((int) (c[0] * 255), (int) (c[1] * 255), (int) (c[2] * 255)));
		PointF pos = d.getPosition();
		if (d.isText()) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(d.getTextFont());
			mCanvas.drawText(d.getText(), pos.x, pos.y, mPaint);
			return;
		}
		PointF scale = d.getScale();
		FloatBuffer v = d.getVertexArray();
		Path path = new Path();
		for (int k = 0; k < d.getVertexCount(); k++) {
			float x = pos.x + v.get(2 * k) * scale.x;
			float y = pos.y + v.get(2 * k + 1) * scale.y;
			if (k == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(d.getLineWidth());
		mCanvas.drawPath(path, mPaint);
	}

	// ================================================================================================
	// Encoding
	// ================================================================================================

	/**
	 * Feeds one frame to the encoder, or the end of the stream when frame is null, and writes what
	 * comes out to the muxer. A failing encoder is dropped; the ticks go on without it.
	 */
	private void encode(Bitmap frame, long ptsUs) {
		if (mEncoder == null) {
			return;
		}
		try {
			int index;
			while ((index = mEncoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
				drain(false);
			}
			if (frame == null) {
				mEncoder.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			} else {
				byte[] yuv = toNv12(frame);
				mEncoder.getInputBuffer(index).put(yuv);
				mEncoder.queueInputBuffer(index, 0, yuv.length, ptsUs, 0);
			}
			drain(frame == null);
		} catch (RuntimeException e) {
			Log.w(TAG, "encoding stopped", e);
			releaseEncoder();
		}
	}

	private void drain(boolean endOfStream) {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (true) {
			int index = mEncoder.dequeueOutputBuffer(info, TIMEOUT_US);
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
				mMuxer.start();
			} else if (index >= 0) {
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
					mMuxer.writeSampleData(mTrackIndex, mEncoder.getOutputBuffer(index), info);
				}
				mEncoder.releaseOutputBuffer(index, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return;
				}
			} else if (!endOfStream) {
				return;
			}
		}
	}

	/**
	 * ARGB to YUV 4:2:0 with interleaved U and V (NV12), BT.601.
	 */
	private static byte[] toNv12(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] argb = new int[w * h];
		bmp.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] yuv = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = argb[y * w + x];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				yuv[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((y & 1) == 0 && (x & 1) == 0) {
					int uv = w * h + (y / 2) * w + x;
					yuv[uv] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					yuv[uv + 1] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
		return yuv;
	}

	private void releaseEncoder() {
		try {
			if (mEncoder != null) {
				mEncoder.release();
			}
			if (mMuxer != null) {
				// also stops it when started
				mMuxer.release();
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "release failed", e);
		}
		mEncoder = null;
		mMuxer = null;
	}

	private void releaseRecording() {
		mRecordingEnabled = false;
		releaseEncoder();
		try {
			if (mRetriever1 != null) {
				mRetriever1.release();
			}
			if (mRetriever2 != null) {
				mRetriever2.release();
			}
		} catch (IOException e) {
			Log.w(TAG, "release failed", e);
		}
		mRetriever1 = mRetriever2 = null;
	}

	/**
	 * Ends the stream, merges in the commentary and, on the UI thread, dismisses the progress
	 * dialog and shows the video. If the commentary can't be merged, the silent video is shown.
	 */
	private void finishRecording() {
		encode(null, mInputFrameIndex * TICK_MS * 1000L);
		releaseRecording();
		String path = mOutputFile.getPath();
		try {
			path = new MergeAudioVideo().mergeVideoAndAudio(mAudioPath, path);
		} catch (RuntimeException e) {
			Log.w(TAG, "commentary not merged", e);
		}
		final String videoPath = path;
		mActivityHandler.post(new Runnable() {
			@Override
			public void run() {
				// Null when processing was stopped, or for a recorder without a screen.
				if (progressDialog == null) {
					return;
				}
				progressDialog.dismiss();
				act.showRecordedVideo("Video Report", videoPath);
				act.setupVideoViews();
			}
		});
	}
}
