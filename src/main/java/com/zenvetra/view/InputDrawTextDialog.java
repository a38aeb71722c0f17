/*
 * Collects a text label for a drawing. On OK it places a drawing at the stored x and y on the
 * DrawingView and gives it the typed text and the size set at construction. Empty input adds
 * nothing, and the dialog closes either way; the dialog serves as its own OkListener.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.widget.EditText;

import com.zenvetra.view.drawtype.DrawingView;
import com.zenvetra.view.drawtype.TextDrawing;

public class InputDrawTextDialog extends InputTextDialog  implements InputTextDialog.OkListener{

	private DrawingView drawingView;
	private float x, y;
	private int textSize;

	public InputDrawTextDialog(Activity context, DrawingView dw, float x,
			float y, int textSize) {
		super(context, "");
		drawingView = dw;
		this.x = x;
		this.y = y;
		this.textSize = textSize;
		listener = this;
	}

	@Override
	public void onClick(CusDialog dialog, EditText edtxt) {
		String text = edtxt.getText().toString();
		if (!text.isEmpty()){
			// The casts below expect setCurrDrawing to have made a TextDrawing the current
			// drawing; any other type would throw ClassCastException.
			drawingView.setCurrDrawing(x, y);
			((TextDrawing)drawingView.getCurrDrawing()).setText(text);
			((TextDrawing)drawingView.getCurrDrawing()).setTextSize(textSize);
		}
		dismiss();
	}

}
