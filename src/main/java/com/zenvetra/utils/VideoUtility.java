/*
 * Keeps the app's video library in step with its databases, files and list views, and holds the
 * shared paths and selections that other screens use. prepare must run first, because it sets the
 * context and directories that almost every other method reads. Reference videos come from the
 * bundled plist and app resources, or from an unpacked zip folder. They are written to the
 * reference and learn-step databases, and their files are copied in the background. User videos
 * are read from the user database and sorted by date or name. Imported files are named without
 * duplicates, given a thumbnail and moved or copied into the video directory, and the dual-video
 * selection is capped at two entries.
 */
package com.zenvetra.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.daldenix.utils.Command;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.utils.PropertiesLoader;
import com.daldenix.utils.VideoAndFileUtils;
import com.daldenix.utils.ZappaApplication;
import com.quarotia.videotextureview.VideoTextureInterface;
import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.VideoProcessingService;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.LearnStepDbAdapter;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.FolderSection;
import com.zenvetra.model.PlistRefVideo;
import com.zenvetra.model.VideoData;
import com.zenvetra.model.VideoList;
import com.zenvetra.model.VideoListAdapter;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class VideoUtility {
	/**
	 * Set by prepare; reads of resources, metadata and file paths below go through it, so they
	 * need prepare to have run.
	 */
	private static Context appContext;
	
	/**
	 * JPEG quality on a 0 to 100 scale, used for thumbnails made by makeVideoData.
	 */
	public static final int THUMBNAIL_QUALITY = 100;
	
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Target length in pixels of a thumbnail's shorter side; frames with both sides at or below
	 * this size are kept as they are.
	 */
	public static final float THUMBNAIL_SIZE = 160;
	public static final String THUMBNAIL_SHARE = "Shared thumbnail";

	// 66 milliseconds is about 1/15 second
	public static final int FRAME_DISTANCE = 66;

	/**
	 * Holds at most two videos picked for side-by-side use; dualVideoNameList mirrors it by name
	 * so lookups don't need to scan the list.
	 */
	private static ArrayList<VideoData> dualVideoList;
	private static HashSet<String> dualVideoNameList;
	private static String thumbnailsDir;
	
	private static String appDirInSdCard;
	
	/**
	 * Must run before any other method here, since it sets appContext, the thumbnail directory and
	 * the shared-files directory. mkdir creates only the last level of each path, and a directory
	 * that already exists is left as it is.
	 */
	public static void prepare(){
		appContext = ZappaApplication.getAppContext();
		dualVideoList = new ArrayList<VideoData>();
		dualVideoNameList = new HashSet<String>();
		thumbnailsDir = appContext.getFilesDir().getAbsolutePath() + "/Thumbnails/";
		File thumbDir = new File(thumbnailsDir);
		thumbDir.mkdir();
		
		// create a folder for files shared to this app from other apps: like gallery, camera.
		appDirInSdCard = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appContext.getResources().getString(R.string.app_name) + "/";
		File appDirInSdCard = new File(VideoUtility.appDirInSdCard);
		appDirInSdCard.mkdir();
	}
	
	/**
	 * Runs the cleanup on a plain background thread so startup is not blocked by file I/O. The
	 * cutoff is 1,209,600 seconds (14 days) before now, converted to milliseconds.
	 */
	public static void secondPrepare(){
		new Thread(){
			public void run(){
				long validTime = Calendar.getInstance().getTimeInMillis() - 1209600L * 1000L;
				// delete public shared files older than validTime
				deletePublicExprieFiles(VideoUtility.getAppDirInSdCard(), validTime);
				deletePublicExprieFiles(PdfUtility.PDF_DIR, validTime);
			}
		}.start();
	}
	
	/**
	 * Deletes each entry directly inside publicDir whose last-modified time is strictly before
	 * validTime. A missing or unreadable directory lists as null, and then nothing happens.
	 */
	private static void deletePublicExprieFiles(String publicDir, long validTime){
		File pubDir = new File(publicDir);
		
		String[] files = pubDir.list();
		if(files != null){
			for(String f : files){
				File file = new File(pubDir, f);
				if(file.lastModified() < validTime){
					VideoAndFileUtils.deleteFile(file.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * Builds the reference list from the reference database. When the database has no rows, every
	 * plist entry that has resources is inserted instead. For each row, the bundled thumbnail and
	 * video are looked up by raw file name, and the row's learn steps are attached. All cursors
	 * and both adapters are closed before returning.
	 */
	public static VideoList getRefVideos() {
		VideoList videoList = new VideoList();
		VideoDbAdapter dbAdapter = DbUtility.openRefVideoDb();
		LearnStepDbAdapter stepDbAdapter = DbUtility.openLearnStepDb();
		ArrayList<PlistRefVideo> refVideos = PlistUtility.getRefVideos();
		
		HashMap<String, PlistRefVideo> refVideosMap = new HashMap<String, PlistRefVideo>();
		for(PlistRefVideo rv : refVideos){
			refVideosMap.put(rv.getFileName(), rv);
		}

		Cursor cursor = dbAdapter.getAllItems();
		if (cursor.getCount() == 0) {
			// because fileNames == null, insert all ref videos in the plist file
			insertNewRefVideos(null, dbAdapter, stepDbAdapter, videoList);
		} else if (cursor.moveToFirst()) {
			Resources res = appContext.getResources();
			do {
				VideoData video = new VideoData(cursor, true);
				
				// we get the resource id for the video to play, 0 if not found
				String fileName = video.getRawFileName();
				int thumbId = res.getIdentifier(fileName, "drawable", appContext.getPackageName());
				// getIdentifier returns 0 when no resource of that name and type exists, so a zero
				// in either id means the video isn't bundled.
				int resourceId = res.getIdentifier(fileName, "raw", appContext.getPackageName());
				
				if(resourceId == 0 || thumbId == 0){
					// not in resources: a video with its own thumbnail outside the reference
					// directory is shown as a user video, one in the reference directory is
					// shown as is, anything else is skipped
					if(video.getThumbDir() != null && !video.getThumbDir().isEmpty() && !isInReferenceDir(video)){
						video.setRefVideo(false);
					} else if(!isInReferenceDir(video)) continue;
				}
				// For videos without a bundled thumbnail this stores 0, and the row's own
				// thumbnail path is used instead.
				video.setThumbId(thumbId);

				// handling learning steps
				Cursor stepCursor = stepDbAdapter.getSteps(video.getName());
				if (stepCursor.getCount() > 0) {
					// because it is ordered by ORDER column, we add them sequentially.
					ArrayList<String> steps = new ArrayList<String>();
					do {
						// Column 2 of each step row holds the step text; rows arrive in step
						// order, so list order equals step order.
						steps.add(stepCursor.getString(2));
					} while (stepCursor.moveToNext());
					video.steps = steps.toArray(new String[steps.size()]);
				}
				stepCursor.close();
				videoList.add(video);
			} while (cursor.moveToNext());
		}
		cursor.close();
		stepDbAdapter.close();
		dbAdapter.close();
		return videoList;
	}

	/**
	 * Opens both databases, inserts the named plist entries and closes the databases again. The
	 * caller's list is changed: each matched name is removed from it, so afterwards it holds only
	 * names that no plist entry had.
	 */
	public static VideoList insertNewRefVideos(ArrayList<String> fileNames){
		VideoDbAdapter dbAdapter = DbUtility.openRefVideoDb();
		LearnStepDbAdapter stepDbAdapter = DbUtility.openLearnStepDb();
		VideoList videoList = new VideoList();
		insertNewRefVideos(fileNames, dbAdapter, stepDbAdapter, videoList);
		stepDbAdapter.close();
		dbAdapter.close();
		return videoList;
	}
	
	/**
	 * A null fileNames means every plist entry; otherwise only the listed ones. Only entries with
	 * both a raw video and a drawable thumbnail are inserted. Their database rows and list entries
	 * are created at once, but the video bytes are copied later on an AsyncTask, so a row can
	 * exist before its file does. When the copies finish, the launch screen reloads its folders on
	 * the UI thread.
	 */
	public static VideoList insertNewRefVideos(ArrayList<String> fileNames, VideoDbAdapter dbAdapter, LearnStepDbAdapter stepDbAdapter, VideoList videoList){
		// we make data for ref videos not present in the database and add to our db
		Resources res = appContext.getResources();
		ArrayList<Command> copyVideoCmd = new ArrayList<Command>();
		for (PlistRefVideo refVideo : PlistUtility.getRefVideos()) {
			String videoName = refVideo.getFileName();
			if (fileNames != null) {
				if (!fileNames.contains(videoName))
					continue;
				else
					fileNames.remove(videoName);
			}
			int resourceId = res.getIdentifier(videoName, "raw", appContext.getPackageName());
			int thumbId = res.getIdentifier(videoName, "drawable", appContext.getPackageName());
			// Destination in the reference directory, e.g. plist name "drill" becomes
			// getRefVideoDir() + "drill.mp4".
			final String videoPath = VideoProcessingUtils.getRefVideoDir() + videoName + ".mp4";
			if (resourceId != 0 && thumbId != 0) {
				final int resId = resourceId;
				copyVideoCmd.add(new Command(){
					@Override
					public void perform() {
						try{
							initRefVideos(res.openRawResource(resId), videoPath);
						}catch(Resources.NotFoundException e){}
					}
				});
				VideoData video = makeRefVideoData(refVideo, videoPath, resourceId, thumbId);
				video.hidden = -1;
				video.steps = refVideo.getSteps();
				video.setCreatedDate(Calendar.getInstance().getTime());
				dbAdapter.insertVideo(video);
				stepDbAdapter.insertStep(video);
				videoList.add(video);
			}
		}
		// here we will copy these single videos to our client folder.
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				for(Command c : copyVideoCmd){
					c.perform();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result){
				LaunchActivity.getCurrInstance().reloadFolders();
			}
		}.execute();
		return videoList;
	}

	public static boolean isInReferenceDir(VideoData video) {
		// Plain substring test on the path, so any path containing "RefVideos" anywhere counts.
		return video.getPath().contains("RefVideos");
	}

	/**
	 * Strips the directory and the last extension: "/a/b/clip.v2.mp4" gives "clip.v2". A name with
	 * no dot makes lastIndexOf return -1, and substring then throws.
	 */
	public static String fileNameForPath(String filePath) {
		File file = new File(filePath);
		String fileName = file.getName();
		return fileName.substring(0, fileName.lastIndexOf('.'));
	}

	/**
	 * Loads every row of the user database as a non-reference video with thumbId 0, so its
	 * thumbnail comes from its own path, then sorts the list in place by the chosen key.
	 */
	public static VideoList getUsrVideos(ContentResolver contentResolver, boolean isSortByDate) {
		VideoList userVideoList = new VideoList();
		VideoDbAdapter dbAdapter = DbUtility.openUserVideoDb();

		File videoDir = new File(VideoProcessingUtils.getVideoDir());
		HashSet<String> inDirFiles = new HashSet<>();
		String[] inDirFileNames = videoDir.list();
		for (String fileName : inDirFileNames) {
			inDirFiles.add(fileName);
		}
		
		Cursor cursor = dbAdapter.getAllItems();
		if (cursor.getCount() != 0 && cursor.moveToFirst()) {
			do {
				VideoData video = new VideoData(cursor, false);
				video.setThumbId(0);
				userVideoList.add(video);
				if(inDirFiles.contains(video.getName() + ".mp4")){
					inDirFiles.remove(video.getName() + ".mp4");
				}
			} while (cursor.moveToNext());
		}
		dbAdapter.close();

		// we sort the videolist
		sortVideos(userVideoList, isSortByDate);
		
		return userVideoList;
	}
	
	//Get the video in a folder from the database
	public static VideoList getVideosFromFolder(String folder,boolean isSortByDate){
		VideoList userVideoList = new VideoList();
		VideoDbAdapter dbAdapter = DbUtility.openUserVideoDb();

		File videoDir = new File(VideoProcessingUtils.getVideoDir());
		HashSet<String> inDirFiles = new HashSet<>();
		String[] inDirFileNames = videoDir.list();
		if(inDirFileNames!=null){
			for (String fileName : inDirFileNames) {
				inDirFiles.add(fileName);
			}
		}
		
		Cursor cursor = dbAdapter.getVideoByFolder(folder);
		if (cursor.getCount() != 0 && cursor.moveToFirst()) {
			do {
				VideoData video = new VideoData(cursor, false);
				video.setThumbId(0);
				userVideoList.add(video);
				if(inDirFiles.contains(video.getName() + ".mp4")){
					inDirFiles.remove(video.getName() + ".mp4");
				}
			} while (cursor.moveToNext());
		}
		dbAdapter.close();
		sortVideos(userVideoList, isSortByDate);
		return userVideoList;
	}

	/**
	 * Hands the actual import to VideoProcessingService's command, then appends the result to
	 * videoList and posts the adapter refresh to the UI thread.
	 */
	public static VideoData insertNewVideo(Activity act, boolean isRefVideo, final String filePath, final String videoName, final VideoList videoList, final VideoListAdapter listAdapter, final VideoListAdapter gridAdapter, boolean needMoving, int rotation){
		VideoProcessingService.VideoProcessingCommand command = new VideoProcessingService.VideoProcessingCommand(isRefVideo, needMoving);
		VideoData video = command.performNewVideoAdding(appContext, null, filePath, videoName, null);
		videoList.add(video);
		updateUiAfterVideoAdding(act, listAdapter, gridAdapter, video);
		return video;
	}
	
	/**
	 * Scans an unpacked folder. Files starting with "." or "_" are deleted. An .mp3 or .mp4 whose
	 * base name ends in a digit is a learn step, any other .mp3 or .mp4 is a reference video, and
	 * every other file is a candidate thumbnail. Each reference video gets the first thumbnail
	 * whose name starts with its base name, a display name, a folder, plist steps and database
	 * rows. If it is new to either database, it is added to its section's list.
	 */
	public static void insertRefVideosFromZip(String zipPath, VideoDbAdapter dbAdapter, LearnStepDbAdapter stepDbAdapter){
		String[] items = (new File(zipPath)).list();

		ArrayList<String> refVideoNames = new ArrayList<String>();
		ArrayList<String> stepVideoNames = new ArrayList<String>();
		ArrayList<String> thumbs = new ArrayList<String>();
		ArrayList<PlistRefVideo> plistRefVideos = PlistUtility.getRefVideos();
		HashMap<String, PlistRefVideo> plistRefVideoMap = new HashMap<String, PlistRefVideo>();
		for(PlistRefVideo ref : plistRefVideos){
			plistRefVideoMap.put(ref.getFileName(), ref);
		}
		
		for(String item : items){
			// skip and delete files starting with "." or "_"
			if(item.startsWith(".") || item.startsWith("_")){
				VideoAndFileUtils.deleteFile(zipPath + "/" + item);
				continue;
			}
			// Everything before the last dot, so "swing2.mp4" gives "swing2", whose trailing digit
			// marks it as a learn step.
			String fileName = item.substring(0, item.lastIndexOf("."));
			
			boolean notLearnStep = false;
			if(fileName.charAt(fileName.length() - 1) >= '0' && fileName.charAt(fileName.length() - 1) <= '9'){
				notLearnStep = false;
			}else
				notLearnStep = true;
			
			if(item.endsWith(".mp3") || item.endsWith(".mp4")) {
				if(notLearnStep){
					refVideoNames.add(item);
				}else{
					// we group learn step with the video it belongs to
					String rawName = item.split("\\.mp")[0];
					stepVideoNames.add(rawName);
				}
				// all other files are considered as thumbnails.
			}else thumbs.add(item);
		}
		
		for(String refVideoName : refVideoNames){
			String rawName = refVideoName.split("\\.mp")[0];
			String name = rawName.replace("_", " ");
			String path = zipPath + "/" + refVideoName;
			String thumbDir = zipPath + "/";
			// Display name: underscores become spaces and the first letter is capitalised, so
			// "golf_swing" becomes "Golf swing".
			name = (name.charAt(0) + "").toUpperCase()  + name.substring(1);
			int i = 0;
			for(;i < thumbs.size(); i++){
				String thumb = thumbs.get(i);
				if(thumb.startsWith(rawName)){
					thumbDir += thumb;
					// Removing the matched thumbnail keeps it from being claimed by a later video
					// whose name shares the same prefix.
					thumbs.remove(i);
					break;
				}
			}
			
			Uri uri = Uri.parse(path);
			// Reuses the shared metaDataRetriever; setting the data source first is what ties the
			// metadata read below to this file.
			metaDataRetriever.setDataSource(appContext, uri);
			String duration;
			int count = 0;
			// Metadata is requested up to 11 times (count 1 through 11) while it comes back null;
			// after that the duration falls back to 0.
			do {
				duration = metaDataRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				count++;
			} while (duration == null && count <= 10);
			if (duration == null)
				duration = "0";
			int d = Integer.parseInt(duration);
			
			VideoData video = new VideoData(name, d, thumbDir, uri, true, true, rawName);
			video.setCreatedDate(Calendar.getInstance().getTime());
			// by default, let's put the folder in the first folder in our program.
			video.folder = PropertiesLoader.getReferenceFolders().get(0).getTitle();
			for(PropertiesLoader.ReferenceFolder refFolder : PropertiesLoader.getReferenceFolders()){
				if(name.startsWith(refFolder.getTitle())){
					video.folder = refFolder.getTitle();
					break;
				}
			}
			FolderSection section = null;
			for(FolderSection s : LaunchActivity.getSections()){
				if(s.name.equals(video.folder)){
					section = s;
					break;
				}
			}
			
			// find steps.
			// put steps close to the video.
			ArrayList<String> steps = new ArrayList<>();
			for(i = 0; i < stepVideoNames.size(); ){
				String s = stepVideoNames.get(i);
				// A step belongs here when it starts with the base name and adds at most two
				// characters: for "swing", "swing1" and "swing12" match but "swing123" does not.
				// Matched steps are removed so no other video takes them.
				if(s.startsWith(rawName) && s.length() - rawName.length() <= 2){
					steps.add(s);
					stepVideoNames.remove(i);
				}else{
					i++;
				}
			}
			//add steps to video now!
			String _step = steps.isEmpty() ? null : steps.get(0);
			if(_step != null && _step != ""){
				// Drops the last character of the first step ("swing1" becomes "swing") to find
				// the plist entry whose step texts are used.
				String key = _step.substring(0, _step.length() - 1);
				PlistRefVideo ref = plistRefVideoMap.get(key);
				if(ref != null)
					video.steps = ref.getSteps();
			}
			
			// update database
			Cursor cursor = dbAdapter.getVideoByName(video.getName());
			Cursor stepCursor = stepDbAdapter.getSteps(video.getName());
			boolean addToList = false;
			// A null or empty cursor means the name is new to that database, and only then is a
			// row inserted; either insert marks the video for the on-screen list.
			if(cursor == null || cursor.getCount() <= 0){
				dbAdapter.insertVideo(video);
				addToList = true;
			}else{
				cursor.getString(1);
			}
			if(stepCursor == null || stepCursor.getCount() <= 0){
				stepDbAdapter.insertStep(video);
				addToList = true;
			}else{
				stepCursor.moveToFirst();
				stepCursor.getString(1);
			}
			
			// update UI
			if(addToList){
				// Inserts two places before the end of the section's list, so the last two entries
				// stay last, then refreshes which items are visible.
				section.list.add(section.list.size() - 2, video);
				section.list.updateVisibleItems();
			}
		}
	}
	
	/**
	 * Opens both reference databases, runs the import and closes them afterwards.
	 */
	public static void insertRefVideosFromZip(String zipPath){
		VideoDbAdapter dbAdapter = DbUtility.openRefVideoDb();
		LearnStepDbAdapter stepDbAdapter = DbUtility.openLearnStepDb();
		insertRefVideosFromZip(zipPath, dbAdapter, stepDbAdapter);
		dbAdapter.close();
		stepDbAdapter.close();
	}
	
	public static void insertSlowMotionVideo(Activity act, boolean isRefVideo, final String filePath, final VideoList videoList, final VideoListAdapter listAdapter, final VideoListAdapter gridAdapter, boolean needMoving, int rotation){
		VideoProcessingService.VideoProcessingCommand command = new VideoProcessingService.VideoProcessingCommand(isRefVideo, needMoving);
		VideoData video = command.performSlowMotionVideoAdding(appContext, filePath, rotation);
		videoList.add(video);
		updateUiAfterVideoAdding(act, listAdapter, gridAdapter, video);
	}
	
	/**
	 * Adapter updates must happen on the UI thread, so everything is posted there. The progress
	 * dialog is hidden only when the caller is the launch activity, and the section for the
	 * video's folder is redrawn.
	 */
	private static void updateUiAfterVideoAdding(final Activity act, final VideoListAdapter listAdapter, final VideoListAdapter gridAdapter, final VideoData video){
		act.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				listAdapter.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();
				if(act instanceof LaunchActivity){
					LaunchActivity mainAct = (LaunchActivity)act;
					mainAct.hideProcessDialog();
				}
				LaunchActivity.getSectionAdapter().notifyMyVideoAdapter();
				LaunchActivity.getSectionAdapter().updateView(video.folder);
			}});
	}
	
	/**
	 * Reference and user videos live in separate databases, and isRefVideo picks which one gets
	 * the update.
	 */
	public static void updateVideo(VideoData selectedVideo) {
		VideoDbAdapter dbAdapter;
		if (selectedVideo.isRefVideo()) {
			dbAdapter = DbUtility.openRefVideoDb();
		} else {
			dbAdapter = DbUtility.openUserVideoDb();
		}
		dbAdapter.updateVideo(selectedVideo);
		dbAdapter.close();
	}

	public static void updateVideoFilePath(VideoData selectedVideo, String oldPath) {
		VideoDbAdapter dbAdapter;
		if (selectedVideo.isRefVideo()) {
			dbAdapter = DbUtility.openRefVideoDb();
		} else {
			dbAdapter = DbUtility.openUserVideoDb();
		}
		dbAdapter.updateVideoFilePath(selectedVideo, oldPath);
		dbAdapter.close();
	}

	/**
	 * Removes the rows and files through deleteVideo, then drops the item from the adapter when
	 * one is given.
	 */
	public static void deleteVideo(VideoData selectedVideo, VideoListAdapter videoAdapter) {
		deleteVideo(selectedVideo);
		if (videoAdapter != null)
			videoAdapter.remove(selectedVideo);
	}

	public static void deleteVideoFromList(VideoData selectedVideo, VideoList videoList) {
		deleteVideo(selectedVideo);
		if (videoList != null) {
			videoList.remove(selectedVideo);
			videoList.updateVisibleItems();
		}
	}

	/**
	 * Reference rows are deleted by raw file name and user rows by file path. After the database
	 * change, the thumbnail file, the video file and any file named after the video in the video
	 * directory (without extension) are deleted; File.delete on a missing file does nothing.
	 */
	private static void deleteVideo(VideoData selectedVideo) {
		VideoDbAdapter dbAdapter;
		if (selectedVideo.isRefVideo()) {
			dbAdapter = DbUtility.openRefVideoDb();
			dbAdapter.deleteVideoByFileName(selectedVideo.getRawFileName());
		} else {
			dbAdapter = DbUtility.openUserVideoDb();
			dbAdapter.deleteVideoByFilePath(selectedVideo.getPath());
		}
		dbAdapter.close();

		if (selectedVideo.getThumbDir() != null){
			File thumb = new File(selectedVideo.getThumbDir());
			thumb.delete();
		}
		File videoFile = new File(selectedVideo.getPath());
		videoFile.delete();
		VideoAndFileUtils.deleteFile(VideoProcessingUtils.getVideoDir() + selectedVideo.getName());// delete converted video file if it is there
	}

	/**
	 * Removes whatever is at thumbnailPath if it exists; File.delete removes a file or an empty
	 * directory only.
	 */
	public static void generateThumbnailFolder(String thumbnailPath) {
		File path = new File(thumbnailPath);
		if (path.exists())
			path.delete();
	}
	
	public static VideoData makeVideoData(String path, String defaultName, boolean isRefVideo, boolean needMoving) {
		Uri uri = Uri.parse(path);
		return makeVideoData(uri, defaultName, isRefVideo, needMoving);
	}
	
	public static VideoData makeVideoData(String path, String defaultName, boolean isRef, boolean needMoving, int videoRotation, int thumbnailRotation) {
		Uri uri = Uri.parse(path);
		return makeVideoData(uri, defaultName, isRef, needMoving);
	}

	/**
	 * Shared by makeVideoData and insertRefVideosFromZip; each call sets a new data source before
	 * reading from it.
	 */
	public static final MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();

	/**
	 * Imports a video file. The name loses a trailing ".mp4" and gets a free number if it is
	 * taken. The duration comes from metadata, and a thumbnail is taken from the first frame or
	 * from ThumbnailUtils. The file is then moved or copied to getVideoDir() + name + ".mp4", and
	 * the result always lands in the "My Videos" folder.
	 */
	public static VideoData makeVideoData(Uri uri, String defaultName, boolean isRefVideo, boolean needMoving) {
		metaDataRetriever.setDataSource(appContext, uri);
		int count = 0;
		
		
		// strip the .mp4 extension from the name
        if (defaultName.endsWith(".mp4")) {
            defaultName = defaultName.substring(0, defaultName.indexOf(".mp4"));
        }
		String name = defaultName;
		name = findNonDuplicateName(name);

		String duration;
		do {
			duration = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			count++;
		} while (duration == null && count <= 10);
		if (duration == null)
			duration = "0";

		File imgDir = null;
		Bitmap bitmap = null;
		bitmap = metaDataRetriever.getFrameAtTime();
		// when getting Video thumbnail fails, using the normal way.
		if(bitmap == null){
			bitmap = ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
		}
		if (bitmap != null) {
			int bmpW = bitmap.getWidth(), bmpH = bitmap.getHeight();
			if (bmpW > THUMBNAIL_SIZE || bmpH > THUMBNAIL_SIZE) {
				// Scales so the shorter side becomes THUMBNAIL_SIZE: a 640x480 frame gives scale
				// 160/480, about 0.333, and a 213x160 thumbnail.
				float scale = THUMBNAIL_SIZE / (bmpW < bmpH ? bmpW : bmpH);
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bmpW * scale), (int) (bmpH * scale), false);
			}

			// pick a thumbnail file name that does not exist yet
			imgDir = new File(thumbnailsDir + name + ".jpg");
			Random rd = new Random(Calendar.getInstance().getTimeInMillis());
			// If name.jpg already exists, a random long seeded from the current time is appended
			// until the path is free, e.g. "clip-4821.jpg".
			while(imgDir.exists()){
				imgDir = new File(thumbnailsDir + name + rd.nextLong() + ".jpg");
			}
			
			VideoAndFileUtils.generateImageFile(bitmap, imgDir, Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY);
		}

		String newFilePath = VideoProcessingUtils.getVideoDir() + name + ".mp4";
		Uri outUri = Uri.parse(newFilePath);
		
		File videoDirFile = new File(newFilePath);
		// Anything already at the destination is deleted first, so the move or copy always writes
		// a fresh file.
		if(videoDirFile.exists()){
			videoDirFile.delete();
		}
		
		if (needMoving) {
			String realPath = uri.getPath();
			VideoAndFileUtils.moveFile(realPath, newFilePath);
		}else {
			String realPath = uri.getPath();
			VideoAndFileUtils.copyFile(realPath, newFilePath);
		}
		
		int durationInt = Integer.parseInt(duration);
		String s = imgDir != null ? imgDir.getAbsolutePath() : null;
		String fileName = new File(uri.getPath()).getName();
		VideoData vd = new VideoData(name, durationInt, s, outUri, isRefVideo, true, fileName);
		vd.folder = "My Videos";
		return vd;
	}
	/**
	 * Appends an increasing number until the user database has no row with that name: with "clip"
	 * and "clip1" taken, it returns "clip2". Each cursor is closed before the next query.
	 */
	public static String findNonDuplicateName(String name){
		VideoDbAdapter dbAdapter = DbUtility.openUserVideoDb();
		
		Cursor cursor;
		String originalName = name; int i = 1;
		while(true){
			cursor = dbAdapter.getVideoByName(name);
			boolean taken = cursor != null && cursor.moveToFirst();
			if(cursor != null)
				cursor.close();
			if(taken){
				name = originalName + (i++);
			}else break;
		}
		
		dbAdapter.close();
		return name;
	}

	/**
	 * The plist duration is "minutes:seconds" and becomes milliseconds: "2:35" gives 120000 +
	 * 35000 = 155000. The thumbnail path is null because the drawable id set here supplies the
	 * image.
	 */
	public static VideoData makeRefVideoData(PlistRefVideo refVideoData, String path, int videoId, int thumbId) {
		String[] durationStr = refVideoData.getDuration().split(":");
		int minutes = Integer.parseInt(durationStr[0]) * 60 * 1000;
		int seconds = Integer.parseInt(durationStr[1]) * 1000;
		int duration = minutes + seconds;

		Uri uri = Uri.parse(path);
		VideoData video = new VideoData(refVideoData.getName(), duration, null, uri, true, true, refVideoData.getFileName());
		video.description = refVideoData.getDescription();
		video.folder = refVideoData.getCategory();
		video.setThumbId(thumbId);
		video.setSyncPoint(refVideoData.getSyncPoint());
		video.setOrder(refVideoData.getOrder());
		return video;
	}

	/**
	 * Copies a bundled resource stream to toPath in 1 KB chunks unless the file already exists. If
	 * the copy fails partway, the partial file is deleted so a later call retries. The input
	 * stream is closed on every path, and a missing result is only logged.
	 */
	private static void initRefVideos(InputStream from, String toPath) {
		//if the videos in this file is already inited, no need to copy again.
		File toFile = null;
		try {
			toFile = new File(toPath);
			if (toFile.exists()) {
				from.close();
				return;
			}
			OutputStream to = null;
			boolean copied = false;
			try {
				to = new FileOutputStream(toFile);
				byte[] buf = new byte[1024];
				int len;
				while ((len = from.read(buf)) > 0) {
					to.write(buf, 0, len);
				}
				to.close();
				copied = true;
			} finally {
				if (!copied) {
					closeQuietly(to);
					toFile.delete();
				}
				from.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (toFile == null || !toFile.exists()) {
			MLog.a("toPath : fail");
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Newest first. Videos without a created date go after dated ones, two undated videos compare
	 * equal, and so does any pair with a null element.
	 */
	public static class DateComparator implements Comparator<VideoData> {
		@Override
		public int compare(VideoData lhs, VideoData rhs) {
			if (lhs == null || rhs == null)
				return 0;
			if (lhs.getCreatedDate() != null && rhs.getCreatedDate() != null)
				return rhs.getCreatedDate().compareTo(lhs.getCreatedDate());
			if (lhs.getCreatedDate() == null && rhs.getCreatedDate() == null)
				return 0;
			return lhs.getCreatedDate() == null ? 1 : -1;
		}
	}

	/**
	 * Orders by name as String.compareTo does, so uppercase letters sort before lowercase.
	 */
	public static class NameComparator implements Comparator<VideoData> {
		@Override
		public int compare(VideoData lhs, VideoData rhs) {
			return lhs.getName().compareTo(rhs.getName());
		}
	}
	
	public static String thumbnailSharePath(){
		return VideoProcessingUtils.getVideoDir() + "/" + THUMBNAIL_SHARE;
	}
	
	/**
	 * Picks the quality of the small PDF placeholder image: 50 on tablets, 25 on other devices.
	 */
	public static String saveBitmap(Context ctx, Bitmap bitmap, String folder, boolean inPdfMode){
		int smallQuality;
		boolean isTablet = GeneralViewUtils.isTablet(ctx);
		if(isTablet){
			smallQuality = 50;
		}else{
			smallQuality = 25;
		}
		return saveBitmap(smallQuality, bitmap, folder, inPdfMode);
	}
	
	public static String saveBitmap(Bitmap bitmap, String folder, boolean inPdfMode){
		return saveBitmap(50, bitmap, folder, inPdfMode);
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 70 into the Pic folder (PDF mode) or the SharedPic
	 * folder, and returns its path. A file's number is the count of entries already in the folder,
	 * so the first is "0.jpeg", then "1.jpeg". In PDF mode it also writes a 15 percent copy at
	 * smallImgQuality into SmallPic.
	 */
	public static String saveBitmap(int smallImgQuality, Bitmap bitmap, String folder, boolean inPdfMode){
		String tempFilePath;
		String picFolder;
		if(inPdfMode){
			picFolder = getTempBmpFolder(folder);
		}else{
			picFolder = getSharedPicFolder(folder);
		}
		picFolder = picFolder + "/";
		
		File folderFile = new File(picFolder);
		folderFile.mkdirs();
		tempFilePath = picFolder + folderFile.list().length + ".jpeg";
		File thumbnailFile = new File(tempFilePath);
		if(thumbnailFile.exists()){
			thumbnailFile.delete();
		}
		VideoAndFileUtils.generateImageFile(bitmap, thumbnailFile, Bitmap.CompressFormat.JPEG, 70);
		
		if(inPdfMode){
			//pdf needs some small images as placeholder for fast scrolling.
			String smallPicFolder = getTempSmallBmpFolder(folder) + "/";
			File smallFolderFile = new File(smallPicFolder);
			smallFolderFile.mkdirs();
			String smallFilePath = smallPicFolder + smallFolderFile.list().length + ".jpeg";
			File smallThumbnailFile = new File(smallFilePath);
			if(smallThumbnailFile.exists()){
				smallThumbnailFile.delete();
			}
			try{
				// Example: a 1000x800 bitmap gives a 150x120 placeholder. Sides under 7 pixels
				// round down to 0, and createScaledBitmap then throws IllegalArgumentException,
				// which is caught so the full-size file is still returned.
				int bitmapWidth = (int) (0.15 * bitmap.getWidth());
				int bitmapHeight = (int) (0.15 * bitmap.getHeight());
				Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
				VideoAndFileUtils.generateImageFile(smallBitmap, smallThumbnailFile, Bitmap.CompressFormat.JPEG, smallImgQuality);
				smallBitmap.recycle();
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}
		return tempFilePath;
	}

	/**
	 * Numbers text files the same way saveBitmap numbers images, in folder + "/Txt/". A file that
	 * can't be opened is logged, and its path is returned anyway.
	 */
	public static String saveText(String contents, String folder){
		String tempFilePath;

		folder = folder + "/Txt/";
		
		File folderFile = new File(folder);
		folderFile.mkdirs();
		tempFilePath = folder + folderFile.list().length + ".txt";
		File textFile = new File(tempFilePath);
		if(textFile.exists()){
			textFile.delete();
		}
		
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(textFile);
			writer.write(contents);
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally{
			if(writer != null)
				writer.close();
		}
		return tempFilePath;
	}
	
	public static String getTempBmpFolder(String parentFolder){
		return parentFolder + "/Pic";
	}
	public static String getTempSmallBmpFolder(String parentFolder){
		return parentFolder + "/SmallPic";
	}
	public static String getSharedPicFolder(String parentFolder){
		return parentFolder + "/SharedPic";
	}
	public static String getTempTxtFolder(String parentFolder){
		return parentFolder + "/Txt";
	}

	/** The files that saveBitmap or saveText numbered in a folder, in capture order: 9 before 10. */
	public static String[] listInCaptureOrder(String folder){
		String[] files = new File(folder).list();
		if(files != null){
			// Sorts numerically by the part before the first dot, so "10.jpeg" follows "9.jpeg". A
			// name whose prefix isn't an integer makes parseInt throw; a missing folder returns
			// null.
			Arrays.sort(files, Comparator.comparingInt(f -> Integer.parseInt(f.substring(0, f.indexOf('.')))));
		}
		return files;
	}
	
	/**
	 * Creates the lists on first use if prepare hasn't run. Once two videos are held, further
	 * additions are ignored.
	 */
	public static void addDualVideo(VideoData selectedVideo) {
		if (dualVideoList == null) {
			dualVideoList = new ArrayList<VideoData>();
			dualVideoNameList = new HashSet<String>();
		}
		if (dualVideoList.size() < 2) {
			dualVideoList.add(selectedVideo);
			dualVideoNameList.add(selectedVideo.getName());
		}
	}

	/**
	 * Unlike addDualVideo, these methods need the lists to exist already, through prepare or
	 * addDualVideo.
	 */
	public static void removeDualVideo(VideoData selectedVideo) {
		dualVideoList.remove(selectedVideo);
		dualVideoNameList.remove(selectedVideo.getName());
	}

	public static void clearDualVideoList() {
		dualVideoList.clear();
		dualVideoNameList.clear();
	}

	/**
	 * Copies the selection into a typed array, then empties both the list and the name set, so the
	 * caller owns the only copy.
	 */
	public static VideoData[] getDualVideoListAndClear() {
		Object[] objs = dualVideoList.toArray();
		VideoData[] videos = new VideoData[objs.length];
		for (int i = 0; i < objs.length; i++)
			videos[i] = (VideoData) objs[i];
		dualVideoList.clear();
		dualVideoNameList.clear();
		return videos;
	}

	/**
	 * Returns the live list and set, not copies, so changes made by callers affect the shared
	 * selection.
	 */
	public static ArrayList<VideoData> getDualVideoList() {
		return dualVideoList;
	}

	public static HashSet<String> getDualVideoNameList() {
		return dualVideoNameList;
	}

	public static String getThumbnailsDir() {
		return thumbnailsDir;
	}

	public static String getAppDirInSdCard(){
		return appDirInSdCard;
	}
	
	/**
	 * Reference videos are refused with a long toast. For user videos the position is stored,
	 * shown in a toast and saved through updateVideo.
	 */
	public static void setSyncPoint(Activity activity, VideoData selectedVideo, int position) {
		if (selectedVideo.isRefVideo()) {
			Toast.makeText(activity.getBaseContext(), "Can't set sync point for reference video", Toast.LENGTH_LONG).show();
		} else {
			selectedVideo.setSyncPoint(position);
			Toast.makeText(activity.getBaseContext(), "Sync Point is set at: " + selectedVideo.getSyncPointStr(), Toast.LENGTH_SHORT).show();
			updateVideo(selectedVideo);
		}
	}

	/**
	 * Walks every user row and compares column 1 with name, stopping at the first exact,
	 * case-sensitive match.
	 */
	public static boolean search(String name){
		boolean in = false;
		VideoDbAdapter dbAdapter = DbUtility.openUserVideoDb();
		Cursor cursor = dbAdapter.getAllItems();
		if (cursor.getCount() != 0 && cursor.moveToFirst()) {
			do {
				String videoName = cursor.getString(1);
				if(name.equals(videoName)){
					in = true;
					break;
				}
			} while (cursor.moveToNext());
		}
		dbAdapter.close();
		return in;
	}

	/**
	 * Prefers resolving the video's Uri to a real path and uses the stored path only when there is
	 * no Uri.
	 */
	public static String pathForVideo(VideoData video) {
		return video.getUri() != null ? VideoAndFileUtils.getRealPathFromURI(video.getUri()) : video.getPath();
	}

	/**
	 * Sorts in place; both adapters are refreshed only when both are non-null.
	 */
	public static void sortByDate(List<VideoData> list, VideoListAdapter listAdapter, VideoListAdapter gridAdapter){
		Collections.sort(list, new DateComparator());
		//update user interface
		if(listAdapter != null && gridAdapter != null){
			listAdapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();
		}
	}

	public static void sortByName(List<VideoData> list, VideoListAdapter listAdapter, VideoListAdapter gridAdapter){
		Collections.sort(list, new NameComparator());
		if(listAdapter != null && gridAdapter != null){
			listAdapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	public static void sortVideos(VideoList list, boolean isSortByDate){
		if(isSortByDate){
			Collections.sort(list, new VideoUtility.DateComparator());
		}else{
			Collections.sort(list, new VideoUtility.NameComparator());
		}
	}
	
	/**
	 * Hands the view the Uri, file path, bundled resource id and rotation, then sets the callback
	 * interface after prepare.
	 */
	public static void prepareTextureVideoView(Activity ownerAct, VideoTextureView videoView, VideoData video, VideoTextureInterface textureInterface){
		videoView.prepare(ownerAct, video.getUri(), video.getPath(), video.resourceId, video.getRotation());
		videoView.setTextureInterface(textureInterface);
	}
}
