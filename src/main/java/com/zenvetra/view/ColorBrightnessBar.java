/*
 * Draws a strip of 200 equal slices in the current color's hue and maps the marker position back
 * to saturation and value for ColorPickerActivity_. onDraw sets unitW from the width, and
 * setSelectX uses it to turn x into a slice index. Before the first draw, setSelectX therefore
 * only moves the marker. setSelectXNotSetColor never calls back to the activity.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenvetra.ColorPickerActivity_;
import com.zenvetra.R;

public class ColorBrightnessBar extends View
{
	private ColorPickerActivity_ act;
	private float selectX = -1;
	private Bitmap selectBmp;
	private Paint paint;
	private Paint selectPaint;
	private int color;
	private float unitW = -1;
	
	public ColorBrightnessBar(Context context) 
	{
		super(context);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.init();
	}
	
	public ColorBrightnessBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.init();
	}
	
	public ColorBrightnessBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.init();
	}
	
	private void init()
	{
		this.selectBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.bar_select);
		this.selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	protected void onDraw(Canvas c)
	{
		super.onDraw(c);
		
		int w = this.getWidth();
		int h = this.getHeight();
		this.unitW = w/200f;
		RectF rect = new RectF();
		float move = 0;
		float hsv[] = new float[3];
		Color.colorToHSV(this.color, hsv);
		
		// A negative selectX, including the starting -1, centers the marker, and values past the
		// width are pinned to the right edge.
		if(this.selectX < 0)
			this.selectX = w/2;
		else if(this.selectX > w)
			this.selectX = w;
		
		int r = Color.red(this.color);
		int g = Color.green(this.color);
		int b = Color.blue(this.color);
		
		// Every strip starts at zero saturation and full value, that is, white.
		hsv[1] = 0;
		hsv[2] = 1;
		// Gray colors get a plain value gradient; others get saturation then value
		if(r == g && g == b && b == r)
		{
			// Value drops 0.005 per slice, from 1 down to near 0 over 200 slices. In the other
			// branch, saturation rises 0.01 per slice over the first 100 slices, then value falls
			// 0.01 per slice over the next 100.
			for(int i = 0; i < 200; i++)
			{
				this.paint.setStyle(Paint.Style.FILL);
				this.paint.setColor(Color.HSVToColor(hsv));
				rect.set(move, 0, (move + this.unitW), h);
				c.drawRect(rect, this.paint);
				hsv[2] -= 0.005f;
				move+=this.unitW;
			}
		}
		else
		{
			for(int i = 0; i < 100; i++)
			{
				this.paint.setStyle(Paint.Style.FILL);
				this.paint.setColor(Color.HSVToColor(hsv));
				rect.set(move, 0, move+this.unitW, h);
				c.drawRect(rect, this.paint);
				hsv[1] += 0.01f;
				move+=this.unitW;
			}
			for(int i = 0; i < 100; i++)
			{
				this.paint.setStyle(Paint.Style.FILL);
				this.paint.setColor(Color.HSVToColor(hsv));
				rect.set(move, 0, move+this.unitW, h);
				c.drawRect(rect, this.paint);
				hsv[2] -= 0.01f;
				move+=this.unitW;
			}
		}
		
		// The marker bitmap is stretched to 14 pixels wide, centered on selectX, over the full
		// height.
		rect.set(this.selectX-7, 0, this.selectX+7, h);
		c.drawBitmap(this.selectBmp, null, rect, this.selectPaint);
	}
	
	public void setColor(int color)
	{
		this.color = color;
		this.invalidate();
	}
	
	public void setSelectX(float x)
	{
		// A negative or NaN x becomes 0.
		this.selectX = !(x >= 0) ? 0 : x;
		
		if(this.unitW > 0)
		{
			// Example for a 400-pixel bar (unitW 2) with a non-gray color: x 150 gives slice 75,
			// so saturation 0.75 and value 1. x 300 gives slice 150, reduced to 50, so saturation
			// 1 and value 0.5. For gray, slice 50 gives value 0.75. A slice below 1 counts as 1,
			// and a slice of 200 or more becomes 99.
			int pos = (int) (this.selectX/this.unitW);
			float hsv[] = new float[3];
			Color.colorToHSV(this.color, hsv);
			
			int r = Color.red(this.color);
			int g = Color.green(this.color);
			int b = Color.blue(this.color);
			
			if(r == g && g == b && b == r)
			{
				hsv[1] = 0;
				hsv[2] = (200 - Math.min(pos, 200))*0.005f;
			}
			else
			{
				if(pos < 100)
				{
					if(pos < 1)
						pos = 1;
					hsv[1] = pos*0.01f;
					hsv[2] = 1;
				}
				else
				{
					if(pos < 200)
					{
						pos = pos - 100; 
					}
					else
					{
						pos = 99;
					}
					hsv[1] = 1;
					hsv[2] = 1 - (pos)*0.01f;
				}
			}
			
			act.setSV(hsv[1], hsv[2]);
			act.setColor(Color.HSVToColor(hsv));
		}
		this.invalidate();
	}

	public void setSelectXNotSetColor(float pos)
	{
		this.selectX = pos;
		this.invalidate();
	}
	
	public float getSelectX()
	{
		return this.selectX;
	}
	
	public void setAct(Activity act)
	{
		this.act = (ColorPickerActivity_)act;
	}
}
