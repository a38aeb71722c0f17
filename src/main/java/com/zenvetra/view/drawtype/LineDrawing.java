/*
 * Draws and edits a straight line segment whose start point is kept in rectF.left/top and end
 * point in rectF.right/bottom, never reordered, so the rectangle may be inverted. A drag moves
 * only the end point, and moves and scales change both ends. The inherited translateX/translateY
 * offsets are added only when painting. containPoint and boundaryRect serve touching and
 * selection, and getDrawable2d exports the same two endpoints as one Drawable2d.
 */
package com.zenvetra.view.drawtype;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zenvetra.screenrecord.movietexture.Drawable2d;

import java.util.ArrayList;
import java.util.List;

public class LineDrawing extends ShapeDrawing {

	/**
	 * Tolerance for containPoint, in canvas units: how much longer the path through the touched
	 * point may be than the segment itself.
	 */
	public static final int TOUCHABLE_DISTANCE = 20;

	public LineDrawing() {
		super();
		name =  x+"-"+y+"-L";
		setDefaultRectF();
	}

	public LineDrawing(float x, float y, Paint paint) {
        super(x, y, paint);
        name =  x+"-"+y+"-L";
        setDefaultRectF();
	}

    @Override
	public void draw(Canvas canvas, Painter paint) {
        float sx = rectF.left + translateX;
        float sy = rectF.top + translateY;
        float dx = rectF.right + translateX;
        float dy = rectF.bottom + translateY;
        canvas.drawLine(sx , sy, dx, dy, paint);
        if(isSelected) drawBoundary(canvas,paint);
	}

    @Override
	public void draw(Canvas canvas) {
        draw(canvas, paint);
	}

    @Override
	public void setStartCoordinate(float x, float y) {}

    @Override
    public DrawingType makeInstance() {
        return null;
    }

    @Override
    public DrawingType buildInstance(float x, float y, Painter paint) {
        return new LineDrawing(x,y,paint);
    }

    @Override
    public void updateRectF(float x, float y){
        // Only the end point follows the drag, and the start stays at the anchor. Dragging left of
        // the start leaves right smaller than left, which records the line's direction.
        rectF.right =  x;
        rectF.bottom = y;
    }

    @Override
    public void scale(float scaleRatio) {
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
        // Stroke width scales with the line and compounds over calls: width 4 scaled by 2 and then
        // by 1.5 becomes 12.
        paint.setStrokeWidth(scaleRatio * paint.getStrokeWidth());
    }

    @Override
    public RectF boundaryRect() {
        float x1 = rectF.left;
        float y1 = rectF.top;
        float x2 = rectF.right;
        float y2 = rectF.bottom;

        // The endpoints may be in any order, so min/max build an ordered box. For example, start
        // (100,50) and end (40,80) give left 40, right 100, top 50 and bottom 80 before padding.
        float left = Math.min(x1, x2);
        float right = Math.max(x1, x2);
        float top = Math.min(y1, y2);
        float bottom = Math.max(y1, y2);

        // The box is padded by the stroke width only vertically. With stroke 5 the example becomes
        // top 45, bottom 85.
        top -= paint.getStrokeWidth();
        bottom+=paint.getStrokeWidth();

        return new RectF(left, top,right, bottom);
    }

    @Override
    protected void drawBoundary(Canvas canvas, Painter paint) {
        // The passed paint is borrowed: its color and stroke are saved, switched to a 2-unit
        // yellow outline and restored at the end, so later shapes drawn with it keep their own
        // style.
        int currentColor = paint.getColor();

        double currentStroke = paint.getStrokeWidth();
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(2);

        PointF leftTopPoint = new PointF(rectF.left+translateX, rectF.top+translateY);
        PointF rightBottomPoint = new PointF(rectF.right+translateX, rectF.bottom+translateY);
        // parallelLines receives the translated endpoints and half the stroke width. Its two left
        // points and its two right points are then joined as two separate lines.
        ParallelLines pl = parallelLines(leftTopPoint, rightBottomPoint, (float) (currentStroke / 2.0));
        canvas.drawLine(pl.firstLeftPoint.x, pl.firstLeftPoint.y   , pl.secondLeftPoint.x, pl.secondLeftPoint.y, paint);
        canvas.drawLine(pl.firstRightPoint.x, pl.firstRightPoint.y ,pl.secondRightPoint.x, pl.secondRightPoint.y, paint);

        paint.setColor(currentColor);
        paint.setStrokeWidth((float) currentStroke);
    }

    @Override
    public boolean containPoint(PointF pt) {
        float x1 = rectF.left;
        float y1 = rectF.top;
        float x2 = rectF.right;
        float y2 = rectF.bottom;

        // d1 + d2 is compared with the segment length, and the excess must stay under
        // TOUCHABLE_DISTANCE. For (0,0)-(100,0), a touch at (50,10) gives about 101.98 - 100 =
        // 1.98, a hit. A touch at (50,40) gives about 128.06 - 100 = 28.06, a miss.
        float distance =DrawingUtility.calculateDistance(x1,y1,x2,y2);
        float d1 = DrawingUtility.calculateDistance(pt.x, pt.y, x1, y1);
        float d2 = DrawingUtility.calculateDistance(pt.x, pt.y, x2, y2);
        return d1 + d2 - distance < TOUCHABLE_DISTANCE;
    }

    @Override
    public List<Drawable2d> getDrawable2d(double resolutionScale) {
        float resolutionScalef = (float)resolutionScale;

        // Four floats hold start x, y and then end x, y, each multiplied by resolutionScale. For
        // example, 0.5 turns (200,100)-(400,300) into 100, 50, 200, 150. Translation is not
        // included.
        float[] mRectDrawable = new float[4];
        float[] mTexRectDrawable = new float[4];
        mRectDrawable[0] = rectF.left * resolutionScalef;
        mRectDrawable[1] = rectF.top * resolutionScalef;
        mRectDrawable[2] = rectF.right * resolutionScalef;
        mRectDrawable[3] = rectF.bottom * resolutionScalef;

        for(int i = 0; i < mRectDrawable.length; i++) mTexRectDrawable[i] = mRectDrawable[i];

        int color = paint.getColor();
        float[] colors = new float[3];
        colors[0] = (float) Color.red(color) / 255;
        colors[1] = (float) Color.green(color) / 255;
        colors[2] = (float) Color.blue(color) / 255;

        // Position stays (0,0) because the vertices already hold absolute coordinates.
        PointF p1 = new PointF(0,0);
        Drawable2d drawable2d = new Drawable2d(mRectDrawable, mTexRectDrawable, colors);
        drawable2d.setScale(new PointF(1,1));
        drawable2d.setPosition(p1);
        drawable2d.setLineWidth((int) paint.getStrokeWidth());

        List<Drawable2d> drawList = new ArrayList<>();
        drawList.add(drawable2d);

        return drawList;
    }
}
