// Stand-in for ExoPlayer 2's TrackSelection: the factory type a track selector takes (see README).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
