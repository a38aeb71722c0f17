package com.daldenix.view.popoverview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldenix.R;

/**
 * A layout shown in a box over a ViewGroup, with an arrow pointing at a rect of it. It covers the
 * whole ViewGroup (in its background color); a tap outside the box dismisses it.
 */
public class PopoverView extends FrameLayout {

	public interface PopoverViewDelegate {
		void popoverViewWillShow(PopoverView view);
		void popoverViewDidShow(PopoverView view);
		void popoverViewWillDismiss(PopoverView view);
		void popoverViewDidDismiss(PopoverView view);
	}

	/**
	 * Arrow direction up: the box sits below the rect. Any other direction puts it above.
	 */
	private static final int ARROW_UP = 1;
	private static final long FADE_DURATION = 200;

	private final RelativeLayout popoverView;
	private final ImageView arrowView;
	private Point contentSize;
	private PopoverViewDelegate delegate;
	private boolean dismissed;

	public PopoverView(Context context, int layoutId) {
		super(context);
		popoverView = new RelativeLayout(context);
		popoverView.setBackgroundResource(R.drawable.popover_background);
		// Taps inside the box must not reach the dismissing listener below.
		popoverView.setClickable(true);
		View content = LayoutInflater.from(context).inflate(layoutId, popoverView, false);
		popoverView.addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		arrowView = new ImageView(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopover(true);
			}
		});
	}

	public void setContentSizeForViewInPopover(Point size) {
		contentSize = size;
	}

	public void setDelegate(PopoverViewDelegate delegate) {
		this.delegate = delegate;
	}

	public void setPopoverBackgroundColor(int color) {
		setBackgroundColor(color);
	}

	/**
	 * The box holding the layout, which is its child 0.
	 */
	public RelativeLayout getPopoverView() {
		return popoverView;
	}

	/**
	 * The view's frame in screen coordinates.
	 */
	public static Rect getFrameForView(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
	}

	/**
	 * Shows the box next to rect (screen coordinates), horizontally centred on it as far as the
	 * group's width allows.
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirection, boolean animated) {
		int[] origin = new int[2];
		group.getLocationOnScreen(origin);
		Rect r = new Rect(rect);
		r.offset(-origin[0], -origin[1]);

		boolean below = arrowDirection == ARROW_UP;
		arrowView.setImageResource(below ? R.drawable.popover_arrow_up : R.drawable.popover_arrow_down);
		int arrowWidth = arrowView.getDrawable().getIntrinsicWidth();
		int arrowHeight = arrowView.getDrawable().getIntrinsicHeight();
		int left = Math.max(0, Math.min(r.centerX() - contentSize.x / 2, group.getWidth() - contentSize.x));
		int top = below ? r.bottom + arrowHeight : r.top - arrowHeight - contentSize.y;
		addView(popoverView, frame(contentSize.x, contentSize.y, left, top));
		addView(arrowView, frame(arrowWidth, arrowHeight, r.centerX() - arrowWidth / 2, below ? r.bottom : r.top - arrowHeight));

		if (delegate != null) {
			delegate.popoverViewWillShow(this);
		}
		group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Runnable didShow = new Runnable() {
			@Override
			public void run() {
				if (delegate != null) {
					delegate.popoverViewDidShow(PopoverView.this);
				}
			}
		};
		if (animated) {
			setAlpha(0);
			animate().alpha(1).setDuration(FADE_DURATION).withEndAction(didShow);
		} else {
			didShow.run();
		}
	}

	public void dismissPopover(boolean animated) {
		// A second call (e.g. a tap while fading out) finds it already going.
		if (dismissed) {
			return;
		}
		dismissed = true;
		if (delegate != null) {
			delegate.popoverViewWillDismiss(this);
		}
		Runnable remove = new Runnable() {
			@Override
			public void run() {
				((ViewGroup) getParent()).removeView(PopoverView.this);
				if (delegate != null) {
					delegate.popoverViewDidDismiss(PopoverView.this);
				}
			}
		};
		if (animated) {
			animate().alpha(0).setDuration(FADE_DURATION).withEndAction(remove);
		} else {
			remove.run();
		}
	}

	private static LayoutParams frame(int width, int height, int left, int top) {
		LayoutParams lp = new LayoutParams(width, height);
		lp.leftMargin = left;
		lp.topMargin = top;
		return lp;
	}
}
