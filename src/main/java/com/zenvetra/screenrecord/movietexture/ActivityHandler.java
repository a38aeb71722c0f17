/*
 * Carries GLES-version, frame-rate and finish-record notices from background threads to the thread
 * whose looper runs this handler, calling the matching ScreenRecorder method there. The recorder
 * is held weakly, so once it has been collected, queued messages are logged and dropped.
 * VideoActivity is held strongly and is used only to reach its assets.
 */
package com.zenvetra.screenrecord.movietexture;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.daldenix.utils.MLog;
import com.zenvetra.VideoActivity;

import java.lang.ref.WeakReference;

/**
 * Handles messages sent from background threads back to the UI thread.
 * The recorder is held through a weak reference.
 */
public class ActivityHandler extends Handler {
		private static final int MSG_GLES_VERSION = 0;
		private static final int MSG_UPDATE_FPS = 1;
		private static final int MSG_FINISH_RECORD = 2;

		private WeakReference<ScreenRecorder> mWeakRecorder;
		
		private VideoActivity act;
		public ActivityHandler(VideoActivity a, ScreenRecorder recorder) {
			act = a;
			mWeakRecorder = new WeakReference<ScreenRecorder>(recorder);
		}
		
		public AssetManager getAssets() {
			return act.getAssets();
		}
		
		public void sendGlesVersion(int glesVersion) {
			// The version travels in arg1; arg2 is left at 0.
			sendMessage(obtainMessage(MSG_GLES_VERSION, glesVersion, 0));
		}

		public void sendFpsUpdate(int arg1, int arg2) {
			sendMessage(obtainMessage(MSG_UPDATE_FPS, arg1,arg2));
		}
		
		public void sendFinishRecord() {
			// Sends Boolean true as the message object; handleMessage reads nothing from this
			// message.
			sendMessage(obtainMessage(MSG_FINISH_RECORD, true));
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			ScreenRecorder recorder = mWeakRecorder.get();
			if (recorder == null) {
				MLog.a("ActivityHandler.handleMessage: activity is null");
				return;
			}

			switch (what) {
			case MSG_GLES_VERSION:
				recorder.handleShowGlesVersion(msg.arg1);
				break;
			case MSG_UPDATE_FPS:
				recorder.handleUpdateFps(msg.arg1, msg.arg2);
				break;
			case MSG_FINISH_RECORD:
				break;
			default:
				// Any what value other than the three constants throws, so a new message kind
				// needs its own case here.
				throw new RuntimeException("unknown msg " + what);
			}
		}
	}
