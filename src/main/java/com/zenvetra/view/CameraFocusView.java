/*
 * Shows a focus target bitmap, scaled into the rectangle passed to setRect, and hides it one
 * second later. Each setRect cancels the pending hide before posting a new one, so repeated calls
 * keep the target visible until 1000 ms after the last call.
 */
package com.zenvetra.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.daldenix.utils.MLog;
import com.zenvetra.R;

public class CameraFocusView extends View
{
	private boolean draw;
	private Bitmap square;
	private Paint paint;
	private Rect rect;
	/**
	 * Built without an explicit Looper, it posts to the looper of the thread that constructs the
	 * view, and hideCallback runs there.
	 */
	private Handler handler = new Handler();
	
	private Runnable hideCallback = new Runnable() {
         public void run() {
        	MLog.a("hide draw");
           draw = false;
           invalidate();
         }
	};
	
	public CameraFocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CameraFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CameraFocusView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context ctx)
	{
		Resources res = ctx.getResources();
		this.square = BitmapFactory.decodeResource(res,R.drawable.focustarget);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.rect = new Rect();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(this.draw)
			canvas.drawBitmap(this.square, null, this.rect, this.paint);
	}
	
	public void setRect(Rect r)
	{
		handler.removeCallbacks(hideCallback);
		this.rect = r;
		this.draw = true;
		this.invalidate();
		handler.postDelayed(hideCallback, 1000);
	}
}
