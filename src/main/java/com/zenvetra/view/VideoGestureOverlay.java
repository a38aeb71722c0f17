/*
 * Layers touch controls over a video: a one-finger horizontal drag seeks through a SeekBar,
 * dragging a small move icon translates the video, a two-finger pinch zooms it within bounds, and
 * a double tap runs a command. setDoubleTapAction must be called before touch handling starts. It
 * computes the zoom bounds and the starting video rectangle, and it installs the touch listener
 * that matches the host activity's type. That listener handles icon drags and pinches and feeds
 * the double-tap detector. VideoSliderGesture handles seeking, but only while no icon drag is
 * active and drawingView is null. The listeners share rect, videoRect, startMoving and originDist.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.daldenix.utils.Command;
import com.zenvetra.DoubleTapableActivity;
import com.zenvetra.R;
import com.zenvetra.dualview.GestureSeeking;
import com.zenvetra.dualview.OverlayVideoActivity;
import com.zenvetra.singleview.SingleVideoActivity;
import com.zenvetra.view.drawtype.DrawingView;

public class VideoGestureOverlay extends GestureOverlayView {

	 // constants
    private static final int MOVE_ICON_SIZE = 60;
   // event handler
    private GestureSeeking seekingActivity;
    private SeekBar seekBar;
    /**
     * Also acts as the host activity: its runtime type decides whether the icon is drawn and which
     * touch listener is installed.
     */
    private Command doubleTapAction;
    // variables
    public DrawingView drawingView;
    private Command pauseAction;
    private GesturePoint lastPanningPoint;
    private Paint paint;
    private GestureDetector doubleTapDetector;
    private Bitmap moveIcon;
   
    /**
     * Move icon bounds in view coordinates; left and right both 0 means the icon has not yet been
     * placed by onDraw.
     */
    private RectF rect;
    /**
     * Set on ACTION_DOWN only when the touch lands inside rect; while true, seeking is suppressed.
     */
    public boolean startMoving;
    /**
     * Top-left of the icon at its first placement; video translation is measured from this point.
     */
    private float originX, originY;
    /**
     * Finger spacing at the previous pinch step; a value of 1 or less makes the next two-finger
     * move only record a new baseline.
     */
    private float originDist;
    public RectF videoRect;
    public boolean canDoubleTap;
    private boolean hiddenMoveIcon;
    /**
     * Zoom limits in pixels for the video width and height, set in setDoubleTapAction.
     */
    private int maxZoomW, maxZoomH, minZoomW, minZoomH;
    private VideoSliderGesture sliderGesture;
    /**
     * Last size given to show(int, int), reused by show().
     */
    private int width, height;
    
    public VideoGestureOverlay(Context context) {
        super(context);
        init();
    }
    public VideoGestureOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public VideoGestureOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Hides the gesture trail so seeking drags leave no stroke on screen, and registers the slider
     * listener for the overlay's own gesture events.
     */
    private void init() {
    	paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	moveIcon = BitmapFactory.decodeResource(getResources(),
    			R.drawable.move);

    	rect = new RectF(0, 0, 0, 0);
    	sliderGesture = new VideoSliderGesture();
    	doubleTapDetector = new GestureDetector(getContext(), new GestureDetectorListener());
    	doubleTapDetector.setOnDoubleTapListener(new DoubleTapGestureDetector());
    	setGestureVisible(false);
    	addOnGestureListener(sliderGesture);
    	setBackground(null);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if(doubleTapAction instanceof DoubleTapableActivity)
    	{
	    	// The icon is placed lazily on the first draw, when the view size is known. For
	    	// example, in a 720x1280 view it lands at (330, 610).
	    	if (rect.left == 0 && rect.right == 0) {
	    		originX = getWidth() / 2 - MOVE_ICON_SIZE / 2;
	    		originY = getHeight() / 2 - MOVE_ICON_SIZE / 2;
				rect.set(originX, originY, originX + MOVE_ICON_SIZE,
	    					originY + MOVE_ICON_SIZE);
	    	}
	    	if (!hiddenMoveIcon)
	    		canvas.drawBitmap(moveIcon, null, rect, paint);	     
    	}
    }
    
    /**
     * Returns the icon to the origin recorded on the first draw; before that draw the origin is
     * still (0, 0).
     */
    public void resetMoveIcon(){
    	rect.set(originX, originY, originX + MOVE_ICON_SIZE,
					originY + MOVE_ICON_SIZE);
    	this.invalidate();    	
    }
    
    /**
     * These sizing methods change the existing layout params, so the view must already have them,
     * as it does once added to a layout.
     */
    public void showFillParent(){
    	this.getLayoutParams().width = LayoutParams.FILL_PARENT;
		this.getLayoutParams().height = LayoutParams.FILL_PARENT;
		this.requestLayout();
    }
    
    public void show(){
    	// Uses the size from the last show(int, int); if that was never called, both are 0 and the
    	// view collapses just as in hide().
    	this.getLayoutParams().width = width;
		this.getLayoutParams().height = height;
		this.requestLayout();
    }
    
    public void show(int width, int height){
    	this.width =  width;
    	this.height = height;
    	this.getLayoutParams().width = width;
		this.getLayoutParams().height = height;
		this.requestLayout();
    }
    
    public void setPauseAction(Command pauseAction){
    	this.pauseAction = pauseAction;
    }
    
    /**
     * A 0x0 size makes the view take no space while it stays in the hierarchy.
     */
    public void hide(){
    	this.getLayoutParams().width = 0;
		this.getLayoutParams().height = 0;
		this.requestLayout();
    }
    
    public SeekBar getSeekBar() {
		return seekBar;
	}
    
    public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}
    
    public RectF getZoomRect(){
    	return videoRect;
    }
    
    public int getMaxZoomW(){
    	return maxZoomW;
    }
    
    public int getMaxZoomH(){
    	return maxZoomH;
    }
    
    public void setSeekingActivity(GestureSeeking seekingActivity){
    	this.seekingActivity = seekingActivity;
    }
  
    public Command getDoubleTapAction(){
    	return doubleTapAction;
    }
    
    /**
     * For a DoubleTapableActivity, the minimum zoom is the video view's layout size. The maximum
     * comes from growing the orientation rect by 5% steps until it covers the screen in both
     * directions, then stepping back once if it now exceeds the screen in both. Each int compound
     * step truncates, so the result is approximate. The maximum is then raised to at least 3 times
     * the minimum.
     */
    public void setDoubleTapAction(Command tapAction){
    	doubleTapAction = tapAction;
    	if(doubleTapAction instanceof DoubleTapableActivity){
			DoubleTapableActivity act = (DoubleTapableActivity) doubleTapAction;
			Rect normalRect = act.getOrientationRect();	
			ViewGroup.LayoutParams layout = act.getVideoView().getLayoutParams();
			// The command is cast to Activity here to read the screen size, so a
			// DoubleTapableActivity action must also be an Activity.
			int scrW = ((Activity) doubleTapAction).getWindowManager().getDefaultDisplay().getWidth();
			int scrH = ((Activity) doubleTapAction).getWindowManager().getDefaultDisplay().getHeight();
			float displayW = normalRect.width();
			float displayH = normalRect.height();
			float viewW = layout.width;
			float viewH = layout.height;
		    minZoomW = (int)viewW;
		    minZoomH = (int)viewH;
		    videoRect = new RectF(normalRect);
		    maxZoomW = (int)viewW;
		    maxZoomH = (int)viewH;
		    // The positive-size guard stops an empty rect from looping forever. Example: a 640x360
		    // rect on a 1280x720 screen needs 15 steps, reaching about 1330x748.
		    while((displayW < scrW || displayH < scrH) && displayW > 0 && displayH > 0){
				displayW *= 1.05;
				displayH *= 1.05;
				maxZoomW *= 1.05;
				maxZoomH *= 1.05;
			}
			if(displayW > scrW && displayH > scrH){
				displayW /= 1.05;
				displayH /= 1.05;	
				maxZoomW /= 1.05;
				maxZoomH /= 1.05;	
			}
			// Example: if the view is 640 wide and growth gives about 1267, the floor of 3 x 640
			// sets maxZoomW to 1920.
			maxZoomW = maxZoomW < 3 * minZoomW ? 3 * minZoomW : maxZoomW;
			maxZoomH = maxZoomH < 3 * minZoomH ? 3 * minZoomH : maxZoomH;
		}
    	// An action of any other type leaves the current touch listener in place.
    	if(doubleTapAction instanceof SingleVideoActivity)
    		setOnTouchListener(new SingleGestureTouchListener());
    	else if(doubleTapAction instanceof OverlayVideoActivity)
    		setOnTouchListener(new OverlayGestureTouchListener());
    }

    public Rect getVideoRect(){
		// Each edge is truncated toward zero when converted to int.
		return new Rect((int)videoRect.left, (int)videoRect.top, (int)videoRect.right, (int)videoRect.bottom);
	}
	/**
	 * Reads pointers 0 and 1, so the event must carry at least two pointers.
	 */
	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
			   	
	public void setHiddenMoveIcon(boolean hidden){
		hiddenMoveIcon = hidden;
		this.invalidate();
	}
	
	/**
	 * Every callback declines the event; the class exists because GestureDetector requires an
	 * OnGestureListener, while double taps arrive through the listener set separately.
	 */
	class GestureDetectorListener implements GestureDetector.OnGestureListener{
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e) {
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }
	
    class DoubleTapGestureDetector implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The command runs only when it is non-null, whether or not canDoubleTap is set;
            // returning true marks the tap as handled.
            if(canDoubleTap || doubleTapAction != null){
                if(doubleTapAction == null)
                    return false;
                doubleTapAction.perform();
                return true;
            }
            return false;
        }
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }
	
	class VideoSliderGesture implements OnGestureListener {
		@Override
		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {		
			if(startMoving || drawingView != null)
				return;
			
			if (event.getPointerCount() != 1)
				return;
			
			// Anchors the drag so onGesture can measure horizontal movement from here. Playback is
			// paused only when both a seeking target and a pause action are set.
			lastPanningPoint = new GesturePoint(event.getX(), event.getY(), 0);
			
			if(seekingActivity != null && pauseAction != null)
				pauseAction.perform();
			
		}
		
		private double distanceBetweenPoints(GesturePoint a, GesturePoint b) {
			double cal = 0;
			if(a == null || b == null)
				return 0;
	        cal = Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
	        return cal;
	    }
		 
		@Override
		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
			if(startMoving  || drawingView != null)
				return;
			
			if (event.getPointerCount() != 1)
				return;
			
		 	GesturePoint nowPoint = new GesturePoint(event.getX(), event.getY(),
					0);
			// A jump of more than 100 px between samples re-anchors without seeking, so a sudden
			// finger change does not cause a large seek.
			double MaxSlideDistance = 100;
			double distance = distanceBetweenPoints(lastPanningPoint, nowPoint);
			if(distance > MaxSlideDistance) {
				lastPanningPoint = nowPoint;
				return;
			}
			
			float movingLength = (nowPoint.x - lastPanningPoint.x);
			float rate = 1;
			// The move is scaled by view width onto the seek bar range. Example: a 50 px move in a
			// 1000 px view with max 60000 adds 3000.
			float percentage = rate * movingLength / VideoGestureOverlay.this.getWidth();
			float additionalDuration = percentage * seekBar.getMax();
			
			int nextTime = (int) (seekBar.getProgress() + additionalDuration);
			
			// wrap around at either end of the seek bar
			if (nextTime > seekBar.getMax())
				nextTime = 0;
			else if (nextTime < 0)
				nextTime = seekBar.getMax();
			
			if(seekingActivity != null)
				seekingActivity.seekTo(nextTime);
			
			// Each step is measured from the previous sample, so seeking follows the finger
			// incrementally.
			lastPanningPoint = nowPoint;
			
		}
		 
		@Override
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
			if(startMoving  || drawingView == null)
				return;			
		}	
		@Override
		public void onGestureCancelled(GestureOverlayView overlay,
				MotionEvent event) {
		}	
	}

	
    class OverlayGestureTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            
            
            // With one finger, ACTION_DOWN decides whether this touch drags the icon. Every
            // one-finger event also goes to the double-tap detector.
            if(event.getPointerCount() == 1){
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
    				startMoving = false;
    				if (x >= rect.left && x <= rect.right && y >= rect.top
    						&& y <= rect.bottom)
    					startMoving = true;
    			}
    			else if(event.getAction() == MotionEvent.ACTION_MOVE && startMoving){
    				// move the icon and translate the video
    				rect.left = x;
    				// The icon's top-left follows the finger, and the video moves by the icon's
    				// offset from its first position.
    				rect.top = y;
    				rect.right = x + MOVE_ICON_SIZE;
    				rect.bottom = y + MOVE_ICON_SIZE;
    				((DoubleTapableActivity)doubleTapAction).translateVideoView(rect.left - originX, rect.top - originY);
    			}
    			
            	doubleTapDetector.onTouchEvent(event);
            }
            else if(event.getPointerCount() == 2){
            	if(event.getAction() == MotionEvent.ACTION_DOWN)
    				originDist = distance(event);
    			else if(event.getAction() == MotionEvent.ACTION_MOVE){
    				// The pinch baseline is taken on the first two-finger move while originDist is
    				// at most 1, which it is after each reset to 0 on lift.
    				if(originDist <= 1){ 
                        originDist = distance(event);                       
                        invalidate();
                        return true;  
                    } 
                    float newDist = distance(event); 
                    double scale = 1.0 * newDist / originDist; 
        			float oldWidth = videoRect.right - videoRect.left;
        			float oldHeight = videoRect.bottom - videoRect.top;
        			float oldX = videoRect.left;
        			float oldY = videoRect.top;
        			float newWidth = (float)(oldWidth * scale); 
              		float newHeight = (float)(oldHeight * scale);
              			
              		// The maximum is clamped before the minimum. Example: width 640 with fingers
              		// going from 200 to 220 px apart gives a 1.1 scale and 704, which stays within
              		// 640 to 1920.
              		if(!(newWidth < maxZoomW)) //max scale
              			newWidth = (float) maxZoomW;
              		if(!(newHeight < maxZoomH))
              			newHeight = (float) maxZoomH;
              		if(!(newWidth > minZoomW)) //min scale
              			newWidth = (float) minZoomW;
              		if(!(newHeight > minZoomH))
              			newHeight = minZoomH;
              			
              			
              		float widthDiff = newWidth - oldWidth;
              		float heightDiff = newHeight - oldHeight;
              		// Shifting the origin by half the size change keeps the rect centred. In the
              		// example above, left moves 32 px to the left.
              		float newX = oldX - widthDiff / 2.0f;
              		float newY = oldY - heightDiff / 2.0f;
        	     			
        	     	videoRect.left = newX;
        	     	videoRect.top = newY;
        	     	videoRect.right = newX + newWidth;
        	     	videoRect.bottom = newY + newHeight;
        	     			
        	     	// Each step scales relative to the previous one, so the zoom builds up step by
        	     	// step.
        	     	originDist = newDist;;
        	     	// The zoom factor is the width relative to the minimum. Example: 704 / 640
        	     	// gives 1.1 on both axes.
        	     	float zoomFloat =videoRect.width() / (float)minZoomW;
        	    	((DoubleTapableActivity)doubleTapAction).scaleVideoView(zoomFloat,zoomFloat);
    			}
            }
			
			// Clearing the baseline on any finger lift makes the next pinch start fresh, not
			// compare against stale spacing.
			if(event.getActionMasked() == MotionEvent.ACTION_UP
					|| event.getActionMasked() == MotionEvent.ACTION_POINTER_UP){
				originDist = 0;
			}
	       		
            invalidate();
			// Returning true means the view's own onTouchEvent does not run for these events.
			return true;
		}
	}
	
	class SingleGestureTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            
            // This listener is installed only for a SingleVideoActivity action, so this cast
            // matches.
            SingleVideoActivity act = (SingleVideoActivity) doubleTapAction;

            Rect normalRect = act.getOrientationRect();	
           
        	// The video rect is filled from the activity's orientation rect on the first touch if
        	// setDoubleTapAction left it null.
        	if(videoRect == null && normalRect != null)
    			videoRect = new RectF(normalRect);
        
            if(event.getPointerCount() == 1){
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
    				startMoving = false;
    				if (x >= rect.left && x <= rect.right && y >= rect.top
    						&& y <= rect.bottom)
    					startMoving = true;
    			}
    			else if(event.getAction() == MotionEvent.ACTION_MOVE && startMoving){
    				// update all shape
    				rect.left = x;
    				rect.top = y;
    				rect.right = x + MOVE_ICON_SIZE;
    				rect.bottom = y + MOVE_ICON_SIZE;
    				RectF r = new RectF(videoRect);
    				// Re-centres the video on the icon centre while keeping its size. Example:
    				// width 640 at x=100 gives left -190, so the video centre is 130, the same as
    				// the icon centre.
    				videoRect.left = x - (videoRect.width() - MOVE_ICON_SIZE) / 2;
    				videoRect.top = y - (videoRect.height() - MOVE_ICON_SIZE) / 2;
    				videoRect.right = videoRect.left + r.width();
    				videoRect.bottom = videoRect.top + r.height();
    				((DoubleTapableActivity)doubleTapAction).translateVideoView(rect.left - originX, rect.top - originY);
    			}
    			
    			// Touches that are not dragging the icon go to the drawing view, so drawing and
    			// icon moves don't both react to the same touch.
    			if (drawingView != null && !startMoving) {
    	            drawingView.dispatchTouchEvent(event);
    	        } 
    			
            	doubleTapDetector.onTouchEvent(event);
            }
            else if(event.getPointerCount() == 2){
            	if(event.getAction() == MotionEvent.ACTION_DOWN)
    				originDist = distance(event);
    			else if(event.getAction() == MotionEvent.ACTION_MOVE){
    				// Same pinch zoom as in the overlay listener: the first move sets the
    				// baseline, later moves scale videoRect about its centre within the zoom
    				// bounds.
    				if(originDist <= 1){ 
                        originDist = distance(event);                       
                        invalidate();
                        return true;  
                    } 
                    float newDist = distance(event); 
                    double scale = 1.0 * newDist / originDist; 
        			float oldWidth = videoRect.right - videoRect.left;
        			float oldHeight = videoRect.bottom - videoRect.top;
        			float oldX = videoRect.left;
        			float oldY = videoRect.top;
        			float newWidth = (float)(oldWidth * scale); 
              		float newHeight = (float)(oldHeight * scale);
              			
              		if(!(newWidth < maxZoomW)) //max scale
              			newWidth = (float) maxZoomW;
              		if(!(newHeight < maxZoomH))
              			newHeight = (float) maxZoomH;
              		if(!(newWidth > minZoomW)) //min scale
              			newWidth = (float) minZoomW;
              		if(!(newHeight > minZoomH))
              			newHeight = minZoomH;
              			
              			
              		float widthDiff = newWidth - oldWidth;
              		float heightDiff = newHeight - oldHeight;
              		float newX = oldX - widthDiff / 2.0f;
              		float newY = oldY - heightDiff / 2.0f;
        	     			
        	     	videoRect.left = newX;
        	     	videoRect.top = newY;
        	     	videoRect.right = newX + newWidth;
        	     	videoRect.bottom = newY + newHeight;
        	     			
        	     	originDist = newDist;;
        	     	float zoomFloat =videoRect.width() / (float)minZoomW;
        	    	((DoubleTapableActivity)doubleTapAction).scaleVideoView(zoomFloat,zoomFloat);
    			}
            }
			
			// Clears the pinch baseline when any finger lifts.
			if(event.getActionMasked() == MotionEvent.ACTION_UP
					|| event.getActionMasked() == MotionEvent.ACTION_POINTER_UP){
				originDist = 0;
			}
	       		
            // Redraws so the icon appears at its updated position.
            invalidate();
			return true;
		}
	}


}
