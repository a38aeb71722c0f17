// Stand-in for ExoPlayer 2's SimpleExoPlayer: android.media.MediaPlayer plays the media and its events become ExoPlayer states (see README).
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * prepare and seekTo go through BUFFERING to READY, the end of the media gives ENDED, stop and
 * errors give IDLE. As with ExoPlayer, listeners hear of a change of playWhenReady at once and
 * of a change of state through the handler of the thread that built the player.
 */
public final class SimpleExoPlayer implements ExoPlayer {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler();
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    /** A seek asked for before MediaPlayer was prepared. */
    private long pendingSeekMs = C.TIME_UNSET;
    private float speed = 1;
    private Format videoFormat;
    private Surface surface;
    /** The surface made here for a TextureView, released with the player. */
    private Surface ownSurface;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (pendingSeekMs != C.TIME_UNSET) {
                seekTo(pendingSeekMs);
                pendingSeekMs = C.TIME_UNSET;
            } else {
                setPlaybackState(STATE_READY);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> setPlaybackState(STATE_READY));
        mediaPlayer.setOnCompletionListener(mp -> setPlaybackState(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra, null));
            return true;
        });
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        prepared = false;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(context, mediaSource.uri, Collections.singletonMap("User-Agent", mediaSource.userAgent));
        } catch (IOException e) {
            mediaSource.onLoadError(e);
            fail(new ExoPlaybackException("Cannot open " + mediaSource.uri, e));
            return;
        }
        // reset() let go of the surface.
        mediaPlayer.setSurface(surface);
        videoFormat = new Format(readFrameRate(mediaSource.uri));
        mediaPlayer.prepareAsync();
        setPlaybackState(STATE_BUFFERING);
    }

    private float readFrameRate(Uri uri) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, uri, null);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    return format.getNumber(MediaFormat.KEY_FRAME_RATE).floatValue();
                }
            }
        } catch (IOException e) {
            // The frame rate stays unknown.
        } finally {
            extractor.release();
        }
        return Format.NO_VALUE;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        mediaPlayer.setSurface(surface);
    }

    /** Plays on the surface of the view's SurfaceTexture; the view keeps its own SurfaceTextureListener. */
    public void setVideoTextureView(TextureView textureView) {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        ownSurface = texture == null ? null : new Surface(texture);
        setVideoSurface(ownSurface);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playWhenReady && playbackState == STATE_READY) {
            start();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        notifyStateChanged(playWhenReady, playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Seeks to the frame nearest the time, not to a key frame, so frame steps land where asked. */
    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo(positionMs, MediaPlayer.SEEK_CLOSEST);
        } else {
            pendingSeekMs = positionMs;
        }
        if (playbackState != STATE_IDLE) {
            setPlaybackState(STATE_BUFFERING);
        }
    }

    /** MediaPlayer takes a speed only while it plays: set while paused, it would start playing. */
    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public long getCurrentPosition() {
        return pendingSeekMs != C.TIME_UNSET ? pendingSeekMs : mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    /** Set by prepare; frameRate is NO_VALUE when the file does not give it. */
    public Format getVideoFormat() {
        return videoFormat;
    }

    public void stop() {
        prepared = false;
        pendingSeekMs = C.TIME_UNSET;
        mediaPlayer.reset();
        setPlaybackState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        if (ownSurface != null) {
            ownSurface.release();
        }
    }

    private void start() {
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        mediaPlayer.start();
    }

    private void setPlaybackState(int state) {
        if (state == STATE_READY && playWhenReady) {
            start();
        }
        if (playbackState != state) {
            playbackState = state;
            final boolean playWhenReady = this.playWhenReady;
            handler.post(() -> notifyStateChanged(playWhenReady, state));
        }
    }

    private void fail(final ExoPlaybackException error) {
        prepared = false;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
        setPlaybackState(STATE_IDLE);
    }

    private void notifyStateChanged(boolean playWhenReady, int playbackState) {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
