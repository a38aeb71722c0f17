package com.daldenix.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class SlowMotionTouch implements View.OnTouchListener
{
	public static final long DELAY_CALL = 300;

	private Handler handler = new Handler();

	private View.OnClickListener clickListener;
	private View downView;

	// Repeats the click every DELAY_CALL ms while the view is held down
	private Runnable handlerRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			handler.postDelayed(this, DELAY_CALL);

			clickListener.onClick(downView);
		}
	};

	public SlowMotionTouch(View.OnClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		downView = view;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				handler.removeCallbacks(handlerRunnable);
				handler.postDelayed(handlerRunnable, DELAY_CALL);
				clickListener.onClick(downView);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(handlerRunnable);
				downView = null;
				break;
		}
		/**
		 * Return false so that its click listener can be invoked, as well.
		 */
		return false;
	}
}
