/*
 * A free-hand polyline drawing, optionally ending in an arrow head, that stores its sampled touch
 * points and draws them as connected segments shifted by the inherited translation. Instances made
 * with the no-argument or boolean constructors carry no points and act as templates; buildInstance
 * and makeInstance produce real drawings from them. addPoint, moveDistance and scale each
 * recompute the two barb points through calculateArrowPoint. That method backs off from the tip to
 * a point 25 pixels back along the path and places barbs 15 pixels to either side on the
 * perpendicular. getDrawable2d exports the path and arrow head as scaled Drawable2d vertex arrays.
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

/**
 * Free-style drawing type for drawing application
 */

public class FreeStyleDrawing extends DrawingType {

    /**
     * Hit-test radius in pixels used by containPoint.
     */
    public static final int TOUCHABLE_DISTANCE = 20;
    /**
     * Sampled path points in untranslated touch coordinates; the first is the start point given to
     * the constructor.
     */
    protected ArrayList<PointF> points;
    /**
     * Barb ends of the arrow head, derived from points. They stay null until addPoint or a
     * transform runs on a path with at least two points.
     */
    private PointF firstArrowPoint;
    private PointF secondArrowPoint;
    private boolean isArrow;

    public FreeStyleDrawing(float x, float y, Paint p) {
        super(x, y, p);
        // The name doubles as the drawing's key in DrawingView and is built from the start
        // coordinates, so (12.0, 40.5) gives "12.0-40.5-F".
        name = x + "-" + y + "-" + "F";
        points = new ArrayList<PointF>();
        points.add(new PointF(x, y));
    }

    public FreeStyleDrawing(float x, float y, boolean isArrow, Paint p) {
        this(x, y, p);
        this.isArrow = isArrow;
    }

    /**
     * Template constructor: no point list is created, so this instance is used for building
     * drawings rather than for drawing.
     */
    public FreeStyleDrawing() {
        super();
        name = x + "-" + y + "-" + "F";
    }

    public FreeStyleDrawing(boolean isArrow) {
        this();
        this.isArrow = isArrow;
    }

    @Override
    protected void drawBoundary(Canvas canvas, Painter paint) {
        if (points.size() >= 2) {
            int currentColor = paint.getColor();
            double thick = paint.getStrokeWidth();

            paint.setColor(Color.YELLOW);
            paint.setStrokeWidth(2);

            float firstX = points.get(0).x + this.translateX;
            float firstY = points.get(0).y + this.translateY;
            PointF previousPoint = new PointF(firstX, firstY);
            for (int i = 1; i < points.size(); i++) {
                float pointX = points.get(i).x + this.translateX;
                float pointY = points.get(i).y + this.translateY;
                PointF currentPoint = new PointF(pointX, pointY);
                ParallelLines parallelLines = parallelLines(previousPoint, currentPoint, (float) (thick / 2));
                // draw left border line
                canvas.drawLine(parallelLines.firstLeftPoint.x, parallelLines.firstLeftPoint.y, parallelLines.secondLeftPoint.x, parallelLines.secondLeftPoint.y, paint);

                // draw right border line
                canvas.drawLine(parallelLines.firstRightPoint.x, parallelLines.firstRightPoint.y, parallelLines.secondRightPoint.x, parallelLines.secondRightPoint.y, paint);
                previousPoint = currentPoint;
            }

            paint.setColor(currentColor);
            paint.setStrokeWidth((float) thick);
        }
    }

    /**
     * The head needs at least three points and computed barbs. Each barb is a line from the last
     * point to one barb point, shifted by the same translation as the path.
     */
    private void drawArrow(Canvas canvas, Painter paint) {
        if (points.size() >= 3 && firstArrowPoint != null && secondArrowPoint != null) {
            PointF lastPoint = points.get(points.size() - 1);
            canvas.drawLine(lastPoint.x + translateX, lastPoint.y + translateY, firstArrowPoint.x + translateX, firstArrowPoint.y + translateY, paint);
            canvas.drawLine(lastPoint.x + translateX, lastPoint.y + translateY, secondArrowPoint.x + translateX, secondArrowPoint.y + translateY, paint);
        }
    }

