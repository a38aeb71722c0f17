package com.daldenix.view.segmentedcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A RadioButton showing an image in its middle: the image as it is while unchecked, and in the
 * checked text color while checked.
 */
public class ImageRadioButton extends RadioButton {

	private Drawable unselectedImage;

	public ImageRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUnselectedImage(int drawableId) {
		unselectedImage = getContext().getDrawable(drawableId).mutate();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (unselectedImage == null) {
			return;
		}
		// The image fills the middle two thirds of the shorter side.
		int size = Math.min(getWidth(), getHeight()) * 2 / 3;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		unselectedImage.setBounds(left, top, left + size, top + size);
		unselectedImage.setColorFilter(isChecked() ? new PorterDuffColorFilter(getCurrentTextColor(), PorterDuff.Mode.SRC_IN) : null);
		unselectedImage.draw(canvas);
	}
}
