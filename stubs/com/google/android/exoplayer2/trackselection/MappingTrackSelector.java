// Stand-in for ExoPlayer 2's MappingTrackSelector: android.media.MediaPlayer chooses the tracks itself (see README).
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector {
}
