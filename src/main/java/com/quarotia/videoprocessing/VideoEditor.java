/*
 * Rewrites a video file into a new MPEG-4 file through MediaExtractor and MediaMuxer without
 * decoding, either stretching sample times for slow motion, cutting a time window, or copying
 * as-is. Each public operation first deletes the old output, stores its mode in fields, then calls
 * setupExtractorsBasedOnFile, which opens the input twice and hands both extractors to
 * mergeExtractor. mergeExtractor registers the audio track and then the video track, applies the
 * rotation read at construction, and picks a copy loop from frameRepeat and duration. It writes
 * the whole video track before the audio track. Because the mode lives in shared fields, each
 * public operation sets both frameRepeat and duration before running.
 */
package com.quarotia.videoprocessing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.daldenix.utils.MLog;
import com.daldenix.utils.VideoAndFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class VideoEditor {
	
	private static final String TAG = "Khang";
	private static final boolean VERBOSE = false;

	private Activity activity;
	
	private String fileInput;
	private String fileOutput;
	
	/**
	 * Mode selector read by mergeExtractor: above 1 means slow motion with sample times multiplied
	 * by this value; retrim sets it to -1 so its window decides instead.
	 */
	private int frameRepeat;
	/**
	 * Start of the retrim window and its length, in microseconds to match sample presentation
	 * times.
	 */
	private long startPoint;
	private long duration;
	
	private String startStr;
	private String durationStr;
	
	private Resources mResources;
    
	/**
	 * Size of each copy buffer; samples are stored from byte 100 of it, so a sample gets the
	 * capacity left after that offset.
	 */
	private static final int MAX_SAMPLE_SIZE = 256 * 1024; 
	
	private String videoName;
	
	/**
	 * Read once in init and given to the muxer as its orientation hint when it is zero or more.
	 */
	private int rotationDegree;
	
	public VideoEditor(Activity activity, String videoName, String fileInput, String fileOutput) {
		init(activity, videoName, fileInput, fileOutput);
	}
	
	private void init(Activity activity, String videoName, String fileInput, String fileOutput) {
		this.activity = activity;
		this.videoName = videoName;
		this.fileInput = fileInput;
		this.fileOutput = fileOutput;
		
		// Without an activity, resources stay unset until setContext supplies them.
		if(activity != null) {
			 mResources = activity.getResources();
		}
		
		rotationDegree = VideoAndFileUtils.getVideoRotation(fileInput);
	}
	
	// Removes any existing output file and returns the output path.
	private String mergeVideoAndAudio(String videoFile, String audioFile, final String newfile) {
        MLog.a("output path: " + newfile);
		
		File f = new File(newfile);
        // Deleting first means a failed run leaves no output from an earlier run at this path.
        if(f.exists()) f.delete();
        
        return newfile;
    }
	
	private String mergeVideoAndAudio() {
		return mergeVideoAndAudio(fileInput, fileInput, fileOutput);
	}
	
	/**
	 * Multiplies every sample time by m, so m = 2 moves a sample at 40,000 µs to 80,000 µs and the
	 * clip lasts twice as long. For m of 1 or less, duration is 0 and the input is copied
	 * unchanged. Returns the output path whether or not writing succeeded.
	 */
	public String slowMotion(int m) {
		mergeVideoAndAudio(fileInput, fileInput, fileOutput);
		
		frameRepeat = m;
		// Clears any window left by an earlier retrim, so only slow motion or plain copy can be
		// chosen.
		duration = 0;
		
		setupExtractorsBasedOnFile(fileInput, fileInput, fileOutput);
		
		return fileOutput;
	}
	
	/**
	 * Both strings are parsed as integers and multiplied by 1000, so they act as milliseconds
	 * against microsecond sample times; "1500" and "3000" keep roughly 1,500,000 µs to 4,500,000
	 * µs. Non-numeric text throws NumberFormatException after the old output is already deleted,
	 * and a d of "0" copies the whole file.
	 */
	public String retrim(String s, String d) {
		mergeVideoAndAudio(fileInput, fileInput, fileOutput);
		
		this.startStr = s;
		this.durationStr = d;

		startPoint = Integer.parseInt(s) * 1000;
		duration = Integer.parseInt(d) * 1000;
		
		// -1 keeps mergeExtractor off the slow-motion branch.
		frameRepeat = -1;
		 
		setupExtractorsBasedOnFile(fileInput, fileInput, fileOutput);
		return fileOutput;
	}
	
	public int getInputVideoRotation() {
		return rotationDegree;
	}
	
	
	public void setContext(Context context) {
		mResources = context.getResources();
	}
	
	/**
	 * When frameRepeat is exactly 1 it trims like retrimVideo; otherwise it writes each sample
	 * frameRepeat times on its own clock starting at 0. With frameRepeat 3, one sample lands at
	 * 30,000, 60,000 and 90,000 µs, and the next continues at 120,000.
	 */
	private void addTrackToMuxer(MediaExtractor extractor, MediaMuxer muxer, int track) {
		boolean sawEOS = false;
		int offset = 100;
		int sampleSize = MAX_SAMPLE_SIZE;
		ByteBuffer dstBuf = ByteBuffer.allocate(sampleSize);
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		
		long sPoint = startPoint;
		long eDuration = sPoint + duration;
		boolean retriming = frameRepeat == 1;
		
		bufferInfo.presentationTimeUs = 0;		

		Log.d("Hung", "start writing video");
        
        while (!sawEOS)
        {
            bufferInfo.offset = offset;
            bufferInfo.size = extractor.readSampleData(dstBuf, offset);

            if (bufferInfo.size < 0)
            {
               sawEOS = true;
                bufferInfo.size = 0;
            }
            else
            {
            	if(retriming) { // retrim
            		long sampleTime = extractor.getSampleTime();
                	bufferInfo.presentationTimeUs = sampleTime;
                	
                	while(bufferInfo.presentationTimeUs < sPoint) { // skip samples before the start point
                		extractor.advance();
                		sampleTime = extractor.getSampleTime();
                    	bufferInfo.presentationTimeUs = sampleTime;
                	}
                	
                	// The sample that reaches the end of the window is still written before the
                	// loop stops.
                	if(bufferInfo.presentationTimeUs >= eDuration) {
                		sawEOS = true;
                	}
                	
                	bufferInfo.flags = extractor.getSampleFlags();
                	
                	muxer.writeSampleData(track, dstBuf, bufferInfo);
            	}
            	else { // slow motion
            		bufferInfo.flags = extractor.getSampleFlags();
            		for(int i = 0; i < frameRepeat; ++i) { // repeat to make slow motion.
            			bufferInfo.presentationTimeUs += 30000;
                		muxer.writeSampleData(track, dstBuf, bufferInfo);
            		}
            	}
            	
            	extractor.advance();
            }
        }
	}
	
	
	/**
	 * Plain-copy path: writes each selected sample with its own time and flags until the extractor
	 * runs out.
	 */
	private void processVideo(MediaExtractor extractor, MediaMuxer muxer, int track) {
		
		boolean sawEOS = false;
		int offset = 100;
		int sampleSize = MAX_SAMPLE_SIZE;
		ByteBuffer dstBuf = ByteBuffer.allocate(sampleSize);
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		
		Log.d("Hung", "start writing video");
		
		while (!sawEOS)
        {
            // Storing at byte 100 and pointing offset there lets the muxer read the sample from
            // where it was stored.
            bufferInfo.offset = offset;
            bufferInfo.size = extractor.readSampleData(dstBuf, offset);

            // A negative size means no sample is left, and nothing more is written.
            if (bufferInfo.size < 0)
            {
               sawEOS = true;
                bufferInfo.size = 0;
            }
            else
            {
            	long sampleTime = extractor.getSampleTime();
            	bufferInfo.presentationTimeUs = sampleTime;
            	
            	bufferInfo.flags = extractor.getSampleFlags();
            	
            	muxer.writeSampleData(track, dstBuf, bufferInfo);
            	extractor.advance();
            }
        }
	}
	
	/**
	 * Keeps source timestamps instead of shifting them to zero. With a 2,000,000 µs start and a
	 * 3,000,000 µs duration, output times run from the first sample at or after 2,000,000 µs
	 * through the first at or after 5,000,000 µs.
	 */
	private void retrimVideo(MediaExtractor extractor, MediaMuxer muxer, int track) {
		
		boolean sawEOS = false;
		int offset = 100;
		int sampleSize = MAX_SAMPLE_SIZE;
		ByteBuffer dstBuf = ByteBuffer.allocate(sampleSize);
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		long sPoint = startPoint;
		long eDuration = sPoint + duration;

		Log.d("Hung", "start writing video");
        
        while (!sawEOS)
        {
            bufferInfo.offset = offset;
            bufferInfo.size = extractor.readSampleData(dstBuf, offset);

            if (bufferInfo.size < 0)
            {
               sawEOS = true;
                bufferInfo.size = 0;
            }
            else
            {
            	long sampleTime = extractor.getSampleTime();
            	bufferInfo.presentationTimeUs = sampleTime;
            	
            	// getSampleTime returns -1 once samples run out, which ends the skip when the
            	// start lies past the last sample.
            	while(bufferInfo.presentationTimeUs < sPoint && sampleTime >= 0) { // skip samples before the start point
            		extractor.advance();
            		sampleTime = extractor.getSampleTime();
                	bufferInfo.presentationTimeUs = sampleTime;
            	}
            	
            	// Re-read because the sample loaded above may belong to a skipped position; a
            	// negative size here means the skip ran off the end.
            	bufferInfo.size = extractor.readSampleData(dstBuf, offset);
            	if (bufferInfo.size < 0) {
            		break;
            	}
            	
            	if(bufferInfo.presentationTimeUs >= eDuration) {
            		sawEOS = true;
            	}
            	
            	bufferInfo.flags = extractor.getSampleFlags();
            	
            	muxer.writeSampleData(track, dstBuf, bufferInfo);
            	
            	extractor.advance();
            }
        }
	}
	
	/**
	 * Only times change and sample data is untouched, so audio and video, both passed through
	 * here, are stretched by the same factor and stay aligned.
	 */
	private void slowMotionVideo(MediaExtractor extractor, MediaMuxer muxer, int track) {
		boolean sawEOS = false;
		int offset = 100;
		int sampleSize = MAX_SAMPLE_SIZE;
		ByteBuffer dstBuf = ByteBuffer.allocate(sampleSize);
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		
		bufferInfo.presentationTimeUs = 0;		

		Log.d("Hung", "start writing video");
        
        while (!sawEOS)
        {
            bufferInfo.offset = offset;
            bufferInfo.size = extractor.readSampleData(dstBuf, offset);

            if (bufferInfo.size < 0)
            {
               sawEOS = true;
                bufferInfo.size = 0;
            }
            else
            {
        		long sampleTime = extractor.getSampleTime();
            	bufferInfo.presentationTimeUs = sampleTime * frameRepeat;
            	bufferInfo.flags = extractor.getSampleFlags();
        		muxer.writeSampleData(track, dstBuf, bufferInfo);

                extractor.advance();
            }
        }
	}
	
	/**
	 * @return trackIndex on Muxer, or -1 if no track matches
	 */
	private int setupTrackIndex(MediaExtractor mediaExtractor, MediaMuxer muxer, String encodeType) {
		int muxerTrackIndex = -1;
		
		int numTracks = mediaExtractor.getTrackCount();
		
		for (int i = 0; i < numTracks; i++) {
			MediaFormat format = mediaExtractor.getTrackFormat(i);

			Log.d("HUNG", "video format: " + format);
			
			// Only the first track whose MIME type starts with the prefix is selected and added.
			// addTrack is allowed only before muxer.start, which is why mergeExtractor calls this
			// first.
			if (format.getString(MediaFormat.KEY_MIME).startsWith(
					encodeType)) {
				mediaExtractor.selectTrack(i);

				muxerTrackIndex = muxer.addTrack(format);
				Log.d("HUNG", "video destIndex: "
						+ muxerTrackIndex);

				break;
			}
		}
		
		return muxerTrackIndex;
	}
	
	private void mergeExtractor(MediaExtractor audioExtractor, MediaExtractor videoExtractor, String dstMediaPath) {

		MediaMuxer muxer = null;
		try {
			muxer = new MediaMuxer(dstMediaPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// If the muxer can't be created, nothing is written, and the deleted output stays absent.
		if (muxer == null)
		{
			Log.d("Hung", "cloneMediaUsingMuxer - FAIL");
			return;
		}
		
		int audioDestIndex = setupTrackIndex(audioExtractor, muxer, "audio/");
		int videoDestIndex = setupTrackIndex(videoExtractor, muxer, "video/");
		
		// The hint has to be set before start; a negative rotation leaves the muxer default.
		if(rotationDegree >= 0) {
			MLog.a("ROTATION mergeExtractor - "+rotationDegree);
			muxer.setOrientationHint(rotationDegree);
		}
		
		muxer.start();
		try {
		
		Log.d("Hung", "start writing video");
		
		// frameRepeat is checked first, so slow motion ignores any startPoint left in the fields.
		if(frameRepeat > 1) { // slow motion
			slowMotionVideo(videoExtractor, muxer, videoDestIndex);
			slowMotionVideo(audioExtractor, muxer, audioDestIndex);
		}
		else if(duration > 0) { // retrim video
			retrimVideo(videoExtractor, muxer, videoDestIndex);
			retrimVideo(audioExtractor, muxer, audioDestIndex);
		}
		else {
			processVideo(videoExtractor, muxer, videoDestIndex);
			processVideo(audioExtractor, muxer, audioDestIndex);
		}
		
			// stop finalizes the file; it sits inside try so that release runs even if writing
			// throws.
			muxer.stop();
		} finally {
			muxer.release();
		}
		
	}
	
    /**
     * Each extractor selects and reads one track on its own. An IOException is only printed, and
     * both extractors are released after muxing, however it ends.
     */
    public void setupExtractorsBasedOnFile(String audioFile, String videoFile, String dstMediaPath)
    {
    	MediaExtractor audioExtractor = new MediaExtractor();
        MLog.a("audio path: " + audioFile);
		try {
			audioExtractor.setDataSource(audioFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		MediaExtractor videoExtractor = new MediaExtractor();
        MLog.a("video path: " + videoFile);
		try {
			videoExtractor.setDataSource(videoFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			mergeExtractor(audioExtractor, videoExtractor, dstMediaPath);
		} finally {
			audioExtractor.release();
			videoExtractor.release();
		}

    }
    
}
