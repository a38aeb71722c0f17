// Stand-in for ExoPlayer 2's DefaultDataSourceFactory: the user agent MediaPlayer sends for media it fetches over http (see README).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this(context, userAgent);
    }
}
