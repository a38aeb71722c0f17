/*
 * Abstract serializable base for the drawable shapes: a start coordinate, a selection flag, a
 * temporary drag offset, its own Painter copy of the paint, and a name. Subclasses supply drawing,
 * scaling, moving and export to Drawable2d, while this class supplies selection borders, a hit
 * test from the boundary rectangle, and geometry helpers for angles and offset parallel lines.
 */
package com.zenvetra.view.drawtype;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zenvetra.screenrecord.movietexture.Drawable2d;

import java.io.Serializable;
import java.util.List;

public abstract class DrawingType implements Serializable {
	private static final long serialVersionUID = 123456L;
	public static final String LINE = "com.zenvetra.view.drawtype.LineDrawing";
	public static final String FREE_STYLE = "com.zenvetra.view.drawtype.FreeStyleDrawing";
	public static final String RECT = "com.zenvetra.view.drawtype.RectDrawing";
	public static final String OVAL = "com.zenvetra.view.drawtype.OvalDrawing";
	public static final String DRAWING_TYPE = "drawingType";
	public static final int BORDER_COLOR = Color.YELLOW;
	public static final int BORDER_THICK = 2;
	public float x, y;
	public boolean isSelected;
	/**
	 * Offset added at draw time while dragging; applyTranslation folds it into the real
	 * coordinates.
	 */
	protected float translateX, translateY;
	protected Painter paint;
	protected String name;
	public DrawingType() { }
	public DrawingType(float startX, float startY, Paint p) {
		this.x = startX;
		this.y = startY;
		// A new Painter is built from p, so each shape holds its own paint object rather than the
		// caller's.
		this.paint = new Painter(p);
	}
	public abstract void draw(Canvas canvas);
	public abstract DrawingType buildInstance(final float startX, final float startY, Painter paint);
	public abstract void draw(Canvas canvas, Painter paint);
	public abstract List<Drawable2d> getDrawable2d(double zoomRate);
	public abstract void setStartCoordinate(float startX, float startY);
	public RectF boundaryRect() { return null; }
	public String getName() { return this.name; }
	
	public Painter getPaint() { return this.paint; }
	/**
	 * Color and stroke width are saved and restored so the yellow 2-pixel border does not change
	 * the shape's own paint; boundaryRect must not be null when the shape is selected.
	 */
	protected void drawBoundary(Canvas canvas, Painter paint) {
		if (this.isSelected) {
			int lastColor = paint.getColor();
			double lastThick = paint.getStrokeWidth();
			paint.setColor(BORDER_COLOR);
			paint.setStrokeWidth(BORDER_THICK);
			RectF bounRect = this.boundaryRect();
			canvas.drawRect(bounRect.left, bounRect.top, bounRect.right, bounRect.bottom, paint);
			paint.setColor(lastColor);
			paint.setStrokeWidth((float)lastThick);
		}
	}
	/**
	 * Relies on boundaryRect, which returns null in this class.
	 */
	public boolean containPoint(PointF point) { // override for other drawing.
		RectF bRect = boundaryRect();
		return DrawingUtility.isPointBelongToFrame(point, bRect);
	}
	public void setTranslatePoint(int x, int y) {
		translateX = x;
		translateY = y;
	}
	public void applyTranslation() {
		// Resetting the offset right after moving keeps it from being applied twice.
		moveDistance(translateX, translateY);
		translateX = 0;
		translateY = 0;
	}
	protected float calculateAngleDegree(PointF pa, PointF pb, PointF pc){
		return (float) Math.toDegrees(calculateAngle(pa, pb, pc));
	}
	/**
	 * Law of cosines for the angle at pb, in radians; e.g. pa (0,0), pb (100,0), pc (100,100) give
	 * a=100, b=100, c≈141.42, cosine 0, so 90 degrees.
	 */
	protected float calculateAngle(PointF pa, PointF pb, PointF pc) {
		float a = DrawingUtility.calculateDistance(pa, pb);
		float b = DrawingUtility.calculateDistance(pb, pc);
		float c = DrawingUtility.calculateDistance(pc, pa);
		float acosValue = (float) (Math.pow(a, 2)+Math.pow(b, 2) - Math.pow(c, 2)) / (2*a*b);
		// Clamping keeps float rounding from pushing the value past ±1, where acos returns NaN; if
		// pa or pc coincides with pb the value is 0/0 and stays NaN.
		acosValue = Math.max(-1f, Math.min(1f, acosValue));
		return (float) Math.acos(acosValue);
	}
	/**
	 * Returns two lines offset by thick on each side of segment a-b; note y holds the x difference
	 * and x the y difference.
	 */
	protected ParallelLines parallelLines(PointF a, PointF b, float thick) {
		double y = (a.x - b.x);
		double x = (a.y - b.y);
		// algorithm for find point
		ParallelLines ret = new ParallelLines();
		if (Math.abs(a.x - b.x) < 1) { // avoid denom -> 0
			ret.firstLeftPoint = new PointF(a.x + thick, a.y);
			ret.secondLeftPoint = new PointF(b.x + thick, b.y);
			ret.firstRightPoint = new PointF(a.x - thick, a.y);
			ret.secondRightPoint = new PointF(b.x - thick, b.y);
			return ret;
		}
		if (a.y == b.y) { // horizontal, helper point would equal b
			ret.firstLeftPoint = new PointF(a.x, a.y - thick);
			ret.secondLeftPoint = new PointF(b.x, b.y - thick);
			ret.firstRightPoint = new PointF(a.x, a.y + thick);
			ret.secondRightPoint = new PointF(b.x, b.y + thick);
			return ret;
		}
		
		if (x * y < 0) { // x,y with difference side
			// base point is a, with coord (x,y)
			double beta = calculateAngle(a, b, new PointF(a.x, b.y));
			ret.firstLeftPoint = new PointF((float)(a.x - thick * Math.sin(beta)), (float)(a.y - thick * Math.cos(beta)));
			ret.secondLeftPoint = new PointF((float)(b.x - thick * Math.sin(beta)), (float)(b.y - thick * Math.cos(beta)));
			
			ret.firstRightPoint = new PointF((float)(a.x + thick * Math.sin(beta)), (float)(a.y + thick * Math.cos(beta)));
			ret.secondRightPoint = new PointF((float)(b.x + thick * Math.sin(beta)), (float)(b.y + thick * Math.cos(beta)));
		} else {
			// Here the helper point lies straight above or below b, so beta is measured from
			// vertical; e.g. a (0,0), b (100,100) gives 45 degrees and a left shift of (+0.707,
			// -0.707)·thick.
			double beta = calculateAngle(a, b, new PointF(b.x, a.y));
			ret.firstLeftPoint = new PointF((float)(a.x + thick * Math.sin(beta)), (float)(a.y - thick * Math.cos(beta)));
			ret.secondLeftPoint = new PointF((float)(b.x + thick * Math.sin(beta)), (float)(b.y - thick * Math.cos(beta)));
			
			ret.firstRightPoint = new PointF((float)(a.x - thick * Math.sin(beta)), (float)(a.y + thick * Math.cos(beta)));
			ret.secondRightPoint = new PointF((float)(b.x - thick * Math.sin(beta)), (float)(b.y + thick * Math.cos(beta)));
		}
		return ret;
	}
	public abstract DrawingType makeInstance();
	public abstract void scale(float ratio);
	public abstract void scale(float ratio, float aroundX, float aroundY);
	/**
	 * Called by applyTranslation to commit the drag offset.
	 */
	public abstract void moveDistance(float dx, float dy);
}
