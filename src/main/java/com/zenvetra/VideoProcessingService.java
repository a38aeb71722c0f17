/*
 * Holds a background task wrapper and a serializable command that records new videos in the
 * reference or user database; the IntentService itself does no work on incoming intents.
 * TaskHandler wraps a Command so isProcessing drops to false once the work returns, runs it in
 * doInBackground, and on a progress update closes LaunchActivity's static progress dialog and
 * restores sensor-driven orientation. VideoProcessingCommand builds a VideoData, picks the
 * database by isRefVideo, inserts and closes.
 */
package com.zenvetra;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.daldenix.utils.Command;
import com.daldenix.utils.PropertiesLoader;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.VideoUtility;

import java.io.Serializable;
import java.util.Calendar;

public class VideoProcessingService extends IntentService {

	/**
	 * The IntentService worker name is simply the ACTION_MAIN string.
	 */
	public static final String VIDEO_PROCESSING_ACTION = Intent.ACTION_MAIN;
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

	public static class TaskHandler extends AsyncTask<Void, Void, Void> {

		private Command backgroundWork;
		private int rotation;
		
		/**
		 * Volatile because the worker thread clears it while other threads poll it.
		 */
		public volatile boolean isProcessing;

		public TaskHandler(final Command backgroundWork) {
			// The wrapper clears isProcessing only after perform returns normally; if perform
			// throws, the flag stays true.
			this.backgroundWork = new Command() {
				public void perform() {
					backgroundWork.perform();
					isProcessing = false;
				}

			};
			isProcessing = true;
		}

		protected Void doInBackground(Void... params) {
			backgroundWork.perform();
			return null;
		}

		/**
		 * Runs on the UI thread; nulls LaunchActivity's static dialog and instance so they are not
		 * kept alive after being dismissed.
		 */
		protected void onProgressUpdate(Void... values) {
			LaunchActivity.progressDialog.setCancelable(true);
			LaunchActivity.progressDialog.cancel();
			LaunchActivity.progressDialog = null;
			LaunchActivity.currInstance
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			LaunchActivity.currInstance = null;
		}
	}

	/**
	 * A command that adds videos to the database, which accesses database and
	 * other system resources.
	 */

	public static class VideoProcessingCommand implements Serializable {

		private static final long serialVersionUID = 1234L;

		private boolean isRefVideo;
		/**
		 * Taken from the needProcess argument and passed on to makeVideoData.
		 */
		private boolean needMoving;

		public int notifyID;

		public VideoProcessingCommand(boolean isRefVideo, boolean needProcess) {
			this.isRefVideo = isRefVideo;
			this.needMoving = needProcess;
		}

		/**
		 * Builds the video data, reads its rotation from the file metadata and
		 * inserts it into the reference or user video database.
		 * 
		 * @param ctx
		 * @param job
		 * @param filePath
		 * @param videoName
		 * @param folder 
		 * @return the inserted video
		 */
		public VideoData performNewVideoAdding(Context ctx, Command job,
				String filePath, String videoName, String folder) {
			VideoData video = VideoUtility.makeVideoData(
					filePath,
					(videoName == null) ? PropertiesLoader
							.getDefaultVideoName() : videoName, isRefVideo,
					needMoving);
			// Videos without a folder go to "My Videos".
			if (folder != null) 
				video.folder = folder;
			else
				video.folder = "My Videos";
			
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			// Missing or empty rotation metadata leaves the rotation makeVideoData set; otherwise
			// it must be an integer string.
			metaRetriever.setDataSource(video.getPath());

			String rotationValue = metaRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

			if (rotationValue != null && !rotationValue.equals("")) {
				int videoRotation = Integer.parseInt(rotationValue);

				video.setRotation(videoRotation);
			}

			VideoDbAdapter dbAdapter;
			// Only user videos get a creation-date stamp; reference videos are inserted without
			// one.
			if (isRefVideo) {
				dbAdapter = DbUtility.openRefVideoDb();
			} else {
				dbAdapter = DbUtility.openUserVideoDb();
				video.setCreatedDateStr(VideoUtility.DATE_FORMAT
						.format(Calendar.getInstance().getTime()));
			}
			dbAdapter.insertVideo(video);
			dbAdapter.close();

			return video;
		}

		public VideoData performSlowMotionVideoAdding(Context ctx,
				String filePath, int rotation) {
			// The caller's rotation is passed twice to makeVideoData and set again on the result.
			VideoData video = VideoUtility.makeVideoData(filePath,
					PropertiesLoader.getDefaultVideoName(), isRefVideo,
					needMoving, rotation, rotation);
			video.setRotation(rotation);
			VideoDbAdapter dbAdapter;
			if (isRefVideo) {
				dbAdapter = DbUtility.openRefVideoDb();
			} else {
				dbAdapter = DbUtility.openUserVideoDb();
				video.setCreatedDateStr(VideoUtility.DATE_FORMAT
						.format(Calendar.getInstance().getTime()));
			}
			dbAdapter.insertVideo(video);
			dbAdapter.close();
			return video;
		}

	}

	public VideoProcessingService() {
		super(VIDEO_PROCESSING_ACTION);
	}

	/**
	 * Incoming intents are ignored; the work runs through the static helpers above.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) {
	}

}
