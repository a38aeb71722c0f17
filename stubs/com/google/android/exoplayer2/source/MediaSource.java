// Stand-in for ExoPlayer 2's MediaSource: where the media is, the user agent to fetch it with, and whom to tell when it cannot be opened (see README).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import java.io.IOException;

public abstract class MediaSource {
    /** Told on the event handler's thread. */
    public interface EventListener {
        void onLoadError(IOException error);
    }

    public final Uri uri;
    public final String userAgent;
    private final Handler eventHandler;
    private final EventListener eventListener;

    protected MediaSource(Uri uri, String userAgent, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.userAgent = userAgent;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** Called by the player when the media cannot be opened. */
    public void onLoadError(final IOException error) {
        if (eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(error);
                }
            });
        }
    }
}
