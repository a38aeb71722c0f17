/*
 * Writes each player and media-source event as one MLog line. The callbacks only log and change
 * nothing.
 */
package com.quarotia.exoplayer;

import com.daldenix.utils.MLog;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

/**
 * Logs what the player and its media sources report.
 */
public class EventLogger implements ExoPlayer.EventListener, MediaSource.EventListener {
    /**
     * Indexed by the playback state, which ExoPlayer numbers 1 to 4 (idle, buffering, ready,
     * ended). Index 0 is unused.
     */
    private static final String[] STATE_NAMES = {"?", "IDLE", "BUFFERING", "READY", "ENDED"};

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        MLog.a("Player timeline changed");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MLog.a("Player tracks changed");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        MLog.a("Player loading: " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        MLog.a("Player state: " + STATE_NAMES[playbackState] + ", playWhenReady: " + playWhenReady);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The cause, when there is one, is appended in parentheses after the error.
        MLog.a("Player error: " + error + (error.getCause() != null ? " (" + error.getCause() + ")" : ""));
    }

    @Override
    public void onPositionDiscontinuity() {
        MLog.a("Player position discontinuity");
    }

    @Override
    public void onLoadError(IOException error) {
        MLog.a("Media load error: " + error);
    }
}
