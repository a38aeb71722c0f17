// Stand-in for ExoPlayer 2's SsMediaSource: a SmoothStreaming manifest handed to android.media.MediaPlayer, which reports an error for it (see README).
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class SsMediaSource extends MediaSource {
    public SsMediaSource(Uri manifestUri, DefaultDataSourceFactory manifestDataSourceFactory,
            DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler, EventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory.userAgent, eventHandler, eventListener);
    }
}
