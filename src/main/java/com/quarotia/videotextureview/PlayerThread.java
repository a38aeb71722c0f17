/*
 * Plays a media file on a background thread by reading samples with two MediaExtractor instances,
 * decoding them with MediaCodec, rendering video frames to a Surface and writing decoded PCM audio
 * to an AudioTrack. A path passed to the first constructor or to prepare(path) selects the tracks
 * and starts the decoders. run() then drives one of two loops until stopRunning() clears the
 * running flag, and tearOff() releases everything afterwards. Callers steer the loop through
 * shared fields (paused, seeking, speed, muteAudio) and a queue of seek requests, of which the
 * standard loop acts only on the newest. Video is paced from sample timestamps and wall-clock
 * time, audio is decoded until it reaches the last shown video frame, and state changes reach the
 * caller through PlayerCallback.
 */
package com.quarotia.videotextureview;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.daldenix.utils.Size;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The warning suppression covers the buffer-array MediaCodec calls and the stream-type AudioTrack
 * constructor used below.
 */
@SuppressWarnings("deprecation")
public class PlayerThread extends Thread {

    /**
     * Two extractors open the same file so video and audio can be read and repositioned
     * independently; each selects only its own track.
     */
    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;

    /**
     * audioDecoder stays null for a file with no audio track, and every audio step below is
     * skipped on that null check.
     */
    private MediaCodec videoDecoder;
    private MediaCodec audioDecoder;

    private Surface surface;

    /**
     * Set by pause(), by seekTo() and by the loops themselves after the first frame or at end of
     * stream; the standard loop sleeps in 300 ms steps while it is set and no seek is pending.
     */
    private boolean paused;
    private boolean muteAudio;

    /**
     * Speed in thousandths, 1000 being normal; audio is written only at exactly 1000. With frames
     * 40 ms apart and nothing spent decoding, speed 2000 gives an 80 ms sleep in the standard
     * loop, which multiplies by speed/1000, but a 20 ms sleep in preview mode, which divides by
     * it.
     */
    public int speed;

    /**
     * Only checkVideoOutIndex sets this, and only the preview loop calls that, so it stays null in
     * the standard loop.
     */
    private Size videoSize;
    /**
     * Millisecond times of the first queued video samples, from which calculateFrameRate derives
     * frameRate.
     */
    private List<Integer> frameTimes;

    private AudioTrack audioTrack;

    /**
     * Pending seek requests; addTimeToQueue and the standard loop synchronize on the list itself
     * while changing it.
     */
    private List<SeekingTime> seekingQueue;
    private SeekingTime currentSeeking;

    /**
     * Track duration in microseconds, as reported by the video format.
     */
    private long duration;
    /**
     * Target of the seek in progress, in milliseconds.
     */
    private long targetSeeking;

    private int seekingDropTime;
    /**
     * Set by seekTo() and cleared when the seek renders its frame or by forcePlay().
     */
    private boolean seeking;
    /**
     * Set when the video extractor runs out during a seek; the preview loop turns it into
     * playerFinishSeeking().
     */
    private boolean seekingEndOfFile = false;
    
    /**
     * Zero until calculateFrameRate has three sample times.
     */
    private int frameRate;

    /**
     * Common setup for both constructors: speed starts at 1000, and requestingFirstFrame starts
     * true so the first rendered frame pauses playback and fires playerAvailable(). The extractors
     * are created here but open no file.
     */
    private void init(Surface s, PlayerCallback playerCallback) {
        surface = s;
        this.playerCallback = playerCallback;
        speed = 1000;
        frameRate = 0;
        seekingDropTime = DEFAULT_SEEKING_DISTANCE;
        requestingFirstFrame = true;
        frameTimes = new ArrayList<>();

        seekingQueue = new LinkedList<>();

        videoExtractor = new MediaExtractor();
        audioExtractor = new MediaExtractor();
    }

    private String filePath;

    /**
     * Opens the file at once and later runs the standard loop.
     */
    public PlayerThread(Surface s, String path, PlayerCallback playerCallback) {
        filePath = path;
        init(s, playerCallback);
        prepare();
    }

    private boolean inPreviewDelayMode;

    /**
     * Preview-mode constructor; it opens no file, so prepare(path) must be called before start(),
     * because run() does nothing while videoDecoder is null.
     */
    public PlayerThread(Surface s, boolean isHighPerformance, boolean isMute, PlayerCallback playerCallback) {
        init(s, playerCallback);
        muteAudio = isMute;
        setSeekingTimePerformance(isHighPerformance);
        inPreviewDelayMode = true;
    }

    public void prepare(String path) {
        this.filePath = path;
        prepare();
    }

    private MediaFormat audioFormat;

