/*
 * Draws and edits an axis-aligned rectangle kept in rectF, which the inherited updateRectF keeps
 * ordered with left ≤ right and top ≤ bottom. Painting adds translateX/translateY, and moves and
 * scales change the stored corners. containPoint tests the stored box, and getDrawable2d exports a
 * closed outline of five vertices scaled for a target resolution.
 */
package com.zenvetra.view.drawtype;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.daldenix.utils.MLog;
import com.zenvetra.screenrecord.movietexture.Drawable2d;

import java.util.ArrayList;
import java.util.List;

public class RectDrawing extends ShapeDrawing {

	public RectDrawing() {
		super();
		// The name is the anchor coordinates plus an R suffix.
		name =  x+"-"+y+"-R";
		setDefaultRectF();
	}
	
	public RectDrawing(float x, float y, Paint paint) {
		super(x, y, paint);
        name =  x+"-"+y+"-R";
        setDefaultRectF();
	}

    @Override
	public void draw(Canvas canvas, Painter paint) {
        canvas.drawRect(rectF.left + translateX,rectF.top + translateY,
                rectF.right + translateX,rectF.bottom + translateY,paint);
        if(isSelected) drawBoundary(canvas, paint);
	}

    @Override
	public void draw(Canvas canvas) {
        draw(canvas,paint);
    }

    @Override
    protected void drawBoundary(Canvas canvas, Painter paint) {
        // The borrowed paint's color and stroke are saved here and restored at the end, so shapes
        // drawn after the outline keep their own style.
        int currentColor = paint.getColor();

        double currentStroke = paint.getStrokeWidth();
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(2);

        RectF tempRect = new RectF(rectF.left+translateX, rectF.top+translateY,
                rectF.right+translateX, rectF.bottom+translateY);

        // The outer box grows by half the stroke on every side and the inner box shrinks by the
        // same amount, tracing both edges of the stroke. For example, rect (10,10,110,60) with
        // stroke 8 gives (6,6,114,64) and (14,14,106,56).
        PointF smallCircleMax = new PointF((float)(tempRect.left - currentStroke/2.0),(float)(tempRect.top - currentStroke/2.0));
        PointF largeCircleMax = new PointF((float)(tempRect.right + currentStroke/2.0),(float)(tempRect.bottom + currentStroke/2.0));

        PointF smallCircleMin = new PointF((float)(tempRect.left + currentStroke/2.0),(float)(tempRect.top + currentStroke/2.0));
        PointF largeCircleMin = new PointF((float)(tempRect.right - currentStroke/2.0),(float)(tempRect.bottom - currentStroke/2.0));

        canvas.drawRect(smallCircleMax.x, smallCircleMax.y,largeCircleMax.x, largeCircleMax.y,paint);

        canvas.drawRect(smallCircleMin.x, smallCircleMin.y, largeCircleMin.x, largeCircleMin.y,paint);

        paint.setColor(currentColor);
        paint.setStrokeWidth((float) currentStroke);
    }

    @Override
	public void setStartCoordinate(float x, float y) {}

    @Override
    public DrawingType makeInstance() {
        return null;
    }

    @Override
    public DrawingType buildInstance(float x, float y, Painter paint) {
        return new RectDrawing(x,y,paint);
    }

    @Override
    public void scale(float scaleRatio) {
        // The pivot is the origin (0,0).
        scale(scaleRatio, 0, 0);
    }

    @Override
    public void moveDistance(float dx, float dy) {
        rectF.left += dx;
        rectF.top += dy;
        rectF.right += dx;
        rectF.bottom += dy;
    }

    @Override
    public void scale(float scaleRatio, float px, float py) {
        float sStartPointX = rectF.left;  // start point
        float sStartPointY = rectF.top;   // start point
        float sEndPointX = rectF.right;    // end point
        float sEndPointY = rectF.bottom;   // end point
        PointF sp = DrawingUtility.scaleLocation(sStartPointX, sStartPointY, scaleRatio, px, py);
        PointF ep = DrawingUtility.scaleLocation(sEndPointX, sEndPointY, scaleRatio, px, py);
        rectF.left =  sp.x ;
        rectF.top = sp.y ;
        rectF.right =  ep.x;
        rectF.bottom =  ep.y ;
        // Stroke width scales with the shape and compounds across calls.
        paint.setStrokeWidth(scaleRatio * paint.getStrokeWidth());
    }

    @Override
    public boolean containPoint(PointF pt) {
        // Edges count as inside. The test uses the untranslated rectF and relies on it being
        // ordered, so (10,10,110,60) contains (110,35) but not (111,35).
        RectF r = rectF;
        if(pt.x >= r.left
                && pt.x <= r.right
                && pt.y >= r.top
                && pt.y <= r.bottom
                ) return true;
        return false;
    }

    @Override
    public List<Drawable2d> getDrawable2d(double resolutionScale) {
        float resolutionScalef = (float)resolutionScale;

        // Ten floats hold five corners in the order top-left, bottom-left, bottom-right, top-right
        // and top-left again, which closes the outline. Each value is multiplied by
        // resolutionScale.
        float[] mRectDrawable = new float[10];
        float[] mTexRectDrawable = new float[10];

        // Logs the unscaled top-left corner on every export.
        MLog.a("rectf: " +  rectF.left + " " + rectF.top);

        mRectDrawable[0] = rectF.left * resolutionScalef;
        mRectDrawable[1] = rectF.top * resolutionScalef;
        mRectDrawable[2] = rectF.left * resolutionScalef;
        mRectDrawable[3] = rectF.bottom * resolutionScalef;
        mRectDrawable[4] = rectF.right * resolutionScalef;
        mRectDrawable[5] = rectF.bottom * resolutionScalef;
        mRectDrawable[6] = rectF.right * resolutionScalef;
        mRectDrawable[7] = rectF.top * resolutionScalef;
        mRectDrawable[8] = rectF.left * resolutionScalef;
        mRectDrawable[9] = rectF.top * resolutionScalef;

        for(int i = 0; i < mRectDrawable.length; i++) mTexRectDrawable[i] = mRectDrawable[i];

        int color = paint.getColor();
        float[] colors = new float[3];
        // RGB channels become fractions of 255 and alpha is dropped, so 128 gives about 0.502.
        colors[0] = (float) Color.red(color) / 255;
        colors[1] = (float) Color.green(color) / 255;
        colors[2] = (float) Color.blue(color) / 255;

        // Position stays (0,0) because the vertices hold absolute coordinates.
        PointF p1 = new PointF(0,0);
        Drawable2d drawable2d = new Drawable2d(mRectDrawable, mTexRectDrawable, colors);
        drawable2d.setScale(new PointF(1,1));
        drawable2d.setPosition(p1);
        // Line width is the stroke truncated to an int.
        drawable2d.setLineWidth((int)paint.getStrokeWidth());

        List<Drawable2d> drawList = new ArrayList<>();
        drawList.add(drawable2d);

        return drawList;
    }
}
