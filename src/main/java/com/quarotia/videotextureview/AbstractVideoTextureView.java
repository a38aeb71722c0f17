/*
 * Abstract TextureView base declared as a VideoTextureViewInterface; its three constructors pass
 * straight to TextureView, and it adds no behavior of its own.
 */
package com.quarotia.videotextureview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public abstract class AbstractVideoTextureView extends TextureView implements VideoTextureViewInterface {

    public AbstractVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbstractVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractVideoTextureView(Context context) {
        super(context);
    }
}