    /**
     * Walks every track, configuring a decoder for each video or audio MIME type found. Exceptions
     * are printed and not rethrown, so a file that fails to open leaves the decoders unset.
     */
    private void prepare() {
        try {
            videoExtractor.setDataSource(filePath);
            audioExtractor.setDataSource(filePath);

            for (int index = 0; index < videoExtractor.getTrackCount(); ++index) {
                MediaFormat format = videoExtractor.getTrackFormat(index);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    // KEY_DURATION is in microseconds; seekTo() divides it by 1000 to clamp
                    // millisecond targets.
                    duration = format.getLong(MediaFormat.KEY_DURATION);

                    videoExtractor.selectTrack(index);

                    videoDecoder = MediaCodec.createDecoderByType(mime);
                    format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                    // Configuring with the Surface lets releaseOutputBuffer(index, true) draw a
                    // frame directly to it.
                    videoDecoder.configure(format, surface, null, 0);
                }
                if (mime.startsWith("audio/")) {
                    // Kept so setupBeforeRunning can read the channel count.
                    audioFormat = format;
                    audioExtractor.selectTrack(index);
                    audioDecoder = MediaCodec.createDecoderByType(mime);
                    // No surface: decoded audio is read back as ByteBuffers and copied to the
                    // AudioTrack.
                    audioDecoder.configure(format, null, null, 0);
                }
            }

            setupBeforeRunning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * run() waits until videoInfo is non-null, which happens only once setupBeforeRunning has
     * started the video decoder.
     */
    MediaCodec.BufferInfo videoInfo;
    MediaCodec.BufferInfo audioInfo;

    /**
     * Arrays are indexed by the buffer indices MediaCodec returns; the output arrays are refreshed
     * on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    ByteBuffer[] videoInputBuffers;
    ByteBuffer[] videoOutputBuffers;
    ByteBuffer[] audioInputBuffers;
    ByteBuffer[] audioOutputBuffers;

    /**
     * Starts the decoders, caches their buffer arrays and builds a streaming AudioTrack for 16-bit
     * PCM.
     */
    private void setupBeforeRunning() {

        videoDecoder.start();
        videoInputBuffers = videoDecoder.getInputBuffers();
        videoOutputBuffers = videoDecoder.getOutputBuffers();
        videoInfo = new MediaCodec.BufferInfo();

        if (audioDecoder != null) {
            audioDecoder.start();
            audioInputBuffers = audioDecoder.getInputBuffers();
            audioOutputBuffers = audioDecoder.getOutputBuffers();
            audioInfo = new MediaCodec.BufferInfo();

            // One channel maps to mono; any other count maps to stereo.
            int channelConfiguration = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            int audioFormatF = AudioFormat.ENCODING_PCM_16BIT;

            // The track opens at 48000 Hz; currentAudioIndex later sets its playback rate to the
            // rate the decoder reports.
            int sampleRate = 48000;
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, audioFormatF);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    channelConfiguration,
                    audioFormatF,
                    minBufferSize,
                    AudioTrack.MODE_STREAM);
        }
    }

    /**
     * Millisecond timestamps of the last released video and audio output, compared by the audio
     * loops to keep audio near video.
     */
    long lastVideoMs, lastAudioMs;
    /**
     * Microsecond form of lastVideoMs, returned by getCurrentPosition().
     */
    long lastVideoUs;

    /**
     * Dequeues one decoded audio buffer into audioInfo, waiting up to timeout microseconds. Status
     * codes are handled here and returned as negative values, so callers act only on an index of
     * zero or more.
     */
    private int currentAudioIndex(long timeout) {
        int audioOutIndex = -1;
        if (audioDecoder != null) {
            audioOutIndex = audioDecoder.dequeueOutputBuffer(audioInfo, timeout);
            switch (audioOutIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    audioOutputBuffers = audioDecoder.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    // A format change retunes the AudioTrack to the decoder's actual sample rate.
                    int newRate = audioDecoder.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE) * 1;
                    audioTrack.setPlaybackRate(newRate);
                    break;
            }
        }
        return audioOutIndex;
    }

    /**
     * Feeds one compressed audio sample to the decoder. Returns null when there is no audio
     * decoder; otherwise an AudioQueue whose index and size are filled only when an input buffer
     * was obtained, the size being negative when the extractor had no sample.
     */
    private AudioQueue queueAudio(long timeout) {
        AudioQueue audioQueue = null;
        if (audioDecoder != null) {
            audioQueue = new AudioQueue();
            int audioInIndex = audioDecoder.dequeueInputBuffer(timeout);
            if (audioInIndex >= 0) {
                ByteBuffer buffer = audioInputBuffers[audioInIndex];
                int sampleSize = audioExtractor.readSampleData(buffer, 0);
                if (sampleSize >= 0) {
                    // The extractor's timestamp travels with the sample and comes back as
                    // presentationTimeUs on output.
                    audioDecoder.queueInputBuffer(audioInIndex, 0, sampleSize, audioExtractor.getSampleTime(), 0);
                    audioExtractor.advance();

                    //seek audio ve dau file neu de end
                    if (audioExtractor.getSampleTime() < 0) {
                        // Rewinding at the end of the track keeps audio flowing, which makes
                        // lastAudioMs drop back to the start.
                        audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    }

                    // Stores the next sample's time in the shared audioInfo; the next
                    // dequeueOutputBuffer into audioInfo overwrites it.
                    audioInfo.set(0, sampleSize, audioExtractor.getSampleTime(), 0);
                }

                audioQueue.audioIndex = audioInIndex;
                audioQueue.audioSize = sampleSize;
            }
        }
        return audioQueue;
    }

    //neu media khong co audio, thi co the return truoc
    private void checkAndPlayAudio(int videoOutIndex, long timeout) {
        // Takes one decoded audio buffer. While playing, it writes the PCM to the AudioTrack if
        // unmuted at speed 1000, releases the buffer, updates lastAudioMs and may loop to decode
        // more in the same call. While paused or seeking, it drops the buffer but still advances
        // lastAudioMs.
        if (audioDecoder != null) {
            int audioOutIndex = currentAudioIndex(timeout);
            if (audioOutIndex >= 0) {
                boolean shouldQueueAudio = false;
                if (!seeking && !paused) {
                    do {
                        if (!muteAudio && speed == 1000) {
                            ByteBuffer outBuffer = audioOutputBuffers[audioOutIndex];
                            byte[] chunk = new byte[audioInfo.size];
                            outBuffer.get(chunk);
                            // clear() resets position and limit so the codec can refill this
                            // buffer.
                            outBuffer.clear();

                            if (chunk.length > 0) {
                                audioTrack.write(chunk, 0, chunk.length);
                                audioTrack.play();
                            }
                        }

                        // Audio buffers are never rendered, so they are released with render
                        // false.
                        audioDecoder.releaseOutputBuffer(audioOutIndex, false);

                        long prevAudioMs = lastAudioMs;
                        lastAudioMs = audioInfo.presentationTimeUs / 1000;
                        long difAudioVideo = (lastVideoMs - lastAudioMs);
                        // A negative difAudio means the audio timestamp moved forward since the
                        // previous buffer.
                        long difAudio = prevAudioMs - lastAudioMs;

                        // After the video wrapped to the start, audio at least 200 ms ahead of
                        // video is pulled through quickly rather than played at its old position.
                        if (seekingBackToBegin && lastAudioMs >= lastVideoMs + 200) {
                            AudioQueue queue = queueAudio(10000);
                            if (queue != null) {
                                if (queue.audioIndex >= 0 && queue.audioSize > 0) {
                                    // The loop repeats only if another decoded buffer is ready;
                                    // otherwise the remaining audio waits for the next call.
                                    audioOutIndex = currentAudioIndex(timeout);
                                    shouldQueueAudio = audioOutIndex >= 0;
                                } else shouldQueueAudio = false;
                            }
                        } else if (difAudioVideo >= 30 && audioOutIndex >= 0 && videoOutIndex >= 0 && difAudio < 0 && difAudioVideo <= 200) {
                            AudioQueue queue = queueAudio(10000);
                            if (queue != null) {
                                if (queue.audioIndex >= 0 && queue.audioSize > 0) {
                                    audioOutIndex = currentAudioIndex(timeout);
                                    shouldQueueAudio = audioOutIndex >= 0;
                                } else shouldQueueAudio = false;
                            }
                        } else shouldQueueAudio = false;
                    } while (shouldQueueAudio);
                } else {
                    // Keeping the audio clock moving during pause or seek lets the standard loop's
                    // audio loop still reach the video time.
                    lastAudioMs = audioInfo.presentationTimeUs / 1000;
                    audioDecoder.releaseOutputBuffer(audioOutIndex, false);
                }
            }
        }
    }

    /**
     * Handles the status codes returned by dequeueOutputBuffer for video; real buffer indices fall
     * through untouched.
     */
    private void checkVideoOutIndex(int videoOutIndex) {
        switch (videoOutIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                videoOutputBuffers = videoDecoder.getOutputBuffers();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                MediaFormat format = videoDecoder.getOutputFormat();
                int width = format.getInteger(MediaFormat.KEY_WIDTH);
                int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                videoSize = new Size(width, height);
                break;
            default:
                break;
        }
    }
    
    /**
     * Snaps a measured rate to the supported list: an exact entry is kept, otherwise the next
     * higher entry is used, and anything above 240 becomes 240. For example 29 becomes 30 and 250
     * becomes 240.
     */
    private int roundUpFrameRate(int rate) {
        Integer[] list = {25,30,50,60,100,120,150,180,200,240};
        List<Integer> supporting = Arrays.asList(list);
        if (supporting.contains(rate)) return rate;
        
        for (int i = 0; i < supporting.size(); i++) {
            int t = supporting.get(i);
            if (t > rate) { rate = t; return rate; }
        }
        
        if (rate > 240) { rate = 240; return rate; }
        
        rate = 25;
        return rate;
    }
    
    /**
     * Reports 25 until a rate has been measured.
     */
    public int getFrameRate() { return frameRate <= 0 ? 25 : frameRate; }
    
    /**
     * Records the time of each queued sample until three exist, then averages the two gaps using
     * integer division. Times 0, 33 and 66 ms give (33 + 33) / 2 = 33 and 1000 / 33 = 30, which is
     * already a supported rate.
     */
    private void calculateFrameRate() {
        if (frameRate > 0) return;
        
        final int originalTime = (int)(videoExtractor.getSampleTime() / 1000L);
        frameTimes.add(originalTime);
        
        if (frameTimes.size() >= 3) {
            int difOne = frameTimes.get(1) - frameTimes.get(0);
            int difTwo = frameTimes.get(2) - frameTimes.get(1);
            if (difOne + difTwo != 0) {
                frameRate = 1000 / ((difOne + difTwo) / 2);
                frameRate = roundUpFrameRate(frameRate);
            }
        }        
    }

    /**
     * Queues the sample read by queueVideo, then advances. When the track runs out during a seek
     * it only flags seekingEndOfFile; otherwise it reports end of file and rewinds video, and if
     * playing also rewinds audio and flushes both decoders so playback restarts from the start.
     */
    private void queueAndSeekVideo(int sampleSize, int videoInIndex, boolean isHavingAudio) {
        if (sampleSize >= 0) {
            calculateFrameRate();
            
            videoDecoder.queueInputBuffer(videoInIndex, 0, sampleSize, videoExtractor.getSampleTime(), 0);

            //seek video ve dau file neu de end
            videoExtractor.advance();
            if (videoExtractor.getSampleTime() < 0) {
                if (seeking) {
                    seekingEndOfFile = true;
                } else {
                    // The callback fires before the rewind, while the extractor is still past the
                    // end.
                    playerCallback.playerEndOfFile();
                    videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            
                    if (!paused) {
                        if (isHavingAudio) {
                            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            // Lets checkAndPlayAudio skip audio that is now ahead of the rewound
                            // video.
                            seekingBackToBegin = true;
                        }

                        // Flushing drops buffers queued from the end of the file, so no stale
                        // frames follow the rewind.
                        if (!seeking) flushFrame();
                    }
                }
            }
        }
    }

    /**
     * Reads one video sample, then feeds one audio sample. The video sample is queued only when
     * there is no audio or the audio step got an input buffer with a non-negative size; otherwise
     * the video extractor does not advance and the same sample is read again next time.
     */
    private void queueVideo() {
        int videoInIndex = videoDecoder.dequeueInputBuffer(10000);
        int sampleSize = -1;
        if (videoInIndex >= 0) {
            ByteBuffer buffer = videoInputBuffers[videoInIndex];
            sampleSize = videoExtractor.readSampleData(buffer, 0);
        }

        AudioQueue queue = queueAudio(10000);
        boolean audioSuccess = !(!(audioDecoder != null && queue != null) || queue.audioIndex < 0 || queue.audioSize < 0);

        if (!(audioDecoder != null && queue != null) || (audioSuccess)) {
            queueAndSeekVideo(sampleSize, videoInIndex, audioDecoder != null && queue != null);
        }
    }

    /**
     * Drops all pending input and output in both decoders; buffer indices held before the flush
     * are no longer valid.
     */
    private void flushFrame() {
        videoDecoder.flush();
        if (audioDecoder != null) {
            audioDecoder.flush();
        }
    }

    /**
     * Standard playback loop. Each pass either sleeps while paused, carries out a queued seek, or
     * decodes and renders one video frame, feeds audio up to that frame's time and sleeps to pace
     * the next frame.
     */
    private void playVideoLoop() {
        ByteBuffer[] videoInputBuffers = videoDecoder.getInputBuffers();
        long startMs;
        MediaCodec.BufferInfo infoVideo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo infoAudio = new MediaCodec.BufferInfo();

        while (running) {
            try {
                if (paused && !seeking) {
                    // A seek queued while paused switches to seeking, so seeks still take effect
                    // during pause.
                    if (seekingQueue.size() > 0) seeking = true;
                    if (!seeking) {
                        try {
                            sleep(300);
                        } catch (InterruptedException e) { }
                    }
                    continue;
                }

                if (seeking) {
                    // Decoders are flushed before the extractors move, so no frames from the old
                    // position are shown.
                    videoDecoder.flush();
                    if (audioDecoder != null) {
                        audioDecoder.flush();
                    }

                    synchronized (seekingQueue) {
                        if (seekingQueue.size() > 0) {
                            // Only the newest request is used; older ones are dropped with the
                            // clear.
                            currentSeeking = seekingQueue.get(seekingQueue.size() - 1);
                            seekingQueue.clear();
                        } else currentSeeking = null;
                    }

                    if (currentSeeking != null) {
                        // Decoding must start at a key frame, so the extractor goes to the sync
                        // sample at or before the target, in microseconds.
                        videoExtractor.seekTo(currentSeeking.getTimeToSeek() * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        if (audioDecoder != null) {
                            lastAudioMs = 0;
                            audioExtractor.seekTo(currentSeeking.getTimeToSeek() * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        }
                        targetSeeking = currentSeeking.getTimeToSeek();
                    }

                    int seekPosition = currentSeeking.getSeekMode();
                    long presentationTime = targetSeeking * 1000;
                    long currentTime = videoExtractor.getSampleTime();
                    {
                        boolean addOneMore = false;
                        // In forward mode, one extra sample past the target is decoded
                        while (videoExtractor.getSampleTime() < presentationTime || (!addOneMore && seekPosition == SEEK_MODE_FORWARD)) {
                            // Forward example: target 1000 ms with samples at 960, 1000 and 1040
                            // ms queues 960, then 1000 as the extra sample, and moves
                            // presentationTime to 1040 ms, so the frame after the target is shown.
                            boolean isExtraLoop = videoExtractor.getSampleTime() >= presentationTime;
                            int index = videoDecoder.dequeueInputBuffer(10000);
                            if (index >= 0) {
                                ByteBuffer buffer = videoInputBuffers[index];
                                int sampleSize = videoExtractor.readSampleData(buffer, 0);
                                videoDecoder.queueInputBuffer(index, 0, sampleSize, videoExtractor.getSampleTime(), 0);
                                currentTime = videoExtractor.getSampleTime();
                                videoExtractor.advance();
                                if (isExtraLoop) {
                                    addOneMore = true;
                                    presentationTime = videoExtractor.getSampleTime();
                                }
                            }
                            int outIndex = videoDecoder.dequeueOutputBuffer(infoVideo, 10000);
                            if (outIndex >= 0) {
                                videoDecoder.releaseOutputBuffer(outIndex, false);
                            }
                        }
                        // Backward mode re-seeks to the last sample before the target, found as
                        // currentTime. With samples every 40 ms from 0 and a target of 1000 ms
                        // that is 960 ms, sought in mode 0. If a key frame sits exactly on the
                        // target, nothing was queued and it seeks backward again from 999 ms.
                        if (seekPosition == SEEK_MODE_BACKWARD && currentTime > 0) {
                            videoDecoder.flush();
                            videoExtractor.seekTo(currentTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            //Check if the previous position meet requirement or not
                            if (videoExtractor.getSampleTime() == presentationTime) {
                                // seekTo() forces paused true, so the earlier value is saved and
                                // restored around it.
                                boolean pausedTemp = paused;
                                seekTo((presentationTime / 1000) - 1, SEEK_MODE_BACKWARD);
                                paused = pausedTemp;
                            } else {
                                boolean pausedTemp = paused;
                                seekTo(currentTime / 1000);
                                paused = pausedTemp;
                            }
                            continue;
                        }
                        // Starts the 3 s limit on the second phase.
                        startMs = System.currentTimeMillis();
                        // Second phase: keeps decoding and dropping frames before the target; the
                        // first frame at or after it, or any frame once 3 s have passed, is
                        // rendered and ends the seek.
                        while (seeking) {
                            int index = videoDecoder.dequeueInputBuffer(10000);
                            if (index >= 0) {
                                ByteBuffer buffer = videoInputBuffers[index];
                                int sampleSize = videoExtractor.readSampleData(buffer, 0);
                                videoDecoder.queueInputBuffer(index, 0, sampleSize, videoExtractor.getSampleTime(), 0);

                                videoExtractor.advance();
                            }

                            int outIndex = videoDecoder.dequeueOutputBuffer(infoVideo, 10000);
                            if (outIndex >= 0) {
                                if (infoVideo.presentationTimeUs < presentationTime && (System.currentTimeMillis() - startMs) < 3000.0) {
                                    videoDecoder.releaseOutputBuffer(outIndex, false);
                                } else {
                                    videoDecoder.releaseOutputBuffer(outIndex, true);
                                    seeking = false;
                                    playerCallback.playerFinishSeeking();
                                }
                            }
                        }
                    }
                    // The position becomes the frame the seek rendered.
                    lastVideoMs = infoVideo.presentationTimeUs / 1000;
                    lastVideoUs = infoVideo.presentationTimeUs;

                    // Audio is realigned by seeking to the sync sample before the shown video time
                    // and decoding, without playing, until the extractor reaches that time.
                    if (audioDecoder != null) {
                        presentationTime = lastVideoUs;
                        audioExtractor.seekTo(presentationTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                        while (audioExtractor.getSampleTime() < presentationTime) {
                            int index = audioDecoder.dequeueInputBuffer(10000);
                            if (index >= 0) {
                                ByteBuffer buffer = audioInputBuffers[index];
                                int sampleSize = audioExtractor.readSampleData(buffer, 0);
                                audioDecoder.queueInputBuffer(index, 0, sampleSize, audioExtractor.getSampleTime(), 0);

                                audioExtractor.advance();
                            }

                            int outIndex = audioDecoder.dequeueOutputBuffer(infoAudio, 10000);
                            if (outIndex >= 0) {
                                audioDecoder.releaseOutputBuffer(outIndex, false);
                            }
                        }
                        continue;
                    }
                    continue;
                }

                // Wall-clock milliseconds at the start of this step, subtracted from the sleep so
                // decode time is not added to the frame gap.
                long testNano = System.currentTimeMillis();

                // Time of the sample about to be queued; the sleep uses its gap to the next
                // sample.
                long currentSampleTime = videoExtractor.getSampleTime();
                int index = videoDecoder.dequeueInputBuffer(10000);
                if (index >= 0) {
                    ByteBuffer buffer = videoInputBuffers[index];
                    int sampleSize = videoExtractor.readSampleData(buffer, 0);
                    videoDecoder.queueInputBuffer(index, 0, sampleSize, videoExtractor.getSampleTime(), 0);
                    videoExtractor.advance();
                }
                int outIndex = videoDecoder.dequeueOutputBuffer(infoVideo, 10000);
                if (outIndex >= 0) {
                    videoDecoder.releaseOutputBuffer(outIndex, true);
                    lastVideoMs = infoVideo.presentationTimeUs / 1000;
                    lastVideoUs = infoVideo.presentationTimeUs;

                    // The first rendered frame pauses the loop and fires playerAvailable(), so one
                    // frame shows until play() is called.
                    if (requestingFirstFrame) {
                        requestingFirstFrame = false;
                        paused = true;
                        publishAvailable();
                    }
                }

                // Audio is fed and drained until its timestamp passes the last video frame. If
                // audio wraps to the start first, it is held back until the next seek.
                if (audioDecoder != null) {
                    while (lastAudioMs <= lastVideoMs) {
                        long prevAudioMs = lastAudioMs;
                        queueAudio(10000);
                        checkAndPlayAudio(outIndex, 10000);
                        // A drop in lastAudioMs comes from queueAudio rewinding the audio
                        // extractor at its end.
                        if (lastAudioMs < prevAudioMs) {
                            lastAudioMs = Long.MAX_VALUE;
                        }
                    }
                }

                long newSampleTime = videoExtractor.getSampleTime();
                // Sleep equals the gap between the two sample times minus time already spent,
                // scaled by speed/1000. Samples 40 ms apart with 12 ms spent give 28 ms at speed
                // 1000 and 14 ms at speed 500.
                long sample = (long) (((newSampleTime - currentSampleTime) / 1000.0 - (System.currentTimeMillis() - testNano)) * (speed / 1000.0));
                if (sample > 0) {
                    try {
                        sleep(sample);
                    } catch (InterruptedException e) {
                    }
                }

                //neu den cuoi, thi chuyen seek ve dau
                if (videoExtractor.getSampleTime() < 100) {
                    seekTo(0);
                    playerCallback.playerEndOfFile();    
                    // Clearing paused after seekTo(0) lets playback continue from the start once
                    // the seek completes.
                    paused = false;
                }

                boolean isEndVideo = isEndVideo();
                boolean isEndAudio = isEndAudio();

                //nghi sau khi di den cuoi.
                if (isEndVideo || isEndAudio) {
                    // This pause holds the loop in its sleep branch until play() or a seek.
                    paused = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure in a pass restarts from the start while keeping the paused state as
                // it was.
                boolean temp = paused;
                seekTo(0);
                paused = temp;
            }
        }
    }

    /**
     * Preview loop: each pass feeds one video and one audio sample through queueVideo, dequeues a
     * frame and renders it after sleeping. Frames at 1000 and 1040 ms with 10 ms since the last
     * render give a 30 ms sleep at speed 1000 and 10 ms at speed 2000. Audio is serviced only
     * while it is not ahead of video.
     */
    private void playVideoLoopInPreviewDelayMode() throws Exception {
        long currentVideoMs;
        // Starting at -1 makes the elapsed time for the first frame huge, so it renders without
        // sleeping.
        long previousRunMs = -1;
        long currentRunMs;
        long sample;
        // MediaCodec timeouts are in microseconds, so passes wait at most 10 ms per dequeue.
        long timeOutUs = 10000;

        while (running) {
            if (paused) continue;

            queueVideo();
            int videoOutIndex = videoDecoder.dequeueOutputBuffer(videoInfo, timeOutUs);
            checkVideoOutIndex(videoOutIndex);
            if (videoOutIndex >= 0) {
                currentVideoMs = videoInfo.presentationTimeUs / 1000;
                currentRunMs = System.currentTimeMillis();

                sample = (long) ((currentVideoMs - lastVideoMs) / (speed / 1000.0) - (currentRunMs - previousRunMs));
                if (sample > 0) {
                    sleep(sample);
                }
                // Measured after the sleep, so the next gap is counted from this render.
                previousRunMs = System.currentTimeMillis();
                lastVideoMs = currentVideoMs;
                lastVideoUs = videoInfo.presentationTimeUs;
                videoDecoder.releaseOutputBuffer(videoOutIndex, true);

                if (requestingFirstFrame) {
                    requestingFirstFrame = false;
                    paused = true;
                    publishAvailable();
                }

            } else if (seekingEndOfFile) {
                seekingEndOfFile = false;
                playerCallback.playerFinishSeeking();
            }

            if (audioDecoder != null && lastAudioMs <= lastVideoMs) {
                checkAndPlayAudio(videoOutIndex, timeOutUs);
            }
        }
    }

    /**
     * The callback may be null, so playerAvailable() is fired only when it is set.
     */
    private void publishAvailable() {
        if (this.playerCallback != null) {
            this.playerCallback.playerAvailable();
        }
    }

    /**
     * Set when video wraps to the start of a file that has audio; read by checkAndPlayAudio.
     */
    private boolean seekingBackToBegin;

    /**
     * Values that setSeekingTimePerformance() stores in seekingDropTime.
     */
    public static int DEFAULT_SEEKING_DISTANCE = 100;
    public static int SLOW_SEEKING_DISTANCE = 200;

    /**
     * Seek modes: 0 renders the first frame at or after the target, -1 the last frame before it,
     * and 1 the frame after the target sample.
     */
    public static final int SEEK_MODE_ANY = 0;
    public static final int SEEK_MODE_BACKWARD = -1;
    public static final int SEEK_MODE_FORWARD = 1;

    /**
     * True until the first frame is rendered, which then pauses playback and publishes
     * availability.
     */
    private boolean requestingFirstFrame;
    private PlayerCallback playerCallback;
    /**
     * Checked at the top of each loop pass; cleared by stopRunning().
     */
    private boolean running;

    /**
     * Does nothing unless a video decoder was prepared. It waits for setup, resets both clocks and
     * runs the loop chosen by the constructor; tearOff() runs in the finally block however the
     * loop ends.
     */
    @Override
    public void run() {
        running = true;
        if (videoDecoder != null) {
            // Spins until setupBeforeRunning has created videoInfo, so neither loop starts before
            // the decoders are started.
            while (videoInfo == null) {

            }
            lastVideoMs = 0;
            lastAudioMs = 0;

            if (audioDecoder == null) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                }
            }

            // The decoders are released when the loop ends, through stopRunning() or an
            // exception, whose trace is printed.
            try {
                try {
                    if (!inPreviewDelayMode) {
                        playVideoLoop();
                    } else {
                        playVideoLoopInPreviewDelayMode();
                    }
                } finally {
                    tearOff();
                }
            } catch (Exception e) {
                // Exceptions from the loop or from tearOff() are printed to standard error and end
                // the thread.
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                System.err.print(sw.toString());
            }
        }
    }

    /**
     * Takes the newest queued seek request, drops the rest and moves both extractors to the sync
     * sample before it, recording the target in targetSeeking; with an empty queue it only clears
     * currentSeeking.
     */
    private synchronized void actualSeek() {
        if (seekingQueue.size() > 0) {
            currentSeeking = seekingQueue.get(seekingQueue.size() - 1);
            seekingQueue.clear();
        } else currentSeeking = null;

        if (currentSeeking != null) {
            videoExtractor.seekTo(currentSeeking.getTimeToSeek() * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            if (audioDecoder != null) {
                lastAudioMs = 0;
                audioExtractor.seekTo(currentSeeking.getTimeToSeek() * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            targetSeeking = currentSeeking.getTimeToSeek();
        }
    }

    /**
     * Chooses between the two public seeking distances for seekingDropTime.
     */
    public void setSeekingTimePerformance(boolean isHighPerformance) {
        if (isHighPerformance) {
            seekingDropTime = DEFAULT_SEEKING_DISTANCE;
        } else {
            seekingDropTime = SLOW_SEEKING_DISTANCE;
        }
    }

    /**
     * Appends a request. The mode check compares queued entries only with the first queued entry:
     * [0, 0] plus mode 1 gives [0, 0, 1], and a further request then finds mixed modes and clears
     * the queue before adding itself.
     */
    private synchronized void addTimeToQueue(long millisecond, int mode) {
        // Built from the current clock time, the target in milliseconds, a true flag and the mode.
        SeekingTime seekTime = new SeekingTime(System.currentTimeMillis(), millisecond, true, mode);

        synchronized (seekingQueue) {
            if (seekingQueue.isEmpty() == false) {
                int seekingMode = seekingQueue.get(0).getSeekMode();
                boolean seekModeChanged = false;
                for (int i = 0; i < seekingQueue.size(); i++) {
                    SeekingTime st = seekingQueue.get(i);
                    if (st != null && st.getSeekMode() != seekingMode) {
                        seekModeChanged = true;
                        break;
                    }
                }

                if (seekModeChanged) seekingQueue.clear();
            }
            seekingQueue.add(seekTime);
        }
    }

    /**
     * Pauses, clamps the target to the duration in milliseconds and queues it: a 10,000,000 µs
     * file turns seekTo(12000) into 10000. Playback stays paused after the seek until play() is
     * called.
     */
    public void seekTo(long millisecond, int mode) {

        if (!paused) {
            paused = true;
        }
        addTimeToQueue(millisecond < duration / 1000 ? millisecond : duration / 1000, mode);
        seeking = true;
    }

    public void seekTo(long millisecond) {
        // Mode 0 is SEEK_MODE_ANY.
        seekTo(millisecond, 0);
    }

    /**
     * Called from run()'s finally block once the loop ends. It releases the codecs, the extractors
     * and the AudioTrack and nulls their fields, so no method that uses them may run afterwards.
     */
    public void tearOff() {
        videoDecoder.flush();
        videoDecoder.stop();
        videoDecoder.release();

        videoExtractor.release();

        if (audioDecoder != null) {
            audioDecoder.flush();
            audioDecoder.stop();
            audioDecoder.release();
        }
        // Both extractors are always created in init(), so the audio extractor is released even
        // for a file without audio.
        audioExtractor.release();

        if (audioTrack != null) { 
            audioTrack.flush();
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        
        videoDecoder = null;
        videoExtractor = null;
        audioDecoder = null;
        audioExtractor = null;
    }

    /**
     * Clears only paused; a seek in progress still finishes.
     */
    public void play() {
        paused = false;
    }
    
    /**
     * Also clears seeking, which ends the seek's render phase without drawing a frame.
     */
    public void forcePlay() {
        paused = false;
        seeking = false;
    }

    public void pause() {
        paused = true;
    }

    public void setMuteAudio(boolean mute) {
        muteAudio = mute;
    }

    public boolean isMuteAudio() {
        return muteAudio;
    }

    /**
     * The loops check running only at the top of each pass, so the current pass finishes first.
     */
    public void stopRunning() {
        running = false;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isPause() {
        return paused;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Reads the end-of-stream flag from videoInfo, the BufferInfo filled by the preview loop.
     */
    public boolean isEndVideo() {
        return (videoInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }

    /**
     * False whenever there is no audio decoder.
     */
    public boolean isEndAudio() {
        boolean isEndAudio = false;
        if (audioDecoder != null) {
            isEndAudio = (audioInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        }
        return isEndAudio;
    }

    public Size getVideoSize() {
        return videoSize;
    }

    /**
     * Microseconds, as read from the track format.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Microseconds of the last rendered frame, unlike the millisecond arguments of seekTo().
     */
    public long getCurrentPosition() {
        return lastVideoUs;
    }

    //
    // Call back interface
    //
    public interface PlayerCallback {
        /**
         * Fired after the first frame has been rendered and playback paused.
         */
        void playerAvailable();

        /**
         * Fired when a seek renders its frame, or in preview mode when a seek reaches the end of
         * the file.
         */
        void playerFinishSeeking();

        /**
         * Fired when the video extractor runs past the end, before it is rewound.
         */
        void playerEndOfFile();
    }
}
