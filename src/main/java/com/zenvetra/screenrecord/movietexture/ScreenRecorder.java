/*
 * Records a composed video to a fixed MP4 file on external storage by driving a RenderThread that
 * reads one or two input video files. The constructor starts that thread and blocks until it is
 * ready, then measures the display, picks a smaller recording size with the same aspect ratio and
 * sends it to the thread. Callers then add rects, scaled into recording coordinates, and fill the
 * drawable lists. startProcessing hands these to the thread and turns recording on through its
 * handler, and stopProcessing turns it off. reset clears the collected input so a new run can
 * start.
 */
package com.zenvetra.screenrecord.movietexture;

import android.app.ProgressDialog;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;

import com.daldenix.utils.MLog;
import com.daldenix.utils.Size;
import com.zenvetra.VideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenRecorder implements Choreographer.FrameCallback {
	// bit rate for video recording
	public static final int BIT_RATE = 4000000; // 4Mbps
	// path to store public file
	public static final String PUBLIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
	public static final String PUBLIC_VIDEO_NAME = "cricket_video.mp4";
	// log tag
	private static final String TAG = "HUNG";

	private VideoActivity act;
	private String videoPath;
	private String videoPath2;
	private RenderThread mRenderThread;
	private List<RectF> firstRectArray;
	private List<RectF> secondRectArray;
	/**
	 * Filled by callers through getDrawingObjects and given to the render thread by
	 * startProcessing.
	 */
	private List<List<Drawable2d>> drawingObjects;
	/**
	 * Recording width divided by display width; transformRect applies it to both axes.
	 */
	private float scaleRatio;

	private int originalWidth, originalHeight;	// size of the display
	private int viewWidth, viewHeight;			// size of the video
	public int skipDrawingObjects; 

	public ScreenRecorder(VideoActivity activity, String path1, String path2) {
		act = activity;
		videoPath = path1;
		videoPath2 = path2;

		firstRectArray = new ArrayList<>();
		secondRectArray = new ArrayList<>();
		drawingObjects = new ArrayList<>();

		updateControls();

		// The thread must exist before prepareFormat runs at the end of the constructor, because
		// prepareFormat reads its handler.
		prepareRenderThread();

		Display display = act.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		originalWidth = size.x;
		originalHeight = size.y;
		double kept_ratio = originalHeight * 1.0 / originalWidth;

		// Portrait display: 1080x1920 gives kept_ratio 1.7778, viewHeight (int)(480 * 1.7778) =
		// 853, rounded down to 852, and scaleRatio 480 / 1080 = 0.444.
		if (originalWidth < originalHeight) {
			MLog.a("smaller width");
			viewWidth = 480;
			viewHeight = (int) (viewWidth * kept_ratio);
			viewHeight = (viewHeight / 4) * 4;	// round to 4 times
			scaleRatio = (float) (viewWidth * 1.0 / originalWidth);
		} else {
			MLog.a("smaller height");
			viewWidth = 832;
			viewHeight = (int) (viewWidth * kept_ratio);
			viewHeight = (viewHeight / 4) * 4;	// round to 4 times
			scaleRatio = (float) (viewWidth * 1.0 / originalWidth);
		}

		MLog.a("view size: " + viewWidth + " " + viewHeight);

		prepareFormat(viewWidth, viewHeight);
	}

	public float getScaleRatio() {
		return scaleRatio;
	}

	// ================================================================================================
	// Choreographer
	// ================================================================================================

	@Override
	// runs at frame rate of the device indicated by the vsync
	public void doFrame(long frameTimeNanos) {
		// not used
	}
	
	// ================================================================================================
	// Activity lifecycle functions
	// ================================================================================================

	public void onPause() {
		Log.d(TAG, "onPause unhooking choreographer");
		Choreographer.getInstance().removeFrameCallback(this);
	}
	
	public void onResume() {	
		// After destroySurface has nulled the thread, resuming posts no frame callback.
		if (mRenderThread != null) {
			Log.d(TAG, "onResume re-hooking choreographer");
			Choreographer.getInstance().postFrameCallback(this);
		}

		updateControls();
	}

	public void onDestroy() {
		destroySurface();
	}
	/**
	 * Shuts down the render thread and unhooks the choreographer.
	 */
	public void destroySurface() {
		// Sends shutdown and then joins, so this call blocks until the render thread has exited;
		// an interrupt while waiting is rethrown unchecked.
		RenderHandler rh = mRenderThread.getHandler();
		if (rh != null) {
			rh.sendShutdown();
			try {
				mRenderThread.join();
			} catch (InterruptedException ie) {
				// not expected
				throw new RuntimeException("join was interrupted", ie);
			}
		}
		mRenderThread = null;
		
		Choreographer.getInstance().removeFrameCallback(this);
		Log.d(TAG, "surfaceDestroyed complete");
	}

	public void prepareRenderThread() {
		Log.d(TAG, "surfaceCreated holder=");

		File outputFile = new File(PUBLIC_PATH, PUBLIC_VIDEO_NAME);
		// Input files are attached before start(), so the thread has them from its first run.
		mRenderThread = new RenderThread(new ActivityHandler(act, this), outputFile);
		mRenderThread.setName("RecordFBO GL render");
		if (videoPath != null) {
			File inputFile = new File(videoPath);
			mRenderThread.setInputFile1(inputFile);
		}

		if (videoPath2 != null) {
			File inputFile2 = new File(videoPath2);
			mRenderThread.setInputFile2(inputFile2);
		}

		RenderHandler rh = mRenderThread.getHandler();
		if (rh != null) {
			rh.sendSurfaceCreated();
		}

		// Start the render thread and wait until it is ready.
		mRenderThread.start();
		// Blocks the caller until the render thread reports ready, so the handler is available to
		// prepareFormat right after this returns.
		mRenderThread.waitUntilReady();
		Choreographer.getInstance().postFrameCallback(this);
	}

	public void prepareFormat(int width, int height) {
		RenderHandler rh = mRenderThread.getHandler();
		if (rh != null) {
			rh.sendSurfaceChanged(width, height);
		}
	}

	// ================================================================================================
	// My functions
	// ================================================================================================

	/**
	 * set up Drawable objects for the current time point
	 */
	private void setupDrawableForThread() {
		mRenderThread.setDrawables(drawingObjects);
	}


	//===================================================================================

	// return to the starting point, clear all input, clear all first and second RectF array, 
	// clear all Drawable2d objects
	public void reset() {
		// Clears the thread's input times as well as the local rect and drawable lists, so
		// collection for a new run starts empty.
		mRenderThread.clearInputTime();

		firstRectArray.clear();
		secondRectArray.clear();
		drawingObjects.clear();
		if (mRenderThread.getDrawables() != null) mRenderThread.getDrawables().clear();

	}

	public void updateControls() {}

	void handleShowGlesVersion(int version) {
		if (version >= 3) {			
			updateControls();
		}
	}

	public Size getViewSize() {
		// Returns the display size measured in the constructor, not the recording size viewWidth x
		// viewHeight.
		return new Size(originalWidth, originalHeight);
	}

	void handleUpdateFps(int numberOfFrame, int frameRate) {
	}

	public void setVideoOrientation(int videoOrientation1, int videoOrientation2) {
		mRenderThread.setVideoOrientation(videoOrientation1, videoOrientation2);
	}

	// ================================================================================================
	// Recording
	// ================================================================================================	

	/**
	 * Hands the audio, drawables and rects to the render thread and enables recording.
	 */
	public void startProcessing(ProgressDialog progress, String audioPath) {
		// Audio, drawables and both rect lists are set before recording is enabled, so they are in
		// place when the thread starts recording.
		mRenderThread.setAudioPath(audioPath);		
		
		setupDrawableForThread();
		mRenderThread.setFirstRect(firstRectArray);
		mRenderThread.setSecondRect(secondRectArray);

		mRenderThread.getHandler().setRecordingEnabled(true);
		mRenderThread.progressDialog = progress;
		mRenderThread.act = act;
	}

	public void stopProcessing() {
		// notify the renderer that we want to stop recording
		mRenderThread.getHandler().setRecordingEnabled(false);
		// Clears the dialog reference that startProcessing gave the thread.
		mRenderThread.progressDialog = null;
	}

	public void addInputTime(int timePoint, int timePoint2) {
		// Passes the pair of time points straight to the render thread; reset removes them again
		// through clearInputTime.
		mRenderThread.addInputTime(timePoint, timePoint2);
	}

	// Change the position of the rect to fit the size of the view
	// recordWidth x recordHeight is downsized from originalWidth x originalHeight to have
	// the kept_ratio still the same
	private RectF transformRect(RectF rect) {
		// Multiplies every edge by scaleRatio: with ratio 0.444, the rect (100, 200, 540, 960)
		// becomes about (44.4, 88.9, 240, 426.7). A new RectF is returned, so the caller's rect is
		// left unchanged.
		RectF return_rect = new RectF();
		return_rect.left = rect.left * scaleRatio;
		return_rect.right = rect.right * scaleRatio;
		return_rect.top = rect.top * scaleRatio;
		return_rect.bottom = rect.bottom * scaleRatio;
		return return_rect;
	}

	public void addFirstRect(RectF rect) {
		RectF transed_rect = transformRect(rect);
		firstRectArray.add(transed_rect);
	}

	public void addSecondRect(RectF rect) {
		RectF transed_rect = transformRect(rect);
		secondRectArray.add(transed_rect);
	}

	public List<List<Drawable2d>> getDrawingObjects() {
		return drawingObjects;
	}

	public RenderThread getRenderThread() {
		return mRenderThread;
	}

	public int getNumberOfInputMillSecs() {
		return mRenderThread.getNumberOfInputMillSecs();
	}

	public int getInputFrameIndex() {
		return mRenderThread.getInputFrameIndex();
	}

};
