package com.zenvetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.daldenix.utils.MLog;
import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.R;

/**
 * Strip of 20 thumbnails with a retrim rectangle and a time cursor. x positions map to
 * milliseconds through thumbW (pixels per thumbnail) and period (ms per thumbnail).
 */
public class RetrimThumbnailView extends View {
	
	public static final int CURSOR_SIZE = 20;
	/**
	 * Half of CURSOR_SIZE; updateSeekbarCursor centres the cursor on x with it.
	 */
	public static final int CURSOR_HALF_SIZE = 10;
	public static final int TOUCHABLE_SIZE_DRAG = 30;
	public static final int MARGIN = 15;
	
	private Bitmap[] thumbs;
	private Paint thumbPaint;
	private Paint retrimPaint;
	private Paint cursorPaint;
	public RectF retrimRect;
	/**
	 * Cursor indicates the current time in the video.
	 */
	public RectF cursorRect;
	public boolean leftSideDragged;
	public boolean rightSideDragged;
	public boolean cursorDragged;
	public float thumbW;
	//unit is milliseconds
	public long period;
	public long start;
	public long end;
	
	
	public RetrimThumbnailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public RetrimThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public RetrimThumbnailView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbPaint.setStyle(Paint.Style.STROKE);
		thumbPaint.setColor(context.getResources().getColor(R.color.red));
		thumbPaint.setStrokeWidth(5f);
		
		retrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		retrimPaint.setStyle(Paint.Style.STROKE);
		retrimPaint.setColor(context.getResources().getColor(R.color.yellow));
		retrimPaint.setStrokeWidth(3f);
		
		cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cursorPaint.setStyle(Paint.Style.FILL);
		cursorPaint.setColor(Color.BLUE);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Usable width excludes MARGIN; e.g. width 415 gives w 400 and thumbW 20.
		float w = getWidth() - MARGIN;
		float h = getHeight();
		//20 thumbs
		thumbW = (w / 20);
		
		RectF thumbRect = new RectF(MARGIN, 0f, MARGIN + thumbW, h);
		
		//initialize
		if(retrimRect==null) {
			retrimRect = new RectF(MARGIN, 0f, w, h);
			cursorRect = new RectF(0f, 0f, CURSOR_SIZE, h);
		}
		
		if(thumbs!=null) {
			for(int i=0;i<20;i++) {
				// A missing frame leaves its slot empty; the rest of the strip, the retrim and
				// cursor rects are still drawn.
				if(thumbs[i]!=null)
					canvas.drawBitmap(thumbs[i], null, thumbRect, thumbPaint);
				thumbRect.left += thumbW;
				thumbRect.right += thumbW;
			}
		}
		
		//re-trim rect
		canvas.drawRect(retrimRect, retrimPaint);
		
		//cursor rect
		canvas.drawRect(cursorRect, cursorPaint);
	}
	
	/**
	 * Prepare the video thumbnails
	 * @param textureView
	 */
	public void prepare(VideoTextureView textureView) {
		thumbs = new Bitmap[20];
		// Duration split into 20 equal parts; e.g. 60000 ms gives a period of 3000 ms.
		period = textureView.getDuration() / 20;
		long curr = 0;
		for(int i=0; i<20; i++) {
			MLog.a("start getting frame");
			// curr is in ms; multiplying by 1000 passes it as microseconds.
			Bitmap currFrame = textureView.getFrameAtTime(curr * 1000);
			MLog.a("finish getting frame");
			if(currFrame != null)
				thumbs[i] = Bitmap.createScaledBitmap(currFrame, currFrame.getWidth() / 20, currFrame.getHeight() / 20, false);
			else
				thumbs[i] = null;
			curr += period; //unit is millisecond
		}
		
		// Grabbing frames moves the playback position, so it is returned to the start.
		textureView.seekTo(0);
	}
	
	/**
	 * prepare start and end before playing the video.
	 */
	public void prepareToPlay() {
		// Both ends snap down to a thumbnail boundary through fromXtoDuration.
		start = fromXtoDuration(retrimRect.left);
		end = fromXtoDuration(retrimRect.right);
	}

	/**
	 * Update the seek bar rect regarding the current time.
	 * @param textureView
	 */
	public void updateSeekbarCursor(VideoTextureView textureView) {
		float x = fromDurationToX(textureView.getCurrentPosition());
		MLog.a("x: " + x);
		
		cursorRect.left = x - CURSOR_HALF_SIZE;
		cursorRect.right = x + CURSOR_HALF_SIZE;
	}

	/**
	 * convert an x coord to a duration in ms using the thumbnail width
	 */
	public long fromXtoDuration(float x) {
		//20 sections
		return (int)(x/thumbW) * period;
	}
	
	/**
	 * The inverse of fromXtoDuration, but without snapping; with period 3000 and thumbW 20, 4500
	 * ms gives x 30. A period of 0 (duration under 20 ms) makes this divide by zero.
	 */
	public float fromDurationToX(long duration) {
		MLog.a("duration: " + duration + " - period: " + period + " - thumbW: " + thumbW);
		return (((float)duration) / period) * thumbW;
	}
	
	/**
	 * 
	 * @return text represents the start of re-trim video in ms
	 */
	public String getStartString() {
		// The left edge is floored to a whole segment; left 45 with thumbW 20 gives segment 2, so
		// 2 * period.
		int start = (int)(period * ((int)(retrimRect.left/thumbW)));
		MLog.a("start: " + start);
		return "" + start;
	}
	
	/**
	 * get the duration of segment after retrim. unit: ms
	 */
	public String getDurationString() {
		// Both ends are snapped, so the result is always a whole number of periods.
		int end = (int)(period * ((int)(retrimRect.right/thumbW)));
		int start = (int)(period * ((int)(retrimRect.left/thumbW)));
		int duration = end - start;
		MLog.a("duration: " + duration);
		return "" + duration;
	}


	public Bitmap[] getThumbs() {
		return thumbs;
	}

	public void setThumbs(Bitmap[] thumbs) {
		this.thumbs = thumbs;
	}
	
	
}
