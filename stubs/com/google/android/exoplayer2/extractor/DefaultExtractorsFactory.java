// Stand-in for ExoPlayer 2's DefaultExtractorsFactory: android.media.MediaPlayer picks the container reader (see README).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
