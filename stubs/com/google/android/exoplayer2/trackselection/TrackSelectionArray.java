// Stand-in for ExoPlayer 2's TrackSelectionArray: named by the listener only (see README).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
