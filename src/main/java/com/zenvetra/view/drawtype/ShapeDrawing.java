/*
 * Base for shapes whose geometry lives in rectF, which starts as a 30 × 30 box at the anchor (x,y)
 * and then stretches toward drag points.
 */
package com.zenvetra.view.drawtype;

import android.graphics.Paint;
import android.graphics.RectF;

public abstract class ShapeDrawing extends DrawingType {

    protected RectF rectF;

    public ShapeDrawing(float x, float y, Paint paint) {
        super(x, y, paint);
    }

	public ShapeDrawing() { super();}

    public void setDefaultRectF(){
        rectF = new RectF(x,y, x + 30, y + 30);
    }

    /**
     * The anchor and the drag point become opposite corners in sorted order. For example, anchor
     * (50,50) and point (20,80) give left 20, top 50, right 50 and bottom 80.
     */
    public void updateRectF(float x, float y){
        if(x < this.x){
            rectF.right = this.x;
            rectF.left = x;
        } else { rectF.left = this.x; rectF.right = x; }

        if(y < this.y){
            rectF.bottom =  this.y;
            rectF.top =  y;
        } else { rectF.top = this.y; rectF.bottom = y; }
    }
}
