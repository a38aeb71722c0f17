/*
 * A PointF subtype built from an x,y pair.
 */
package com.zenvetra.view.drawtype;

import android.graphics.PointF;

public class ArrowHead extends PointF {
	public ArrowHead(float dx, float dy) {
		super(dx, dy);
	}
}
