// Stand-in for ExoPlayer 2's Format: the video track's frame rate (see README).
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;
    /** Frames per second, or NO_VALUE when the file does not tell. */
    public final float frameRate;

    public Format(float frameRate) {
        this.frameRate = frameRate;
    }
}
