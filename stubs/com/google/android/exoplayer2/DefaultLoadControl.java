// Stand-in for ExoPlayer 2's DefaultLoadControl: android.media.MediaPlayer buffers by itself (see README).
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
