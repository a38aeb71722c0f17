// Stand-in for ExoPlayer 2's DashMediaSource: a DASH manifest handed to android.media.MediaPlayer, which reports an error for it (see README).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class DashMediaSource extends MediaSource {
    public DashMediaSource(Uri manifestUri, DefaultDataSourceFactory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler, EventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory.userAgent, eventHandler, eventListener);
    }
}
