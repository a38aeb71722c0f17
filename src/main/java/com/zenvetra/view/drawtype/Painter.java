/*
 * Makes a Paint that declares Serializable; all three constructors forward directly to the
 * matching Paint constructor.
 */
package com.zenvetra.view.drawtype;

import android.graphics.Paint;

import java.io.Serializable;

public class Painter extends Paint implements Serializable{

    private static final long serialVersionUID = 123456789L;

	public Painter() {
		super();
	}

	public Painter(int flags) {
		super(flags);
	}

	public Painter(Paint paint) {
		super(paint);
	}

}
