/*
 * Draws a red outlined capture rectangle with a 40×40 move handle at its center and lets the user
 * change it by touch. One finger pressed inside the handle drags the rectangle, and two fingers
 * pinch it larger or smaller. getCurrentRect returns the same RectF object that these gestures
 * mutate.
 */
package com.zenvetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daldenix.utils.Command;
import com.zenvetra.R;

public class CaptureImageRect extends View
{
	public Command extraAction;
	private Paint paint;
	private RectF rect;
	private Bitmap moveImage;
	private int viewWidth;
	private int viewHeight;
	
	public CaptureImageRect(Context context, AttributeSet attrs, int defStyle) { 
	    super(context, attrs, defStyle); 
	    init(context);
	} 
	
	public CaptureImageRect(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context);
	}

	public CaptureImageRect(Context context) {
	    super(context);
	    init(context);
	}
	
	private void init(Context context)
	{
		this.moveImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.move);
		this.moveImage = Bitmap.createScaledBitmap(this.moveImage, 40, 40, false);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setColor( context.getResources().getColor(R.color.red));
		this.paint.setAlpha(255);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(6);
		
		this.setOnTouchListener(new RectListener());
	}
	
	public RectF getCurrentRect()
	{
		return this.rect;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The rectangle is replaced by one filling the view, so any size change discards the
		// user's moves and pinches. rect is null before the first layout, and onDraw skips drawing
		// until then.
		this.rect = new RectF(0,0,w,h);
		this.viewWidth = w;
		this.viewHeight = h;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(this.rect != null)
		{
			canvas.drawRect(this.rect, this.paint);
			RectF moveRect = this.moveRect(this.rect);
			canvas.drawBitmap(this.moveImage, moveRect.left, moveRect.top, null);
		}
		super.onDraw(canvas);
	}
	
	// Area of the move handle, centered in the capture rectangle
	private RectF moveRect(RectF bigRect)
	{
		RectF myRect = new RectF();
		if(bigRect != null)
		{
			// Example: for rect (0,0,400,300) and the 40-pixel handle, left = (400-40)/2 = 180 and
			// top = (300-40)/2 = 130, giving a handle at (180,130,220,170).
			myRect.left = this.rect.left + (this.rect.right - this.rect.left - this.moveImage.getWidth())/2f;
			myRect.top = this.rect.top + (this.rect.bottom - this.rect.top - this.moveImage.getHeight())/2f;
			myRect.right = myRect.left + this.moveImage.getWidth();
			myRect.bottom = myRect.top + this.moveImage.getHeight();
		}
		return myRect;
	}
	
	private class RectListener implements OnTouchListener
	{
		private boolean startMoving;
		private float originDist;
		private float leftPadding;
		private float rightPadding;
		private float topPadding;
		private float bottomPadding;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float px = event.getX();
			float py = event.getY();
			
			// ACTION_UP clears the pinch baseline whatever the pointer count, so the next pinch
			// starts fresh.
			if(event.getAction() == MotionEvent.ACTION_UP)
				this.originDist = 0;
			
			if(event.getPointerCount() == 1)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					RectF moveRect = moveRect(rect);
					startMoving = false;
					// A drag starts only when the press lands strictly inside the handle. The
					// paddings store the finger's distance to each edge, so moving keeps the size.
					// Example: pressing at (200,150) on (0,0,400,300) and moving to (250,150)
					// gives (50,0,450,300).
					if(px > moveRect.left 
							&& px < moveRect.right 
							&& py > moveRect.top 
							&& py < moveRect.bottom)
					{
						this.leftPadding = px - rect.left;
						this.topPadding = py - rect.top;
						this.rightPadding = rect.right - px;
						this.bottomPadding = rect.bottom - py;
						startMoving = true;
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if(startMoving)
					{
						rect.left = px - this.leftPadding;
						rect.top = py - this.topPadding;
						rect.right = px + this.rightPadding;
						rect.bottom = py + this.bottomPadding;
					}
				}
				
				invalidate();
			}
			else if(event.getPointerCount() == 2)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					this.originDist = distance(event);
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// Without a baseline, the first two-finger move only records the distance, so
					// the ratio below never divides by zero.
					if(this.originDist <= 0)
					{
						this.originDist = distance(event);
						invalidate();
						return true;
					}
					// Pinch: scale the rectangle around its center, clamped between 1/6 of the view and the full view
					float newDist = distance(event);
					double scale = 1.0 * newDist / this.originDist;
					
					float width = rect.right - rect.left;
					float height = rect.bottom - rect.top;
					float leftX = rect.left;
					float topY = rect.top;
					
					float maxWidth = viewWidth;
					float maxHeight = viewHeight;
					float minWidth = maxWidth / 6.0f;
					float minHeight = maxHeight / 6.0f;
					
					float newWidth = (float) (width * scale);
					float newHeight = (float) (height * scale);
					
					// The negated comparisons also send a NaN size to the bound. Example: width
					// 200 with the fingers spreading from 100 to 150 gives scale 1.5 and newWidth
					// 300. In a 600-wide view the bounds are 100 and 600, so 300 stands, widthDiff
					// is 100, and left moves 50 so the center stays put.
					if(!(newWidth < maxWidth))
						newWidth = maxWidth;
					if(!(newHeight < maxHeight))
						newHeight = maxHeight;
					if(!(newWidth > minWidth))
						newWidth = minWidth;
					if(!(newHeight > minHeight))
						newHeight = minHeight;
					
					float widthDiff = newWidth - width;
					float heightDiff = newHeight - height;
					float newLeft = leftX - widthDiff/2;
					float newTop = topY - heightDiff/2;
					
					rect.left = newLeft;
					rect.top = newTop;
					rect.right = newLeft + newWidth;
					rect.bottom = newTop + newHeight;
					// Each move scales relative to the previous move, so the factors compound over
					// one gesture.
					this.originDist = newDist;
				}
				else if(event.getActionMasked() == MotionEvent.ACTION_UP
						|| event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
				{
					this.originDist = 0;
				}
				invalidate();
			}
			
			return true;
		}
		
		/**
		 * Returns the straight-line distance between pointer 0 and pointer 1.
		 */
		private float distance(MotionEvent ev) {
		    float x = ev.getX(0) - ev.getX(1);
		    float y = ev.getY(0) - ev.getY(1);
		    return (float)Math.sqrt(x * x + y * y);
		}
	}
}
