/*
 * Records an angle from three taps: the first and third points are the arm ends and the second is
 * the vertex, whose angle in degrees is shown as a white label near it. addPoint keeps at most
 * three points and, once the third arrives, computes the degree and places the label through
 * setupMedianPoint; isDoneDrawing repeats that work on each call. draw renders the dots, the arm
 * lines and, when done, the label on a Canvas, while getDrawable2d exports the same lines and
 * label scaled by a zoom rate.
 */
package com.zenvetra.view.drawtype;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.daldenix.utils.MLog;
import com.zenvetra.screenrecord.movietexture.Drawable2d;

import java.util.ArrayList;
import java.util.List;

public class AngleDrawing extends FreeStyleDrawing {
	public static final int DEFAULT_TEXT_SIZE = 22;
	private float degree;
	private Paint textPaint;
	private PointF textPoint; // location for drawing degree text
	
	public AngleDrawing() {
		super();
		this.name = x +"-"+ y + "-A";
	}
	/**
	 * Adding the two arm midpoints and subtracting p2 gives (p1 + p3) / 2, the midpoint of the two
	 * arm ends; e.g. p1 (0,0), p2 (100,0), p3 (100,100) gives (50,50).
	 */
	private PointF medianPoint(PointF p1, PointF p2, PointF p3) {
		// calculate middle point of line p1-p2 with line p2-p3
		float cx2 = p2.x / 2 + p1.x / 2;
		float cy2 = p2.y / 2 + p1.y / 2;
		float cx2prim = p2.x / 2 + p3.x / 2;
		float cy2prim = p2.y / 2 + p3.y / 2;
		float cpx = cx2 + cx2prim - p2.x;
		float cpy = cy2 + cy2prim - p2.y;
		PointF cp = new PointF(cpx, cpy);
		return cp;
	}
	/**
	 * Needs three points, since get(2) throws otherwise.
	 */
	private void setupMedianPoint() {
		PointF p1 = points.get(0);
		PointF p2 = points.get(1);
		PointF p3 = points.get(2);
		PointF cp = medianPoint(p1, p2, p3);
		// if the cp at outside, we reconfigure cp.
		double dist = DrawingUtility.calculateDistance(cp, p2);
		// Each pass halves the distance to the vertex, so the loop ends; e.g. cp (50,50) and p2
		// (100,0) start about 70.7 apart, one pass gives (75,25) at about 35.4, and the label
		// lands at (60,25).
		while (dist > 60) {
			float avgX = (cp.x + p2.x) / 2;
			float avgY = (cp.y + p2.y) / 2;
			cp = new PointF(avgX, avgY);
			dist = DrawingUtility.calculateDistance(cp, p2);
		}
		PointF tp = new PointF(cp.x - 15, cp.y); // paint 15 to left center.
		textPoint = tp;
	}
	public AngleDrawing(float startX, float startY, Paint p) {
		super(startX, startY, p);
		this.name = startX +"-"+ startY + "-A";
		this.textPaint = new Paint(p);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setTextSize(DEFAULT_TEXT_SIZE);
		this.textPaint.setColor(Color.WHITE);
		// Drops whatever the superclass constructor left in points, so the list holds only points
		// passed to addPoint.
		this.points.clear();
	}
	@Override
	public void moveDistance(float dx, float dy) {
		super.moveDistance(dx, dy);
		// Shifts the label with the lines so it stays by the vertex.
		textPoint.x += dx;
		textPoint.y += dy;
	}
	@Override
	public void scale(float ratio, float centerX, float centerY) {
		super.scale(ratio, centerX, centerY);
		// Scales the label about the same center as the shape's points.
		PointF np = DrawingUtility.scaleLocation(textPoint.x, textPoint.y, ratio, centerX, centerY);
		textPoint.x = np.x;
		textPoint.y = np.y;
	}
	@Override
	public void draw(Canvas canvas) {
		int size = this.points.size();
		// A single tapped point has no line yet, so only its dot is drawn.
		if (size == 1) {
			canvas.drawCircle(this.points.get(0).x + translateX, this.points.get(0).y + translateY, 3, this.paint);
		}
		// Draws a dot at each point but the last plus a line to the next one; the last dot follows
		// the loop.
		for (int i = 0; i < size - 1; i++) {
			canvas.drawCircle(this.points.get(i).x + translateX, this.points.get(i).y + translateY, 3, this.paint);
			canvas.drawLine(
				this.points.get(i).x + translateX, this.points.get(i).y + translateY,
				this.points.get(i + 1).x + translateX, this.points.get(i + 1).y + translateY,
				this.paint
			);
		}
		canvas.drawCircle(this.points.get(size - 1).x + translateX, this.points.get(size - 1).y + translateY, 3, this.paint);
		// isDoneDrawing also recomputes degree and textPoint, so the label follows the current
		// points; it shows one decimal, e.g. 45.0.
		if (this.isDoneDrawing() && textPoint != null) {
			canvas.drawText(String.format("%.1f", degree), textPoint.x + translateX, textPoint.y + translateY, this.textPaint);
		}
	}
	@Override
	public void addPoint(PointF point) {
		MLog.a("points: " + this.points.size());
		// Taps after the third are ignored, so the angle stays defined by the first three.
		if (this.points.size() < 3) {
			this.points.add(point);
		}
		MLog.a("points: " + this.points.size());
		if (this.points.size() >= 3) {
			degree = this.calculateAngleDegree(this.points.get(0), this.points.get(1), this.points.get(2));
			this.setupMedianPoint();
		}
	}
	@Override
	public AngleDrawing buildInstance(final float startX, final float startY, Painter paint) {
		AngleDrawing ad = new AngleDrawing(startX, startY, paint);
		return ad;
	}
	@Override
	public boolean containPoint(PointF point) {
		// check if point belong to first->second or second->third line.
		PointF point1 = this.points.get(0);
		PointF point2 = this.points.get(1);
		PointF point3 = this.points.get(2);
		float dglobal1 = DrawingUtility.calculateDistance(point1, point2);
		float da0 = DrawingUtility.calculateDistance(point, point1);
		float da1 = DrawingUtility.calculateDistance(point, point2);
		
		float dglobal2 = DrawingUtility.calculateDistance(point2, point3);
		float db0 = DrawingUtility.calculateDistance(point, point2);
		float db1 = DrawingUtility.calculateDistance(point, point3);
		
		float diffa = da0 + da1 - dglobal1;
		float diffb = db0 + db1 - dglobal2;
		
		// By the triangle inequality, distance to both ends minus segment length is 0 on the
		// segment and grows away from it; e.g. for (0,0)-(100,0), point (50,10) gives about 1.98,
		// under 20, so it counts as a hit.
		if (diffa < 20 || diffb < 20) return true;
		return false;
	}
	public boolean isDoneDrawing() { // recalculates degree and text location when possible
		try {
			degree = this.calculateAngleDegree(this.points.get(0), this.points.get(1), this.points.get(2));
			this.setupMedianPoint();
		} catch(Exception e) {}
		return (this.points.size() >= 3);
	}
	@Override
	public List<Drawable2d> getDrawable2d(double zoomRate) {
		MLog.a("get drawable 2d");
		// Two floats per point, x then y, each multiplied by zoomRate.
		float[] lineVertCoord = new float[this.points.size() * 2];
		float[] lineColor = new float[this.points.size() * 2];
		for (int i = 0; i < this.points.size(); i++) {
			// scale coordinate
			lineVertCoord[i * 2] = this.points.get(i).x * ((float)zoomRate);
			lineVertCoord[i * 2 + 1] = this.points.get(i).y * ((float)zoomRate);
		}
		for (int i = 0; i < lineColor.length; i++) {
			lineColor[i] = lineVertCoord[i];
		}
		int rgb = this.paint.getColor();
		float[] rectColor = new float[] { Color.red(rgb)/255f, Color.green(rgb)/255f, Color.blue(rgb)/255f};
		Drawable2d d2d = new Drawable2d(lineVertCoord, lineColor, rectColor);
		d2d.setScale(new PointF(1f, 1f));
		d2d.setPosition(new PointF(0f, 0f));
		d2d.setLineWidth((int)this.paint.getStrokeWidth());
		
		int rgbText = this.textPaint.getColor();
		float[] textColor = new float[] { Color.red(rgbText)/255f, Color.green(rgbText)/255f, Color.blue(rgbText)/255f};
		// create text drawing2d for display number
		int textSize = (int)(this.textPaint.getTextSize() * zoomRate) / 2;
		// The export truncates the angle, so 45.7 becomes 45, while draw shows 45.7.
		int intDegree = (int)degree;
		Drawable2d textD2d = new Drawable2d(intDegree + "", textColor);
		textD2d.setScale(new PointF(1f, 1f));
		PointF tpScale = new PointF(this.textPoint.x * ((float)zoomRate), this.textPoint.y * ((float)zoomRate));
		textD2d.setPosition(tpScale);
		textD2d.setTextFont(textSize);
		// create list, and return
		List<Drawable2d> listRet = new ArrayList<Drawable2d>();
		listRet.add(d2d); // put line
		listRet.add(textD2d); // put text
		return listRet;
	}
}
