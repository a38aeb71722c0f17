/*
 * Creates an image button for the media controller that shows the given drawable resource and
 * calls the given listener when tapped. One constructor call sets up the whole button.
 */
package com.zenvetra.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.TableRow;

import com.zenvetra.R;

public class MediaControllerButton extends CusImageButton {

	public MediaControllerButton(Context context, int resId,
			View.OnClickListener listener) {
		super(context);

		// get layout params
		Resources res = getResources();
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				res.getDimensionPixelSize(R.dimen.mode_btn_width),
				res.getDimensionPixelSize(R.dimen.media_btn_size));
		params.gravity = Gravity.CENTER;
		params.leftMargin = res
				.getDimensionPixelSize(R.dimen.controller_btn_spacing);
		params.rightMargin = res
				.getDimensionPixelSize(R.dimen.controller_btn_spacing);
		// set image and listener
		setImageResource(resId);
		setOnClickListener(listener);
	}
}
