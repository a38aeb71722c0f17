package com.zenvetra.utils;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zenvetra.view.drawtype.DrawingType;
import com.zenvetra.view.drawtype.DrawingView;

import java.util.LinkedHashMap;

public class DrawingUtility {
	public static final String ANNOTATION_STATE = "annotationState";
	public static String currDrawingType = "";
	public static int firstSize = 0;
	public static int landVdHInPort = 0;
	private static LinkedHashMap<String, DrawingType> drawingPoints = null;

	/* Calculate the distance between two points */
	public static float calculateDistance(float x1, float y1, float x2, float y2) {
		float dis = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		return dis;
	}

	public static float calculateDistance(PointF p1, PointF p2) {
		return calculateDistance(p1.x, p1.y, p2.x, p2.y);
	}

	public static float calculateDistance(Point p1, Point p2) {
		return calculateDistance(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Casting to int truncates toward zero, so 10.7 becomes 10 before the mapping.
	 */
	public static void changeRect(RectF fromRect, RectF toRect) {
		Rect _fromRect = new Rect((int) fromRect.left, (int) fromRect.top,
				(int) fromRect.right, (int)
				fromRect.bottom);
		Rect _toRect = new Rect((int) toRect.left, (int) toRect.top,
				(int) toRect.right, (int)
				toRect.bottom);
		changeRect(_fromRect, _toRect);
	}

	/**
	 * Maps the stored drawings from one rectangle onto another: moves them
	 * relative to the origin of fromRect, scales them by the width ratio and
	 * moves them to the origin of toRect.
	 * 
	 * @param fromRect size of from rectangle
	 * @param toRect   size of to rectangle
	 */
	public static void changeRect(Rect fromRect, Rect toRect) {
		// Works on the shared map from setDrawingPoints. It does nothing while that map is null;
		// an empty map just runs no loop.
		if (fromRect == null || toRect == null
				|| DrawingUtility.getDrawingPoints() == null) {
			return;
		}
		// Only the widths set the scale; heights are ignored. Example: fromRect width 200 and
		// toRect width 400 give scale 2. A zero-width fromRect gives an infinite or NaN scale.
		float scale = (float) toRect.width() / (float) fromRect.width();
		float normalX = -fromRect.left;
		float normalY = -fromRect.top;
		// The steps run in the order shift, scale, shift. In another order the rectangle offsets
		// would be scaled too.
		for (DrawingType d : DrawingUtility.getDrawingPoints().values()) {
			d.moveDistance(normalX, normalY);
			d.scale(scale);
			d.moveDistance(toRect.left, toRect.top);
		}
	}

	/**
	 * Maps the drawings of the given view from one rectangle onto another.
	 * 
	 * @param fromRect size of from rectangle
	 * @param toRect   size of to rectangle
	 */
	public static void changeRect(RectF fromRect, RectF toRect, DrawingView drawingView) {
		Rect _fromRect = new Rect((int) fromRect.left, (int) fromRect.top,
				(int) fromRect.right, (int)
				fromRect.bottom);
		Rect _toRect = new Rect((int) toRect.left, (int) toRect.top,
				(int) toRect.right, (int)
				toRect.bottom);
		changeRect(_fromRect, _toRect, drawingView);
	}

	/**
	 * Maps the drawings of the given view from one rectangle onto another:
	 * moves them relative to the origin of fromRect, scales them by the width
	 * ratio, moves them to the origin of toRect and redraws the view.
	 * 
	 * @param fromRect size of from rectangle
	 * @param toRect   size of to rectangle
	 */
	public static void changeRect(Rect fromRect, Rect toRect, DrawingView drawingView) {
		if (fromRect == null || toRect == null || drawingView == null) {
			return;
		}
		float scale = (float) toRect.width() / (float) fromRect.width();
		float normalX = -fromRect.left;
		float normalY = -fromRect.top;
		LinkedHashMap<String, DrawingType> points = drawingView.getDrawingPoints();
		for (DrawingType d : points.values()) {
			d.moveDistance(normalX, normalY);
			d.scale(scale);
			d.moveDistance(toRect.left, toRect.top);
		}

		drawingView.invalidate();
	}

	/**
	 * Example: point (6,4), scale 2, origin (2,2) gives relative (4,2), scaled (8,4), result
	 * (10,6).
	 */
	public static PointF scaleLocation(float pX, float pY, float scale, float originX, float originY) {
		float relativeX = pX - originX;
		float relativeY = pY - originY;
		relativeX *= scale;
		relativeY *= scale;
		float normalX = relativeX + originX;
		float normalY = relativeY + originY;
		return new PointF(normalX, normalY);
	}

	public static LinkedHashMap<String, DrawingType> getDrawingPoints() {
		return drawingPoints;
	}

	public static void setDrawingPoints(LinkedHashMap<String, DrawingType> points) {
		// This is a shallow copy. Later adds or removes on the caller's map do not show here, but
		// the DrawingType objects are shared, so changeRect moves the caller's drawings too. A
		// null map throws.
		DrawingUtility.drawingPoints = new LinkedHashMap<>(points);
	}

	public static void clearDrawingMaps() {
		if (drawingPoints != null) {
			drawingPoints.clear();
		}
	}

	public static void reset() {
		clearDrawingMaps();
		firstSize = 0;
		landVdHInPort = 0;
		currDrawingType = "";
	}
}
