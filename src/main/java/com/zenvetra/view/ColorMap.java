/*
 * Shows a color map image stretched over the view, reports the pixel under each touch to
 * ColorPickerActivity_, and draws a 40-pixel crosshair at the touch point. switchColor moves the
 * crosshair without reading a pixel, and the getters return the last crosshair position set by
 * either path.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenvetra.ColorPickerActivity_;
import com.zenvetra.R;

public class ColorMap extends ImageView
{
	private Bitmap crossHair;
	private Paint paint;
	private Rect rect;
	private ColorPickerActivity_ act;
	private int x,y;
	
	public ColorMap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public ColorMap(Context context) 
	{
		super(context);
		init(context);
	}
	
	public ColorMap(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context ctx)
	{
		this.crossHair = BitmapFactory.decodeResource(this.getResources(), R.drawable.crosshair);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.rect = new Rect();
		this.setImageResource(R.drawable.colormap);
		this.setScaleType(ImageView.ScaleType.FIT_XY);
		final ColorMap map = this;
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				x = (int) arg1.getX();
				y = (int) arg1.getY();
				Bitmap bmp = ((BitmapDrawable)((ImageView)map).getDrawable()).getBitmap();

				// Map the touch point from view coordinates to bitmap pixels
				double ratioX = 1.0 * bmp.getWidth() / getWidth();
				double ratioY = 1.0 * bmp.getHeight() / getHeight();
				
				int newX = (int) (x * ratioX);
				int newY = (int) (y * ratioY);
				// Any exception from getPixel, such as one from a touch dragged outside the
				// bitmap, or from the activity call is dropped, and the crosshair still moves.
				try {
					act.setColorWithSV(bmp.getPixel(newX, newY));
				} catch (Exception e) {}
				
				rect.set(x-20, y-20, x+20, y+20);
				invalidate();
				return true;
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Until a touch or switchColor sets it, rect is the empty Rect from init, so the crosshair
		// is drawn into a zero-size area.
		canvas.drawBitmap(this.crossHair, null, this.rect, this.paint);
	}
	
	public void setActivity(Activity act)
	{
		this.act = (ColorPickerActivity_) act;
	}
	
	public void switchColor(int x, int y)
	{
		this.x = x;
		this.y = y;
		this.rect.set(x-20, y-20, x+20, y+20);
		this.invalidate();
	}
	
	public int getCrossHairX()
	{
		return this.x;
	}
	
	public int getCrossHairY()
	{
		return this.y;
	}
}
