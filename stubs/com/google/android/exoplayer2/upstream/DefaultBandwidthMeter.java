// Stand-in for ExoPlayer 2's DefaultBandwidthMeter: android.media.MediaPlayer measures its own downloads (see README).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
