/*
 * Draws and edits a circle kept as a center and radius rather than in rectF, which is why
 * setDefaultRectF does nothing here. The center starts at the anchor (x,y), and each drag puts it
 * midway between the anchor and the drag point. Moves and scales change the center and radius, and
 * painting adds translateX/translateY. The outline is exported as a closed polygon of 361 points.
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

public class OvalDrawing extends ShapeDrawing {

	private float radius;
	private float centerX;
	private float centerY;
    private static final int SMOOTH_DEGREE = 2;


    public OvalDrawing() {
        super();
        init();
    }

    public OvalDrawing(float x, float y,Paint paint) {
		super(x,y,paint);
        init();
	}

    private void init() {
        name = x+"-"+y+"-O";
        centerX = (x);
        centerY = (y);
        radius = DrawingUtility.calculateDistance(x,y,centerX,centerY);
    }

    @Override
    protected void drawBoundary(Canvas canvas, Painter paint) {

        int currentColor = paint.getColor();

        double currentStroke = paint.getStrokeWidth();
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(2);

        // Yellow rings at radius minus and plus half the stroke trace the inner and outer edges of
        // the drawn circle: radius 50 with stroke 10 gives rings of 45 and 55. The borrowed
        // paint's color and stroke are restored afterwards.
        float extraRadius = (float) (1 * currentStroke / 2.0);
        float smallerCircleRadius = radius - extraRadius;
        float largerCircleRadius = radius + extraRadius;

        canvas.drawCircle(centerX+translateX, centerY+translateY, smallerCircleRadius, paint);
        canvas.drawCircle(centerX+translateX, centerY+translateY, largerCircleRadius, paint);

        paint.setColor(currentColor);
        paint.setStrokeWidth((float) currentStroke);
    }

    @Override
	public void draw(Canvas canvas, Painter paint) {
        canvas.drawCircle(centerX+translateX, centerY+translateY, radius, paint);
        if(isSelected) drawBoundary(canvas,paint);
	}

    @Override
	public void draw(Canvas canvas) {
        draw(canvas,paint);
	}

    @Override
	public void setStartCoordinate(float x, float y) {}

    @Override
    public DrawingType makeInstance() {
        return null;
    }

    @Override
    public DrawingType buildInstance(float x, float y, Painter paint) {
        return new OvalDrawing(x,y,paint);
    }

    @Override
    public void setDefaultRectF() {}

    @Override
    public void updateRectF(float x, float y){
        // The anchor and the drag point are opposite ends of a diameter. For example, anchor (0,0)
        // and drag (100,0) put the center at (50,0) with radius 50.
        centerX = (this.x+x)/2.0F;
        centerY = (this.y+y)/2.0F;
        radius = DrawingUtility.calculateDistance(this.x,this.y,centerX,centerY);
    }

    @Override
    public void moveDistance(float dx, float dy) {
        // Only the center moves; the anchor x,y keeps its old value.
        centerX += dx;
        centerY += dy;
    }

    @Override
    public void scale(float scaleRatio) {
        scale(scaleRatio, 0, 0);
    }

    @Override
    public void scale(float scaleRatio, float px, float py) {
        PointF sp = DrawingUtility.scaleLocation(centerX, centerY, scaleRatio, px, py);
        centerX =  sp.x;
        centerY = sp.y;
        // Radius and stroke width are both multiplied, so ratio 2 turns radius 30 with stroke 3
        // into radius 60 with stroke 6.
        radius *= scaleRatio;
        paint.setStrokeWidth(paint.getStrokeWidth() * scaleRatio);
    }

    @Override
    public boolean containPoint(PointF pt) {
        float distance = DrawingUtility.calculateDistance(new PointF(centerX,centerY),pt);
        // A hit must fall in a ring around the outline, three stroke widths to either side, with
        // strict bounds. Radius 50 and stroke 4 accept distances between 38 and 62, so the middle
        // of the circle is not a hit.
        float min = radius - paint.getStrokeWidth() * 3;
        float max = radius + paint.getStrokeWidth() * 3;
        return (distance > min) && (distance < max);
    }

    @Override
    public RectF boundaryRect() {
        // The box is a square of side 2 × radius centered on the circle, with no stroke padding or
        // translation.
        float width =  2 * radius;
        float height = 2 * radius;
        float left = centerX - radius;
        float top = centerY - radius;
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    public List<Drawable2d> getDrawable2d(double resolutionScale) {
        float resolutionScalef = (float)resolutionScale;
        float[] mCircleDrawable = new float[360 * 2 + 2]; // each coordinate use 2 float numbers
        float[] mTexCircleDrawable = new float[mCircleDrawable.length];

        // Vertices are relative to the center, and the scaled center becomes the position. For
        // example, scale 2 with center (100,50) and radius 30 gives position (200,100) and
        // vertices on radius 60.
        float scX = centerX * resolutionScalef;
        float scY = centerY * resolutionScalef;
        float scR = (radius) * resolutionScalef;

        // one point per degree, the last pair closes the circle
        for(int i = 0 ; i < 360 ; i ++){
            // Point i lies at angle i degrees, converted to radians, starting from (scR, 0).
            float radian = i * (float) (Math.PI / 180.0);
            float x = (float) (Math.cos(radian) * scR);
            float y = (float) (Math.sin(radian) * scR);
            mCircleDrawable[i*2] =x;
            mCircleDrawable[i*2+1] =y;
            mTexCircleDrawable[i*2] =x;
            mTexCircleDrawable[i*2+1] =y;
        }

        // The final pair repeats point 0, so the 361 points end where they began.
        mCircleDrawable[mCircleDrawable.length-2] = mCircleDrawable[0];
        mCircleDrawable[mCircleDrawable.length-1] = mCircleDrawable[1];

        int color = paint.getColor();
        float[] colors = new float[3];
        colors[0] = (float) Color.red(color) / 255;
        colors[1] = (float) Color.green(color) / 255;
        colors[2] = (float) Color.blue(color) / 255;

        PointF p1 = new PointF(scX, scY);
        Drawable2d drawable2d = new Drawable2d(mCircleDrawable, mTexCircleDrawable, colors);
        drawable2d.setScale(new PointF(1,1));
        drawable2d.setPosition(p1);
        drawable2d.setLineWidth((int)paint.getStrokeWidth());

        List<Drawable2d> drawList = new ArrayList<>();
        drawList.add(drawable2d);

       return drawList;
    }
}
