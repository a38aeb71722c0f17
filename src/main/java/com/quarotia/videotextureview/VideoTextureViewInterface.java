/*
 * Playback contract for the video view: start, seek, report duration and position, and return
 * frames as bitmaps.
 */
package com.quarotia.videotextureview;

import android.graphics.Bitmap;

public interface VideoTextureViewInterface {
    void play();

    void seekTo(long position);

    void seekTo(long position, int param);

    int getMaxSeeking();

    Bitmap getFrameAtTime(long positionInUsec);

    Bitmap getCurrentFrame();

    int getDuration();

    int getCurrentPosition();
}
