/*
 * Keeps the layout at a set width-to-height ratio. setAspectRatio stores the ratio and asks for a
 * new layout, and onMeasure then shrinks one side of the offered size to fit that ratio before the
 * FrameLayout measures its children.
 */
package com.quarotia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that shrinks itself to the camera preview's aspect ratio.
 */
public class AspectFrameLayout extends FrameLayout {

	/**
	 * A value of 0 or less means no ratio, so the offered size is used as it is.
	 */
	private double targetAspect = -1.0;

	public AspectFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(double aspectRatio) {
		if (aspectRatio != targetAspect) {
			targetAspect = aspectRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (targetAspect > 0 && width > 0 && height > 0) {
			// For example, 1000x500 offered with a ratio of 16/9: 1000 > 888.9, so the width
			// becomes 888 and the height stays 500.
			if (width > height * targetAspect) {
				width = (int) (height * targetAspect);
			} else {
				height = (int) (width / targetAspect);
			}
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
