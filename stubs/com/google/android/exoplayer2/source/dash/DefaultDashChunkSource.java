// Stand-in for ExoPlayer 2's DefaultDashChunkSource: its factory only, as DashMediaSource takes one (see README).
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class DefaultDashChunkSource {
    public static final class Factory {
        public Factory(DefaultDataSourceFactory dataSourceFactory) {
        }
    }
}
