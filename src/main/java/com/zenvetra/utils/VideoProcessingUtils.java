/*
 * Keeps three directory paths under the app's internal files directory, which prepare builds and
 * creates, so prepare must run before the getters return anything other than null.
 * retrimAndInsertVideo runs a VideoEditor retrim on the thread pool through
 * VideoProcessingService.TaskHandler, blocks its caller until the task finishes, and then adds the
 * output file to the section adapter.
 */
package com.zenvetra.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.daldenix.utils.Command;
import com.daldenix.utils.ZappaApplication;
import com.quarotia.videoprocessing.VideoEditor;
import com.zenvetra.LaunchActivity;
import com.zenvetra.VideoProcessingService;

import java.io.File;

public class VideoProcessingUtils {

	private static String videoDir, tempVideoDir, refVideoDir;
	
	public static void prepare() {
		String appDir = ZappaApplication.getAppContext().getFilesDir().getAbsolutePath();
		videoDir = appDir + "/Videos/";
		tempVideoDir = appDir + "/TempVideos/";
		refVideoDir = appDir + "/RefVideos/";
		
		File vDir = new File(videoDir);
		File tvDir = new File(tempVideoDir);
		File rvDir = new File(refVideoDir);
		
		// mkdir creates only the last path level and ignores a directory that already exists.
		vDir.mkdir();
		tvDir.mkdir();
		rvDir.mkdir();
	}
	
	/**
	 * fin is the input path handed to VideoEditor and fout the output path that is later inserted;
	 * the calling thread stays blocked for the whole retrim.
	 */
	public static void retrimAndInsertVideo(final Activity act, final String videoName, String fin, String fout, final String startStr, final String durationStr) {

		final VideoEditor videoEditor = new VideoEditor(act, videoName, fin, fout);
		
		// Wrapping the retrim in a Command lets TaskHandler run it off the calling thread.
		Command retrimJob = new Command() {
			@Override
			public void perform() {
				videoEditor.retrim(startStr, durationStr);
			}
		};
		
		VideoProcessingService.TaskHandler loaderTask = new VideoProcessingService.TaskHandler(retrimJob);
		loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// Block until the retrim task has finished
		while (loaderTask.isProcessing) {
		}
		
		// Runs only after the wait loop, so the retrimmed file is complete when it is inserted
		// with the input video's rotation.
		LaunchActivity.getSectionAdapter().insertNewVideo(act, false, fout, videoName, true, videoEditor.getInputVideoRotation());
		
	}
	
	
	public static String getVideoDir() {
		return videoDir;
	}
	
	public static String getRefVideoDir() {
		return refVideoDir;
	}
	
	public static String getTempVideoDir() {
		return tempVideoDir;
	}

}
