/*
 * A touch-driven sketching overlay that keeps every drawing in an insertion-ordered map keyed by
 * each drawing's name, and repaints them all in onDraw. Touches reach drawOnTouch through the
 * inner TouchListener. Depending on drag mode and the prototype in currType, a gesture moves an
 * existing drawing, opens a text dialog, adds a tap to an angle, or builds a new drawing from
 * currType with the chosen painter. The to*Drawing methods swap the prototype and painter.
 * moveDistance and scaleAroundCenter transform all stored drawings relative to centerPoint, which
 * is captured once after the first layout, and deepCopyDrawingObjects exports the map as scaled
 * Drawable2d objects.
 */
package com.zenvetra.view.drawtype;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.zenvetra.screenrecord.movietexture.Drawable2d;
import com.zenvetra.view.InputDrawTextDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class DrawingView extends View {
    private final DrawingView dw = this;
    private DrawingType currType;
    private Painter fillPaint, strokePaint, textPaint, currPaint;
    private boolean enabled;
    private Point startDragPoint;
    /**
     * Keys come from each drawing's getName(), which for free-style drawings is built from the
     * start coordinates. A new drawing starting at the same point as an older one therefore
     * replaces it, and LinkedHashMap keeps the older entry's position in the draw order.
     */
    private LinkedHashMap<String, DrawingType> points;
    /**
     * The drawing the current gesture is building or dragging. The drag and shape branches clear
     * it on ACTION_UP, while the angle branch keeps it across taps until the angle reports done.
     */
    private DrawingType currDrawing;
    private boolean inArrowMode;
    private boolean inDragMode;
    private boolean isFirstLayout;

    private PointF centerPoint;

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawingView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.getResources();

        points = new LinkedHashMap<String, DrawingType>();
        fillPaint = new Painter(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Painter(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Painter(Paint.ANTI_ALIAS_FLAG);

        // Set Paint style
        fillPaint.setAlpha(0xff);
        // The default free-style type set below starts with this fill painter, but
        // setEnabled(true) switches free-style to strokePaint.
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setAlpha(0xff);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);

        textPaint.setAlpha(0xff);

        //set Drawing Type to Drawing Free-style mode
        currType = new FreeStyleDrawing();
        currPaint = fillPaint;

        OnTouchListener mTouchListener = new TouchListener();
        setOnTouchListener(mTouchListener);

        isFirstLayout = false;

        // Width and height are only known after layout, so the scaling pivot is captured on the
        // first global layout and the flag stops later layouts from resetting it. Integer division
        // means a 1081-pixel width gives x = 540.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (!isFirstLayout) {
                    centerPoint = new PointF(getWidth() / 2, getHeight() / 2);
                    isFirstLayout = true;
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Get drawing list to draw again
        Collection<DrawingType> ps = points.values();

        // LinkedHashMap iterates in insertion order, so later drawings paint over earlier ones.
        for (DrawingType p : ps)
            p.draw(canvas);
    }

    public void moveDistance(float distanceX, float distanceY) {
        // Every drawing's stored coordinates and the pivot shift by the same amount, so later
        // scaling stays centered on the moved content. Exceptions, such as centerPoint still being
        // null before the first layout, are printed rather than thrown.
        try {
            LinkedHashMap<String, DrawingType> drawingPoints = getDrawingPoints();
            for (DrawingType d : drawingPoints.values()) {
                d.moveDistance(distanceX, distanceY);
            }

            centerPoint.x += distanceX;
            centerPoint.y += distanceY;

            invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void scaleAroundCenter(float scaleX, float scaleY) {
        try {
            LinkedHashMap<String, DrawingType> drawingPoints = getDrawingPoints();
            // Each drawing scales by scaleX about centerPoint, the pivot that moveDistance keeps
            // in step with the content.
            for (DrawingType d : drawingPoints.values()) {
                d.scale(scaleX, centerPoint.x, centerPoint.y);
            }
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean drawOnTouch(View v, MotionEvent event) {

        // Returning false while disabled leaves the event unconsumed, so the framework passes it
        // on to the view's own touch handling.
        if (!enabled) {
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        Collection<DrawingType> draws = points.values();

        // Selection is cleared on every event and set again only by the drag branch, so the
        // highlight shows only while a drawing is being dragged.
        for (DrawingType d : draws) {
            d.isSelected = false;
        }

        //Drag mode
        if (inDragMode) {
            // On down, the first drawing in insertion order whose hit test accepts the point is
            // picked, and the touch point is remembered as the drag origin.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                currDrawing = getDrawFromTouch(x, y);

                if (currDrawing != null) {
                    currDrawing.isSelected = true;
                }

                startDragPoint = new Point(x, y);

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                // The offset is measured from the drag origin, not from the last move, so
                // setTranslatePoint receives the total displacement: touching at (100,100) and
                // moving to (130,90) passes (30,-10).
                if (currDrawing != null) {
                    currDrawing.setTranslatePoint(x - startDragPoint.x, y - startDragPoint.y);
                    currDrawing.isSelected = true;
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // applyTranslation commits the offset at the end of the gesture. Clearing
                // currDrawing afterwards means a later move without a new down does nothing.
                if (currDrawing != null) {
                    currDrawing.applyTranslation();
                }
                currDrawing = null;
            }

            invalidate();

        }
        //Draw text, draw while touch on
        else if (currType instanceof TextDrawing) {
            // Text size is the longer screen side divided by 50, so 1920x1080 gives 38.
            // Orientation is locked before the dialog opens, and the dialog receives this view and
            // the tap position.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Activity activity = (Activity) getContext();

                int scrW = activity.getWindowManager().getDefaultDisplay().getWidth();
                int scrH = activity.getWindowManager().getDefaultDisplay().getHeight();
                int textSize = (scrW >= scrH ? scrW : scrH) / 50;

                GeneralViewUtils.lockOrientation(activity);

                InputDrawTextDialog d = new InputDrawTextDialog(activity, dw, x, y, textSize);
                d.show();
            }
        }
        // Draw angle, draw while get tap
        else if (currType instanceof AngleDrawing) {
            // A fresh angle starts on the first tap or once the previous angle reports done, and
            // the creating tap is then also passed to addPoint. Further taps extend the same
            // angle.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // First control
                if (currDrawing == null || ((AngleDrawing) currDrawing).isDoneDrawing()) {
                    currDrawing = currType.buildInstance(x, y, currPaint);
                    points.put(currDrawing.getName(), currDrawing);
                }

                ((AngleDrawing) currDrawing).addPoint(new PointF(x, y));
                invalidate();
            }
        }
        //Draw line, rectangle, ellips or free-style
        else {
            // Down creates and registers the drawing at once, so it paints during the gesture.
            // Move either grows a free-style path by one point or stretches a shape's rectangle to
            // the finger, and up ends the gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                currDrawing = currType.buildInstance(x, y, currPaint);

                points.put(currDrawing.getName(), currDrawing);

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                // The casts assume currDrawing was built from currType on this gesture's down
                // event.
                if (currType instanceof FreeStyleDrawing) {
                    ((FreeStyleDrawing) currDrawing).addPoint(new PointF(x, y));
                } else {
                    ((ShapeDrawing) currDrawing).updateRectF(x, y);
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                currDrawing = null;
            }

            invalidate();
        }

        return true;
    }

    /**
     * Angles that are not done are left out of the export. Every other drawing contributes all the
     * Drawable2d objects it returns for the given ratio.
     */
    public ArrayList<Drawable2d> deepCopyDrawingObjects(float scaleRatio) {
        ArrayList<Drawable2d> objs = new ArrayList<Drawable2d>();
        Collection<DrawingType> p = points.values();

        for (DrawingType dt : p) {
            if (dt instanceof AngleDrawing) {
                AngleDrawing angleDraw = (AngleDrawing) dt;
                if (angleDraw.isDoneDrawing()) {
                    objs.addAll(dt.getDrawable2d(scaleRatio));
                }
            } else {
                objs.addAll(dt.getDrawable2d(scaleRatio));
            }
        }

        return objs;
    }

    //Change Drawing Type
    //Free-style Drawing
    public void toFreeStyleDrawing() {
        currType = new FreeStyleDrawing();
        currPaint = strokePaint;
        inArrowMode = false;
        MLog.a("Drawing type: " + currType.getClass().getName());
    }

    public void toArrowDrawing() {
        // Arrow mode is a free-style prototype carrying the arrow flag, so FreeStyleDrawing itself
        // builds the arrow heads.
        currType = new FreeStyleDrawing(true);
        currPaint = strokePaint;
        inArrowMode = true;
        MLog.a("Drawing type: " + currType.getClass().getName());
    }

    // Rectangle Drawing
    public void toRectDrawing() {
        currType = new RectDrawing();
        currPaint = strokePaint;
        MLog.a("Drawing type: " + currType.getClass().getName());
    }

    // Oval Drawing
    public void toOvalDrawing() {
        currType = new OvalDrawing();
        currPaint = strokePaint;
        MLog.a("Drawing type: " + currType.getClass().getName());
    }

    // Line Drawing
    public void toLineDrawing() {
        currType = new LineDrawing();
        currPaint = strokePaint;
        MLog.a("Drawing type: " + currType.getClass().getName());
    }

    // Angle drawing
    public void toAngleDrawing() {
        // Clearing currDrawing here makes the angle branch of drawOnTouch build a new angle
        // instead of casting a drawing left over from another mode.
        currDrawing = null;
        currType = new AngleDrawing();
        currPaint = strokePaint;
        MLog.a("Drawing type: " + currType.getClass().getName());
    }

    //TextDrawing
    public void toTextDrawing() {
        currType = new TextDrawing();
        currPaint = textPaint;
        MLog.a("Drawing type: " + currType.getClass().getName());
    }

    private DrawingType getDrawFromTouch(int touchX, int touchY) {
        // Returns the first match in insertion order, so where drawings overlap the oldest wins.
        // Returns null when no drawing contains the point.
        PointF p = new PointF(touchX, touchY);
        Collection<DrawingType> draws = points.values();

        for (DrawingType t : draws) {
            if (t.containPoint(p)) {
                return t;
            }
        }

        return null;
    }

    // Create default shape instance and show on screen immediately
    public void setCurrDrawing(float x, float y) {
        // Builds a drawing from the current prototype at the given point and shows it without any
        // touch gesture. The new drawing also becomes currDrawing.
        currDrawing = currType.buildInstance(x, y, currPaint);
        points.put(currDrawing.getName(), currDrawing);
        invalidate();
    }

    // Delete drawing on canvas
    public void deleteDrawing() {
        // Removes every stored drawing but leaves currDrawing as it was.
        points.clear();
        invalidate();
    }

    //Check enable or disable mode
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enabling resets the type to free-style with the stroke painter. Disabling only stops
     * drawOnTouch from consuming events.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            toFreeStyleDrawing();
        }
    }

    // Set color of drawings
    public void setLineColor(int color) {
        // Both painters get the same color, so getLineColor can read either one; text keeps its
        // own color.
        fillPaint.setColor(color);
        strokePaint.setColor(color);
    }

    // Get color of drawings
    public int getLineColor() {
        return fillPaint.getColor();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    //Set stroke width (=shape outline)
    public void setStrokeWidth(float strokeWidth) {
        // currPaint refers to this same object for every non-text type, so the new width reaches
        // the next buildInstance call without re-selecting the type.
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public LinkedHashMap<String, DrawingType> getDrawingPoints() {
        // Returns the live map, so callers that change it change what onDraw paints.
        return points;
    }

    public void setShapePoints(LinkedHashMap<String, DrawingType> shapePoints) {
        // A null map is ignored. Otherwise the given map is adopted by reference as the drawing
        // list.
        if (shapePoints != null) {
            points = shapePoints;
        }
    }

    public DrawingType getCurrDrawingType() {
        return currType;
    }

    public DrawingType getCurrDrawing() {
        return currDrawing;
    }

    public boolean isInDragMode() {
        return inDragMode;
    }

    public void setInDragMode(boolean inDragMode) {
        this.inDragMode = inDragMode;
    }

    //Class for Draw on Touch Events
    class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The return value of drawOnTouch decides whether the framework treats the event as
            // consumed.
            return dw.drawOnTouch(v, event);
        }
    }
}
