package com.zenvetra.view.drawtype;

import android.graphics.PointF;

/**
 * Used to find four corner points of a line
 * */
class ParallelLines {
    /**
     * firstLeftPoint–secondLeftPoint forms one side line and firstRightPoint–secondRightPoint the
     * other, as LineDrawing draws them.
     */
    public PointF firstLeftPoint;
    public PointF secondLeftPoint;
    public PointF firstRightPoint;
    public PointF secondRightPoint;
}
