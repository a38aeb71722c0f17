// Stand-in for ExoPlayer 2's TrackGroupArray: named by the listener only (see README).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
