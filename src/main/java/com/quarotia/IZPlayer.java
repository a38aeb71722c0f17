package com.quarotia;

import android.net.Uri;

/**
 * A video player as the video views drive it. Times are in milliseconds; seekTo's mode is -1 for
 * the previous frame, 1 for the next frame and 0 for the given time.
 */
public interface IZPlayer {
    void initPlayer(Uri uri);

    void release();

    void play();

    void pause();

    void stopRunning();

    void seekTo(long millisecond, int mode);

    void seekTo(long millisecond);

    void setSpeed(float speed);

    void setMuteAudio(boolean isMute);

    long getCurrentPosition();

    long getDuration();

    boolean isEnd();

    boolean isRunning();

    boolean isPause();

    boolean isSeeking();
}
