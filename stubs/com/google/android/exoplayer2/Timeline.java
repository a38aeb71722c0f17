// Stand-in for ExoPlayer 2's Timeline: named by the listener only; one file has no periods to list (see README).
package com.google.android.exoplayer2;

public final class Timeline {
}
