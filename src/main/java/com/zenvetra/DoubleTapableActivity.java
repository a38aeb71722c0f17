/*
 * Gives double-tap handling an activity's video view, orientation rectangle, and scale and
 * translate calls.
 */
package com.zenvetra;

import android.graphics.Rect;

import com.quarotia.videotextureview.VideoTextureView;

public interface DoubleTapableActivity
{
	Rect getOrientationRect();
	VideoTextureView getVideoView();
	void scaleVideoView(float x, float y);
	void translateVideoView(float x, float y);
}
