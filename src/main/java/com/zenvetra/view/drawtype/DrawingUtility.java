/*
 * Static helpers for drawing annotations: plane distances, a strict point-in-frame test, scaling a
 * point about a centre, and moving and scaling a map of DrawingType objects from one rectangle
 * onto another. The map is static and shared. setDrawingPoints installs a copy of the caller's
 * map, and the one-view changeRect overloads and getDrawingPoints work on that copy. The overloads
 * taking a DrawingView work on the view's own map instead and redraw the view. reset() clears the
 * stored map's entries and sets the three public static fields back to "" or 0.
 */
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
    /**
     * Null until setDrawingPoints runs, so changeRect without a DrawingView has no drawings to
     * move before that call.
     */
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

    public static void changeRect(RectF fromRect, RectF toRect) {
        // The (int) casts truncate toward zero, so (10.7, -1.5) becomes (10, -1), and fractional
        // rect edges are lost before the transform.
        Rect _fromRect = new Rect((int) fromRect.left, (int) fromRect.top, (int) fromRect.right, (int) fromRect.bottom);
        Rect _toRect = new Rect((int) toRect.left, (int) toRect.top, (int) toRect.right, (int) toRect.bottom);
        changeRect(_fromRect, _toRect);
    }

    /**
     * Moves and scales the stored drawings from fromRect onto toRect.
     */
    public static void changeRect(Rect fromRect, Rect toRect) {
        if (fromRect == null || toRect == null) {
            return;
        }
        // Only widths set the factor, so both rects need the same aspect ratio. Example:
        // (100,50,500,350) to (0,0,800,600) gives ks=2, and (300,200) -> (200,150) -> (400,300).
        float ks = (float) toRect.width() / fromRect.width();
        // Each drawing is moved so fromRect's top-left sits at the origin, scaled about the
        // origin, then moved to toRect's top-left; the order matters because scaling first would
        // also scale the offset.
        float normalX = -fromRect.left;
        float normalY = -fromRect.top;
        // A failure part way leaves the drawings already visited transformed.
        try {
            for (DrawingType d : drawingPoints.values()) {
                d.moveDistance(normalX, normalY);
                d.scale(ks);
                d.moveDistance(toRect.left, toRect.top);
            }
        } catch (Exception e) {

        }
    }

    public static void changeRect(RectF fromRect, RectF toRect, DrawingView dv) {
        Rect _fromRect = new Rect((int) fromRect.left, (int) fromRect.top, (int) fromRect.right, (int) fromRect.bottom);
        Rect _toRect = new Rect((int) toRect.left, (int) toRect.top, (int) toRect.right, (int) toRect.bottom);
        changeRect(_fromRect, _toRect, dv);
    }

    /**
     * Unlike the overload above, this has no null check, so a null rect throws before the try
     * block.
     */
    public static void changeRect(Rect fromRect, Rect toRect, DrawingView dv) {
        // The source width must be nonzero, or ks is infinite.
        float ks = (float) toRect.width() / fromRect.width();
        float normalX = -fromRect.left;
        float normalY = -fromRect.top;
        // Uses the view's own map, not the static one, so setDrawingPoints has no effect here.
        LinkedHashMap<String, DrawingType> points = dv.getDrawingPoints();
        try {
            for (DrawingType d : points.values()) {
                d.moveDistance(normalX, normalY);
                d.scale(ks);
                d.moveDistance(toRect.left, toRect.top);
            }
            // Runs only if every drawing was transformed; an exception skips the redraw.
            dv.invalidate();
        } catch (Exception e) { }
    }

    /**
     * Example: p=(110,50), c=(100,50), zr=2 -> (120,50).
     */
    public static PointF scaleLocation(float px, float py, float zr, float cx, float cy) {
        float distX = px - cx;
        float distY = py - cy;
        // A zoom ratio below 1 pulls the point toward the centre, and a ratio above 1 pushes it
        // away; the centre itself never moves.
        distX *= zr;
        distY *= zr;
        float normalX = distX + cx;
        float normalY = distY + cy;
        return new PointF(normalX, normalY);
    }

    public static LinkedHashMap<String, DrawingType> getDrawingPoints() {
        // Returns the stored copy itself, so a caller's changes to it show in later changeRect
        // calls.
        return drawingPoints;
    }

    public static void setDrawingPoints(LinkedHashMap<String, DrawingType> points) {
        // Copies the map so later changes to the caller's map don't show here. The DrawingType
        // objects themselves are shared.
        drawingPoints = new LinkedHashMap<String, DrawingType>(points);
    }

    /**
     * Clears only the stored copy; the map first passed to setDrawingPoints keeps its entries.
     */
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
