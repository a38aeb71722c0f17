// Stand-in for ExoPlayer 2's HlsMediaSource: an HLS playlist, which android.media.MediaPlayer plays itself (see README).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class HlsMediaSource extends MediaSource {
    public HlsMediaSource(Uri manifestUri, DefaultDataSourceFactory dataSourceFactory, Handler eventHandler,
            EventListener eventListener) {
        super(manifestUri, dataSourceFactory.userAgent, eventHandler, eventListener);
    }
}
