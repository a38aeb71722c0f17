package com.daldenix.view.segmentedcontrol;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as one segmented bar: its buttons side by side, the outer corners rounded,
 * the checked one filled with the tint color.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Checked: tint fill with checkedTextColor; unchecked: white fill with unCheckedTextColor; the
	 * border in the tint color.
	 */
	public void setTintColor(int tintColor, int checkedTextColor, int unCheckedTextColor) {
		setTintColor(tintColor, checkedTextColor, Color.WHITE, tintColor, unCheckedTextColor);
	}

	/**
	 * Styles the buttons now in the group (call it after adding them).
	 */
	public void setTintColor(int tintColor, int checkedTextColor, int unCheckedTintColor, int borderColor, int unCheckedTextColor) {
		float density = getResources().getDisplayMetrics().density;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton button = (RadioButton) getChildAt(i);
			float left = i == 0 ? 5 * density : 0;
			float right = i == count - 1 ? 5 * density : 0;
			float[] radii = {left, left, right, right, right, right, left, left};
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] {android.R.attr.state_checked}, segment(radii, tintColor, borderColor, density));
			background.addState(new int[0], segment(radii, unCheckedTintColor, borderColor, density));
			button.setBackground(background);
			button.setButtonDrawable(null);
			button.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_checked}, {}},
					new int[] {checkedTextColor, unCheckedTextColor}));
		}
	}

	private static GradientDrawable segment(float[] radii, int fillColor, int borderColor, float density) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadii(radii);
		drawable.setColor(fillColor);
		drawable.setStroke(Math.max(1, (int) density), borderColor);
		return drawable;
	}
}