    @Override
    public void draw(Canvas canvas, Painter paint) {
        // draw each line in drawing
        for (int i = 0; i < points.size() - 1; i++) {
            // Translation is added only at draw time, so a drag in progress leaves the stored
            // points untouched.
            PointF endPoint = points.get(i + 1);

            float startX = points.get(i).x + translateX;
            float startY = points.get(i).y + translateY;

            float endX = endPoint.x + translateX;
            float endY = endPoint.y + translateY;

            canvas.drawLine(startX, startY, endX, endY, paint);
        }

        if (isArrow) {
            drawArrow(canvas, paint);
        }

        if (isSelected) {
            drawBoundary(canvas, paint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        this.draw(canvas, paint);
    }

    @Override
    public void setStartCoordinate(float x, float y) {
        this.x = x;
        this.y = y;
        name = x + "-" + y + "-F";
    }

    @Override
    public FreeStyleDrawing makeInstance() {
        return new FreeStyleDrawing(x, y, isArrow, paint);
    }

    /**
     * Copies this template's arrow flag into the new drawing, which is how the template from
     * toArrowDrawing yields arrows.
     */
    @Override
    public FreeStyleDrawing buildInstance(float x, float y, Painter p) {
        return new FreeStyleDrawing(x, y, isArrow, p);
    }

    @Override
    public void moveDistance(float moveX, float moveY) {
        // Unlike the draw-time translation, moving changes the stored points themselves, and the
        // barbs are recomputed to follow them.
        for (PointF p : points) {
            p.x += moveX;
            p.y += moveY;
        }

        refreshArrowPoint();
    }

    @Override
    public void scale(float scale) {
        scale(scale, 0, 0);
    }

    @Override
    public void scale(float scale, float aroundX, float aroundY) {

        // DrawingUtility.scaleLocation moves each point toward or away from the pivot. The
        // painter's stroke width is multiplied by the same factor, so width 3 at scale 2 becomes
        // 6.
        for (PointF p : points) {
            PointF newPoint = DrawingUtility.scaleLocation(p.x, p.y, scale, aroundX, aroundY);
            p.x = newPoint.x;
            p.y = newPoint.y;
        }

        float newStrokeWidth = this.paint.getStrokeWidth() * scale;
        this.paint.setStrokeWidth(newStrokeWidth);

        refreshArrowPoint();
    }

    public void addPoint(PointF p) {
        // The barbs are recomputed on every added point so the head tracks the newest tip.
        points.add(p);
        refreshArrowPoint();
    }

    // make length of line at (secondPoint) and (point) equals to standardDistance
    private PointF adjustPoint(PointF secondPoint, double standardDistance, PointF point) {
        // Returns the point at standardDistance from point along the line toward secondPoint,
        // using ratio = distance / standardDistance and subtracting the offset divided by ratio.
        // With point (100,0), secondPoint (150,0) and 25, ratio is 2 and the result is (125,0).
        // Coinciding points return a copy of secondPoint, which avoids dividing by zero.
        float distance = DrawingUtility.calculateDistance(secondPoint, point);
        if (distance == 0) {
            return new PointF(secondPoint.x, secondPoint.y);
        }
        float ratio = (float) (distance / standardDistance);
        PointF result = new PointF(point.x - ((point.x - secondPoint.x) / ratio), point.y - ((point.y - secondPoint.y) / ratio));

        return result;
    }

    private List<PointF> calculateArrowPoint(List<PointF> freePoints) {
        // Returns null when the arrow flag is off or the list holds a single point; otherwise
        // returns the two barb points.
        List<PointF> arrowPoints = null;
        if (isArrow) {
            PointF secondPoint = null;
            int index = 2;
            int freePointsSize = freePoints.size();
            PointF point = freePoints.get(freePointsSize - 1);
            if (freePointsSize > 1) {
                float firstResultX = 0;
                float firstResultY = 0;
                float secondResultX = 0;
                float secondResultY = 0;
                PointF firstResultPoint;
                PointF secondResultPoint;

                // Walks back from the point before the tip until one lies at least 25 pixels away.
                // If the list runs out, the earliest point checked is kept, and adjustPoint then
                // puts secondPoint exactly 25 pixels from the tip in that point's direction.
                secondPoint = freePoints.get(freePointsSize - index);
                final double MIN_DISTANCE = 25;
                while (DrawingUtility.calculateDistance(point, secondPoint) < MIN_DISTANCE) {
                    index++;

                    if (freePoints.size() >= index) {
                        secondPoint = freePoints.get(freePoints.size() - index);
                    } else {
                        break;
                    }
                }

                // make length of line at (secondPoint) and (point) equals to MIN_DISTANCE
                secondPoint = adjustPoint(secondPoint, MIN_DISTANCE, point);

                // Within 5 pixels of vertical, the barbs sit 15 pixels left and right of
                // secondPoint; within 5 pixels of horizontal, they sit 15 pixels above and below.
                // The horizontal branch also keeps the perpendicular slope below from dividing by
                // a zero y difference.
                if (Math.abs(secondPoint.x - point.x) < 5) // arrow line in vertical form
                {
                    // draw arrow at height of secondPoint
                    firstResultX = secondPoint.x - 15;
                    firstResultY = secondPoint.y;

                    secondResultX = secondPoint.x + 15;
                    secondResultY = secondPoint.y;

                    firstResultPoint = new PointF(firstResultX, firstResultY);
                    secondResultPoint = new PointF(secondResultX, secondResultY);
                } else if (Math.abs(secondPoint.y - point.y) < 5) // arrow line in horizontal form
                {
                    // draw arrow at depth of secondPoint
                    firstResultX = secondPoint.x;
                    firstResultY = secondPoint.y - 15;

                    secondResultX = secondPoint.x;
                    secondResultY = secondPoint.y + 15;

                    firstResultPoint = new PointF(firstResultX, firstResultY);
                    secondResultPoint = new PointF(secondResultX, secondResultY);
                } else {
                    // Otherwise the barbs lie where the perpendicular through secondPoint meets a
                    // circle of radius 15 around it. If no intersection comes back, the left-right
                    // placement is used.
                    ScopeLine scopeLine = scopesOfLinePerpendicularAtPoints(secondPoint, point);
                    List<PointF> resultList = pointsInLine(scopeLine, 15, secondPoint);
                    if (resultList == null) {
                        firstResultX = secondPoint.x - 15;
                        firstResultY = secondPoint.y;

                        secondResultX = secondPoint.x + 15;
                        secondResultY = secondPoint.y;

                        firstResultPoint = new PointF(firstResultX, firstResultY);
                        secondResultPoint = new PointF(secondResultX, secondResultY);
                    } else {
                        firstResultPoint = resultList.get(0);
                        secondResultPoint = resultList.get(1);
                    }

                }


                arrowPoints = new ArrayList<PointF>();
                arrowPoints.add(firstResultPoint);
                arrowPoints.add(secondResultPoint);

            } else {
                MLog.a("arrow size: " + freePointsSize);
            }
        }

        return arrowPoints;
    }

    private void refreshArrowPoint() {
        // When calculateArrowPoint returns null, the previous barbs are kept.
        if (isArrow) {
            List<PointF> arrowPoints = calculateArrowPoint(points);
            if (arrowPoints != null) {
                firstArrowPoint = arrowPoints.get(0);
                secondArrowPoint = arrowPoints.get(1);
            }
        }
    }

    private ScopeLine scopesOfLinePerpendicularAtPoints(PointF R, PointF P) {
        // The slope of the line through R perpendicular to RP is -(P.x - R.x)/(P.y - R.y), with
        // the sign folded into the denominator. The intercept follows from requiring the line to
        // pass through R, so R (0,0) and P (30,40) give slope -0.75 and intercept 0.
        float lineScope = (P.x - R.x) / (R.y - P.y);
        float yScope = R.y - lineScope * R.x;
        ScopeLine scopeLine = new ScopeLine(lineScope, yScope);

        return scopeLine;
    }

    // calculate two roots for equation "axx + bx + c = 0"
    private List<Float> solutionsForSquareEquation(float a, float b, float c) {
        // Quadratic formula, returning null when the discriminant is negative. pointsInLine passes
        // a = slope squared plus one, which is at least 1, so dividing by 2a never divides by
        // zero.
        double delta = Math.pow(b, 2) - 4 * a * c;

        List<Float> result = null;
        if (delta >= 0) {
            double x1 = (-b + Math.sqrt(delta)) / (2 * a);
            double x2 = (-b - Math.sqrt(delta)) / (2 * a);

            result = new ArrayList<Float>();
            result.add((float) x1);
            result.add((float) x2);
        }

        return result;
    }

    private List<PointF> pointsInLine(ScopeLine scopeLine, float distance, PointF originPoint) {
        // Equation of the line is: y = ax + b
        float lineScope = scopeLine.lineScope;
        float yScope = scopeLine.yScope;

        // Equation of the circle is: (x - x0)^2 + (y - y0)^2 = d^2
        float x0 = originPoint.x;
        float y0 = originPoint.y;
        float d = distance;
        // Put y = ax + b into circle e quation --> solution for
        // squaredEquation: Ax^2 + Bx + C = 0
        float a = lineScope;
        float b = yScope;

        // Substituting y = ax + b into the circle gives (a²+1)x² + 2(ab - a·y0 - x0)x + x0² + (b -
        // y0)² - d² = 0, whose coefficients are A, B and C. For y = -0.75x, center (0,0) and d =
        // 15, this is 1.5625x² - 225 = 0, so x = ±12 and the points are (12,-9) and (-12,9).
        float A = a * a + 1;
        float B = -2 * (x0 - a * b + a * y0);
        float C = x0 * x0 + b * b + y0 * y0 - 2 * y0 * b - d * d;

        PointF firstPoint = null;
        PointF secondPoint = null;
        List<Float> result = solutionsForSquareEquation(A, B, C);
        List<PointF> pointsList = null;
        if (result != null) {
            float firstX = result.get(0);
            float firstY = a * firstX + b;
            float secondX = result.get(result.size() - 1);
            float secondY = a * secondX + b;

            firstPoint = new PointF(firstX, firstY);
            secondPoint = new PointF(secondX, secondY);

            pointsList = new ArrayList<PointF>();
            pointsList.add(firstPoint);
            pointsList.add(secondPoint);
        }

        return pointsList;
    }

    @Override
    public boolean containPoint(PointF p) {
        // Only the sampled vertices are tested, not the segments between them, and no translation
        // offset is added. A tap counts when it lies within 20 pixels of a stored point.
        for (PointF point : points) {
            if (DrawingUtility.calculateDistance(p, point) < TOUCHABLE_DISTANCE) {
                return true;
            }
        }

        return false;
    }

    public ArrayList<PointF> getPoints() {
        return points;
    }

    @Override
    public List<Drawable2d> getDrawable2d(double scaleRatio) {
        List<PointF> tempPoints = new ArrayList<PointF>();
        for (PointF pointF : points) {
            tempPoints.add(pointF);
        }

        MLog.a("temp point size: " + tempPoints.size());

        float[] texRect;
        float scaleFloat = (float) scaleRatio;

        // Points become a flat x,y array multiplied by scaleRatio, so (10,20) at ratio 0.5 becomes
        // 5,10. The texture array is an identical copy, and translation offsets are not included.
        float rect[] = new float[2 * tempPoints.size()];
        for (int i = 0; i < tempPoints.size(); i++) {
            rect[i * 2] = tempPoints.get(i).x * scaleFloat;
            rect[i * 2 + 1] = tempPoints.get(i).y * scaleFloat;

        }

        texRect = new float[rect.length];
        for (int i = 0; i < texRect.length; i++) {
            texRect[i] = rect[i];
        }

        int currentColor = this.paint.getColor();
        // Color channels become 0–1 floats and alpha is dropped, so a red channel of 255 becomes
        // 1.0.
        float[] color = {(float) Color.red(currentColor) / 255, (float) Color.green(currentColor) / 255, (float) Color.blue(currentColor) / 255};
        Drawable2d drawable2d = new Drawable2d(rect, texRect, color);

        drawable2d.setScale(new PointF(1f, 1f));
        drawable2d.setPosition(new PointF(0, 0));
        drawable2d.setLineWidth((int) this.paint.getStrokeWidth());

        List<Drawable2d> drawables = new ArrayList<Drawable2d>();
        drawables.add(drawable2d);

        // The arrow head is exported as a three-vertex sequence running from one barb through the
        // tip to the other. It is recomputed from the copied points rather than read from the
        // stored barb fields.
        if (isArrow) {
            List<PointF> arrowPoints = calculateArrowPoint(tempPoints);
            if (arrowPoints != null) {
                PointF firstArrowPoint = arrowPoints.get(0);
                PointF secondArrowPoint = arrowPoints.get(1);

                float[] arrowRect = new float[6];
                float[] arrowTex = new float[6];
                arrowRect[0] = firstArrowPoint.x * scaleFloat;
                arrowRect[1] = firstArrowPoint.y * scaleFloat;

                arrowRect[2] = tempPoints.get(tempPoints.size() - 1).x * scaleFloat;
                arrowRect[3] = tempPoints.get(tempPoints.size() - 1).y * scaleFloat;

                arrowRect[4] = secondArrowPoint.x * scaleFloat;
                arrowRect[5] = secondArrowPoint.y * scaleFloat;

                for (int i = 0; i < arrowTex.length; i++) {
                    arrowTex[i] = arrowRect[i];
                }

                PointF tempPosition = new PointF(0, 0);
                Drawable2d arrowDrawable = new Drawable2d(arrowRect, arrowTex, color);
                arrowDrawable.setScale(new PointF(1f, 1f));
                arrowDrawable.setPosition(tempPosition);
                arrowDrawable.setLineWidth((int) this.paint.getStrokeWidth());

                drawables.add(arrowDrawable);
            }
        }

        return drawables;
    }

    /**
     * A line in slope-intercept form, y = lineScope·x + yScope.
     */
    class ScopeLine {
        float lineScope;
        float yScope;

        public ScopeLine(float lineScope, float yScope) {
            this.lineScope = lineScope;
            this.yScope = yScope;
        }

    }
}
