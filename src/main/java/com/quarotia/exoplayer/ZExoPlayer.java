/*
 * Wraps an ExoPlayer instance behind IZPlayer. It builds a media source chosen from the URI's
 * extension and renders to either a Surface or a TextureView. One state listener turns ExoPlayer
 * state changes into ZPlayerCallBack events and drives a seek queue. seekTo(long, int) pauses and
 * seeks at once when no seek is buffering; otherwise it records only the latest request, which the
 * listener replays once the player reaches READY or IDLE. The control methods act on the player
 * that initPlayer creates, and the stored speed is reapplied whenever a player is built.
 */
package com.quarotia.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.quarotia.IZPlayer;

public class ZExoPlayer implements IZPlayer {
    private static final String TAG = "ZExoPlayer";

    /**
     * Shared by all instances. It feeds both adaptive track selection and the metered data source
     * factory, so both see the same bandwidth estimates.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private MappingTrackSelector trackSelector;
    private TrackSelection.Factory videoTrackSelectionFactory;
    private EventLogger eventLogger;
    private Handler mainHandler = new Handler();
    private Context context;

    private String userAgent;

    private ZPlayerCallBack playerCallback;
    private SimpleExoPlayer player;
    private DefaultDataSourceFactory mediaDataSourceFactory;
    private TextureView textureView;
    private float speed = 1;
    private final static long INVALID_SEEK = -1;
    /**
     * A seek request held back while buffering. INVALID_SEEK means nothing is pending, and a newer
     * request overwrites an older one, so only the latest is kept.
     */
    private long nextSeekingTime = INVALID_SEEK;
    private int nextSeekingMode = -1;
    /**
     * True while ExoPlayer is in STATE_BUFFERING; it decides whether seekTo runs now or is
     * deferred.
     */
    private boolean isSeeking = false;
    /**
     * Separates the first READY, reported as playerAvailable, from later READY states, which are
     * reported as playerFinishSeeking.
     */
    private boolean isFirstTime = true;

    /**
     * Builds and prepares the player for path, then sends video output to the given Surface. The
     * output is attached after initPlayer because the player does not exist before that call.
     */
    public ZExoPlayer(Context context, String path, Surface surface, ZPlayerCallBack callBack) {
        isFirstTime = true;
        this.context = context;
        this.playerCallback = callBack;
        eventLogger = new EventLogger();
        userAgent = Util.getUserAgent(context, TAG);
        mediaDataSourceFactory = new DefaultDataSourceFactory(context, userAgent, BANDWIDTH_METER);
        Uri uri = Uri.parse(path);
        initPlayer(uri);
        player.setVideoSurface(surface);
    }

    /**
     * Same setup as the Surface constructor, but renders into a TextureView.
     */
    public ZExoPlayer(Context context, String path, TextureView vTextureView, ZPlayerCallBack callBack) {
        isFirstTime = true;
        this.context = context;
        this.playerCallback = callBack;
        eventLogger = new EventLogger();
        userAgent = Util.getUserAgent(context, TAG);
        mediaDataSourceFactory = new DefaultDataSourceFactory(context, userAgent, BANDWIDTH_METER);
        Uri uri = Uri.parse(path);
        initPlayer(uri);
        player.setVideoTextureView(vTextureView);
    }

    public boolean hasPlayer() {
        return player != null;
    }

    /**
     * Frees ExoPlayer resources and drops the reference, so hasPlayer reports false and a later
     * initPlayer builds a fresh player.
     */
    @Override
    public void release() {
        player.release();
        player = null;
    }

