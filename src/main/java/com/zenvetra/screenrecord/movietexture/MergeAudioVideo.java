package com.zenvetra.screenrecord.movietexture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.daldenix.utils.MLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class MergeAudioVideo {

    private static final String TAG = "Khang";
    private static final boolean VERBOSE = false;
    /**
     * Each sample must fit in this buffer after the read offset of 100 bytes. A recorded frame is
     * at most 480 wide or 832x468 (ScreenRecorder), so its raw image, and with it any encoded
     * keyframe, stays well below 1024 * 1024 bytes.
     */
    private static final int MAX_SAMPLE_SIZE = 1024 * 1024;
    private Resources mResources;

    public String mergeVideoAndAudio(String audioPath, String videoPath) {
        return mergeVideoAndAudio(audioPath, videoPath, -1);
    }

    /**
     * A negative orientationIndex leaves the rotation hint unset. The output always goes to the
     * same file, so each call replaces the previous result. An input that can't be read, or an
     * output the muxer can't create, throws a RuntimeException.
     */
    public String mergeVideoAndAudio(String audioPath, String videoPath, int orientationIndex) {
        String outputPath = ScreenRecorder.PUBLIC_PATH + "full_video.mp4";
        MLog.a("mergeVideoAndAudio output path: " + outputPath);
        File f = new File(outputPath);
        if (f.exists()) {
            f.delete();
        }
        setupExtractorsBasedOnFile(audioPath, videoPath, outputPath, orientationIndex);
        return outputPath;
    }

    public void setContext(Context ctx) {
        mResources = ctx.getResources();
    }

    /** Write the track into the muxer
     * @param extractor
     * @param muxer
     * @param destIndex
     */
    private void addTrackToMuxer(MediaExtractor extractor, MediaMuxer muxer, int destIndex) {
        // Copies every sample of the extractor's selected track, in order, until readSampleData
        // returns a negative size at end of stream.
        boolean done = false;
        ByteBuffer inputBuf = ByteBuffer.allocate(MAX_SAMPLE_SIZE);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int offset = 100;
        Log.d("Hung", "start writing video");
        while (!done) {
            // The muxer reads the sample from bufferInfo.offset, so this must match the offset
            // given to readSampleData.
            bufferInfo.offset = offset;
            bufferInfo.size = extractor.readSampleData(inputBuf, offset);
            if (bufferInfo.size < 0) {
                done = true;
                bufferInfo.size = 0;
            }
            else {
                bufferInfo.presentationTimeUs = extractor.getSampleTime();
                bufferInfo.flags = extractor.getSampleFlags();
                muxer.writeSampleData(destIndex, inputBuf, bufferInfo);
                extractor.advance();
            }
        }
    }

    /** Find the track in the provided extractor and add it to the muxer
     * @param extractor
     * @param muxer
     * @param mediaFormatType
     * @return
     */
    private int setupTrackIndex(MediaExtractor extractor, MediaMuxer muxer, String mediaFormatType) {
        int trackCount = extractor.getTrackCount();
        int destIndex = -1;
        // Set up the tracks.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            Log.d("HUNG","video format: " + format);
            if (mime.startsWith(mediaFormatType)) {
                extractor.selectTrack(i);
                // start using the same format of output to the input source
                destIndex = muxer.addTrack(format);
                Log.d("HUNG", "video destIndex: " + destIndex);
                break;
            }
        }
        return destIndex;
    }

    /** create vid & aud muxer, setup their track index and then add the content to the muxer
     * @param audioExtractor
     * @param videoExtractor
     * @param dstMediaPath
     */
    private void mergeExtractor(MediaExtractor audioExtractor,
                                       MediaExtractor videoExtractor, String dstMediaPath, int mOrientationHint) {

        // Set up MediaMuxer for the destination.
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(dstMediaPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        if (muxer == null) {
            Log.d("Hung","cloneMediaUsingMuxer - FAIL");
            throw new IllegalStateException("cannot create " + dstMediaPath);
        }

        // Set up the tracks.
        int destAudioIndex = setupTrackIndex(audioExtractor, muxer, "audio/");
        int destVideoIndex = setupTrackIndex(videoExtractor, muxer, "video/");
        if (mOrientationHint >= 0) {
            muxer.setOrientationHint(mOrientationHint);
        }
        try {
            muxer.start();
            Log.d("Hung", "start writing video");
            // The video track is written in full before any audio sample.
            addTrackToMuxer(videoExtractor, muxer, destVideoIndex);
            addTrackToMuxer(audioExtractor, muxer, destAudioIndex);
            muxer.stop();
        } finally {
            muxer.release();
        }

    }

    /** Read the audio & video content from 2 source into extractors & then merge them together
     * @param sourceAudioPath
     * @param sourceVideoPath
     * @param dstMediaPath
     */
    @SuppressLint("NewApi")
    public void setupExtractorsBasedOnFile(String sourceAudioPath,
                                           String sourceVideoPath, String dstMediaPath, int mOrientationHint){

        // Set up MediaExtractor to read from the audioFilePath
        MediaExtractor audioExtractor = new MediaExtractor();
        MLog.a("audio path: " + sourceAudioPath);
        try {
            audioExtractor.setDataSource(sourceAudioPath);
        }
        catch (IOException ex) {
            audioExtractor.release();
            throw new RuntimeException(ex);
        }
        MediaExtractor videoExtractor = new MediaExtractor();
        MLog.a("video path: " + sourceVideoPath);
        try {
            videoExtractor.setDataSource(sourceVideoPath);
        }
        catch (IOException ex) {
            audioExtractor.release();
            videoExtractor.release();
            throw new RuntimeException(ex);
        }
        MLog.a("extractors: " + audioExtractor + " " + videoExtractor);

        try {
            mergeExtractor(audioExtractor, videoExtractor, dstMediaPath, mOrientationHint);
        } finally {
            audioExtractor.release();
            videoExtractor.release();
        }

    }

    /** Open the raw audio and video resources as file descriptors, use them as the extractors' data sources
     * and merge them together
     * @param audioSourceId
     * @param videoSourceId
     * @param dstMediaPath
     * @throws IOException
     */
    public void setupExtractorBasedOnSource(int audioSourceId, int videoSourceId, String dstMediaPath, int mOrientationHint)
            throws IOException {

        AssetFileDescriptor afd = mResources.openRawResourceFd(audioSourceId);
        MediaExtractor audioExtractor = new MediaExtractor();
        AssetFileDescriptor afd2 = null;
        MediaExtractor videoExtractor = null;
        try {
            audioExtractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            afd2 = mResources.openRawResourceFd(videoSourceId);
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());

            mergeExtractor(audioExtractor, videoExtractor, dstMediaPath, mOrientationHint);
        } finally {
            audioExtractor.release();
            if (videoExtractor != null) {
                videoExtractor.release();
            }
            // The descriptors stay open until the merge finishes, because the extractors read through
            // them.
            afd.close();
            if (afd2 != null) {
                afd2.close();
            }
        }
    }
}
