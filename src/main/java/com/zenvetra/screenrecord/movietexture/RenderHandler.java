package com.zenvetra.screenrecord.movietexture;

import android.os.Handler;
import android.os.Message;

/**
 * Sends messages from other threads to the RenderThread, which handles them on its own Looper.
 */
public class RenderHandler extends Handler {
	private static final int MSG_SURFACE_CHANGED = 0;
	private static final int MSG_DRAW_FRAME = 1;
	private static final int MSG_RECORDING_ENABLED = 2;
	private static final int MSG_SHUTDOWN = 3;

	private RenderThread mRenderThread;

	/**
	 * Built by the render thread itself, so messages run there.
	 */
	public RenderHandler(RenderThread rt) {
		mRenderThread = rt;
	}

	/**
	 * Frames are drawn into a Bitmap, not onto a window surface, so there is nothing to set up.
	 */
	public void sendSurfaceCreated() {
	}

	/**
	 * Sets the size of the output video.
	 */
	public void sendSurfaceChanged(int width, int height) {
		sendMessage(obtainMessage(MSG_SURFACE_CHANGED, width, height));
	}

	/**
	 * Asks for the next stored tick to be drawn. The time is not used: each tick has its own.
	 */
	public void sendDrawFrame(long frameTimeNanos) {
		sendMessage(obtainMessage(MSG_DRAW_FRAME));
	}

	public void setRecordingEnabled(boolean enabled) {
		sendMessage(obtainMessage(MSG_RECORDING_ENABLED, enabled ? 1 : 0, 0));
	}

	/**
	 * Ends the render thread once the messages before this one are handled.
	 */
	public void sendShutdown() {
		sendMessage(obtainMessage(MSG_SHUTDOWN));
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SURFACE_CHANGED:
			mRenderThread.surfaceChanged(msg.arg1, msg.arg2);
			break;
		case MSG_DRAW_FRAME:
			mRenderThread.drawFrame();
			break;
		case MSG_RECORDING_ENABLED:
			mRenderThread.recordingEnabled(msg.arg1 != 0);
			break;
		case MSG_SHUTDOWN:
			mRenderThread.shutdown();
			break;
		default:
			throw new RuntimeException("unknown message " + msg.what);
		}
	}
}