    /**
     * Creates the SimpleExoPlayer with the current track selector and attaches the logger and the
     * state listener. It then applies the stored speed, so a rebuilt player keeps the last rate
     * set through setSpeed.
     */
    private void newPlayer() {
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, new DefaultLoadControl(), null);
        player.addListener(eventLogger);
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Maps state transitions onto seek bookkeeping and callbacks; in IDLE and READY a
                // pending deferred seek runs instead of any callback.
                switch (playbackState) {
                    case ExoPlayer.STATE_IDLE:
                        // Reaching IDLE also flushes a deferred seek, so a request made while
                        // buffering still runs if the player drops to idle.
                        isSeeking = false;
                        if (nextSeekingTime > INVALID_SEEK) {
                            actualSeek(nextSeekingTime, nextSeekingMode);
                        }
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        isSeeking = true;
                        break;
                    case ExoPlayer.STATE_READY:
                        isSeeking = false;
                        // A deferred seek starts another seek instead of reporting, so the
                        // callback fires only after the last queued position is reached.
                        if (nextSeekingTime > INVALID_SEEK) {
                            actualSeek(nextSeekingTime, nextSeekingMode);
                        } else {
                            if (isFirstTime) {
                                playerCallback.playerAvailable();
                                isFirstTime = false;
                            } else {
                                playerCallback.playerFinishSeeking();
                            }
                        }
                        break;
                    case ExoPlayer.STATE_ENDED:
                        // End of media is reported only while playback was requested; ending while
                        // paused stays silent.
                        if (playWhenReady) {
                            playerCallback.playerEndOfFile();
                        }
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });
        player.setPlaybackSpeed(speed);
    }

    /**
     * Creates the track selector and player only when none exists, then prepares a source for uri.
     * Calling it again on a live player swaps the media without rebuilding the player.
     */
    @Override
    public void initPlayer(Uri uri) {
        if (!hasPlayer()) {
            videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            newPlayer();
        }
        MediaSource mediaSource = buildMediaSource(uri, "");
        player.prepare(mediaSource);
    }

    /**
     * Seeks by mode: -1 one frame before millisecond, 1 one frame after it, 0 exactly to it; any
     * other mode seeks nowhere. Frame length comes from the video format: 30 fps gives (long)(1000
     * / 30f) = 33 ms, and 40 ms is used when no positive frame rate is known. A backward step
     * needs millisecond above 0, and a forward step needs it below the duration.
     */
    private void actualSeek(long millisecond, int mode) {
        Log.d("DevTag", "millisecond: " + millisecond + ", mode: " + mode);
        long frame = 40;
        if (player.getVideoFormat() != null && player.getVideoFormat().frameRate > 0) {
            frame = (long)(1000 / player.getVideoFormat().frameRate);
        }
        switch (mode) {
            case -1:
                // Previous frame
                if (millisecond > 0) {
                    player.seekTo(millisecond - frame);
                }
                break;
            case 1:
                if (millisecond < getDuration()) {
                    player.seekTo(millisecond + frame);
                }
                break;
            case 0:
                player.seekTo(millisecond);
        }

        // Clearing the pending request here lets the listener's READY branch report completion
        // instead of seeking again.
        nextSeekingTime = INVALID_SEEK;
        nextSeekingMode = -1;
    }

    /**
     * Pauses and seeks immediately unless a seek is still buffering. In that case the request
     * replaces any earlier pending one and runs when the listener sees READY or IDLE.
     */
    @Override
    public void seekTo(long millisecond, int mode) {
        if (!isSeeking) {
            pause();
            actualSeek(millisecond, mode);
        } else {
            nextSeekingTime = millisecond;
            nextSeekingMode = mode;
        }
    }

    /**
     * Direct seek: no pause, no frame step and no queueing, whatever isSeeking says.
     */
    @Override
    public void seekTo(long millisecond) {
        player.seekTo(millisecond);
    }

    @Override
    public void setSpeed(float speed) {
        Log.i(TAG, "Set speed " + speed);
        // Stored so that newPlayer can reapply it to a later player.
        this.speed = speed;
        player.setPlaybackSpeed(speed);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Picks the source type from overrideExtension when it is non-empty, otherwise from the URI's
     * last path segment; initPlayer passes "", so the path decides. A segment ending in .m3u8
     * gives HLS and .mpd gives DASH, while unrecognised extensions fall to TYPE_OTHER and an
     * extractor-based source. DASH and SmoothStreaming load manifests through a factory without
     * the bandwidth meter and chunks through the metered one.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        @C.ContentType int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource(uri, new DefaultDataSourceFactory(context, userAgent),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_SS:
                return new SsMediaSource(uri, new DefaultDataSourceFactory(context, userAgent),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, eventLogger);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    @Override
    public boolean isEnd() {
        return player.getPlaybackState() == ExoPlayer.STATE_ENDED;
    }

    /**
     * True only while READY with playback requested, so buffering during playback reports false.
     */
    @Override
    public boolean isRunning() {
        return player.getPlaybackState() == ExoPlayer.STATE_READY && player.getPlayWhenReady();
    }

    /**
     * Reflects only playWhenReady, regardless of the playback state.
     */
    @Override
    public boolean isPause() {
        return !player.getPlayWhenReady();
    }

    @Override
    public boolean isSeeking() {
        return isSeeking;
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    @Override
    public void stopRunning() {
        player.stop();
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    /**
     * Switches between silence (0) and full volume (1); an earlier intermediate volume is not
     * restored.
     */
    @Override
    public void setMuteAudio(boolean isMute) {
        if (isMute) {
            player.setVolume(0);
        } else {
            player.setVolume(1);
        }
    }
}
