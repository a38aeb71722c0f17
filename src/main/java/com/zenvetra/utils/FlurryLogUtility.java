/*
 * Sends analytics events to Flurry. Each method builds a string-to-string map of video attributes
 * and passes it with an event name to FlurryAgent.logEvent. The names and durations come from
 * VideoData objects, the dual-video list or the file at a path. Two of the methods send the same
 * event name with the same keys.
 */
package com.zenvetra.utils;

import com.flurry.android.FlurryAgent;
import com.daldenix.utils.VideoAndFileUtils;
import com.zenvetra.model.VideoData;

import java.util.HashMap;
import java.util.List;

public class FlurryLogUtility {

	public static void logCompareDualVideo() {
		// Get current list
		List<VideoData> listVideo = VideoUtility.getDualVideoList();
		// Video Names & Durations
		HashMap<String,String> videoAttributes = new HashMap<>();
		videoAttributes.put("firstVideoName", listVideo.get(0).getName());
		videoAttributes.put("firstVideoDuration", listVideo.get(0).getDurationStr());
		videoAttributes.put("secondVideoName", listVideo.get(1).getName());
		videoAttributes.put("secondVideoDuration", listVideo.get(1).getDurationStr());
		
		// Log to Flurry
		FlurryAgent.logEvent("CompareDualVideo", videoAttributes);
	}

	public static void logLearnSkill(VideoData videoData) {
		// Video Name & Category
		HashMap<String,String> videoAttributes = new HashMap<>();
		videoAttributes.put("videoName", videoData.getName());
		// The category is the video's folder field, not a separate category value.
		videoAttributes.put("category", videoData.folder);
		
		// Log to Flurry
		FlurryAgent.logEvent("LearnSkills", videoAttributes);
	}
	
	/**
	 * Same event name and attributes as logLearnSkill, so the two are indistinguishable in the
	 * logged data.
	 */
	public static void logSinglePress(VideoData videoData) {
		// Video Name & Category
		HashMap<String,String> videoAttributes = new HashMap<>();
		videoAttributes.put("videoName", videoData.getName());
		videoAttributes.put("category", videoData.folder);
		
		// Log to Flurry
		FlurryAgent.logEvent("LearnSkills", videoAttributes);
	}

	public static void logVideoPicker(String selectedVideoPath) {
		String videoName = VideoAndFileUtils.getFileNameFromUrl(selectedVideoPath);
		// Duration is the integer from VideoAndFileUtils, sent as its decimal string.
		String videoDuration = Integer.toString(VideoAndFileUtils.getVideoDuration(selectedVideoPath));
		// Video Name & Duration
		HashMap<String,String> videoAttributes = new HashMap<>();
		videoAttributes.put("videoName", videoName);
		videoAttributes.put("videoDuration", videoDuration);
		
		// Log to Flurry
		FlurryAgent.logEvent("Activity_ImagePicker_Video", videoAttributes);
	}
}
