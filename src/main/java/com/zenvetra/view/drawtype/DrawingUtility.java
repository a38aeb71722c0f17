package com.zenvetra.view.drawtype;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.LinkedHashMap;

public class DrawingUtility {
    public static final String ANNOTATION_STATE = "annotationState";
    public static String currDrawingType = "";
    public static int landVdHInPort;
    public static int firstSize;
    private static LinkedHashMap<String, DrawingType> drawingPoints;

    public static float calculateDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    public static float calculateDistance(PointF p1, PointF p2) {
        return calculateDistance(p1.x, p1.y, p2.x, p2.y);
    }

    public static float calculateDistance(Point p1, Point p2) {
        return calculateDistance(p1.x, p1.y, p2.x, p2.y);
    }

    public static boolean isPointBelongToFrame(PointF touchPoint, RectF frame) {
        // Strict comparisons, so a point on the edge is outside.
        return (frame.left < touchPoint.x && frame.top < touchPoint.y && frame.right > touchPoint.x && frame.bottom > touchPoint.y);
    }

    public static void changeRect(RectF _2dRect, RectF _opRect) {
        Rect _2drp = new Rect((int) _2dRect.left, (int) _2dRect.top, (int) _2dRect.right, (int) _2dRect.bottom);
        Rect _oprp = new Rect((int) _opRect.left, (int) _opRect.top, (int) _opRect.right, (int) _opRect.bottom);
        changeRect(_2drp, _oprp);
    }

    /**
     * from _2dRect, to _opRect
     */
    public static void changeRect(Rect _2dRect, Rect _opRect) {
        if (_2dRect == null || _opRect == null) {
            return;
        }
        // Only widths set the factor, so both rects need the same aspect ratio. Example:
        // (100,50,500,350) to (0,0,800,600) gives ks=2, and (300,200) -> (200,150) -> (400,300).
        float ks = (float) _opRect.width() / _2dRect.width();
        float normalX = -_2dRect.left;
        float normalY = -_2dRect.top;
        // A failure part way leaves the drawings already visited transformed.
        try {
            for (DrawingType d : drawingPoints.values()) {
                d.moveDistance(normalX, normalY);
                d.scale(ks);
                d.moveDistance(_opRect.left, _opRect.top);
            }
        } catch (Exception e) {

        }
    }

    public static void changeRect(RectF _2dRect, RectF _opRect, DrawingView dv) {
        Rect _2drp = new Rect((int) _2dRect.left, (int) _2dRect.top, (int) _2dRect.right, (int) _2dRect.bottom);
        Rect _oprp = new Rect((int) _opRect.left, (int) _opRect.top, (int) _opRect.right, (int) _opRect.bottom);
        changeRect(_2drp, _oprp, dv);
    }

    public static void changeRect(Rect _2dRect, Rect _opRect, DrawingView dv) {
        // The source width must be nonzero, or ks is infinite.
        float ks = (float) _opRect.width() / _2dRect.width();
        float normalX = -_2dRect.left;
        float normalY = -_2dRect.top;
        LinkedHashMap<String, DrawingType> drd = dv.getDrawingPoints();
        try {
            for (DrawingType d : drd.values()) {
                d.moveDistance(normalX, normalY);
                d.scale(ks);
                d.moveDistance(_opRect.left, _opRect.top);
            }
            dv.invalidate();
        } catch (Exception e) { }
    }

    /**
     * Example: p=(110,50), c=(100,50), zr=2 -> (120,50).
     */
    public static PointF scaleLocation(float px, float py, float zr, float cx, float cy) {
        float distX = px - cx;
        float distY = py - cy;
        distX *= zr;
        distY *= zr;
        float normalX = distX + cx;
        float normalY = distY + cy;
        return new PointF(normalX, normalY);
    }

    public static LinkedHashMap<String, DrawingType> getDrawingPoints() {
        return drawingPoints;
    }

    public static void setDrawingPoints(LinkedHashMap<String, DrawingType> points) {
        // Copies the map so later changes to the caller's map don't show here. The DrawingType
        // objects themselves are shared.
        drawingPoints = new LinkedHashMap<String, DrawingType>(points);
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
