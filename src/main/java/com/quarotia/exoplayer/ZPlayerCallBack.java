/*
 * Events ZExoPlayer fires on first readiness, finished seeks and playback end.
 */
package com.quarotia.exoplayer;

public interface ZPlayerCallBack {
    void playerAvailable();
    void playerFinishSeeking();
    void playerEndOfFile();
}
