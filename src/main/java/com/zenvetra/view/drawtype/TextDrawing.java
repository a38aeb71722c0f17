/*
 * Draws and edits text anchored at (x,y), where y is the baseline of the first row. setText stores
 * the string and its rows, and drawing places the rows one text size apart. getDrawable2d emits
 * one Drawable2d per row at the export resolution. Moving and scaling shift the anchor, and
 * scaling also resizes the paint's text.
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

public class TextDrawing extends DrawingType {

    /**
     * Starts empty so that draw skips its rows until setText has filled multilineText.
     */
    private String text = "";
    private String[] multilineText;

    public TextDrawing() {
        super();
        name =  x+"-"+y+"-T";
    }

    public TextDrawing(float x, float y, Paint paint) {
        super(x,y,paint);
        name =  x+"-"+y+"-T";
    }

    @Override
    public void draw(Canvas canvas, Painter paint) {
        // one line per text row, each row offset by the text size
        if(!text.isEmpty()) for(int i=0;i<multilineText.length;i++)
            canvas.drawText(multilineText[i], x+translateX, y + i * paint.getTextSize()+translateY, paint);
        
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
        // Only this overload adds the selection outline; calling draw(Canvas, Painter) directly
        // draws just the rows.
        if(isSelected) drawBoundary(canvas,paint);
    }

    @Override
    public void setStartCoordinate(float x, float y) {}

    @Override
    public DrawingType makeInstance() {
        return null;
    }

    @Override
    public DrawingType buildInstance(float x, float y, Painter paint) {
        return new TextDrawing(x,y,paint);
    }

    @Override
    public void moveDistance(float dx, float dy) {
        x = x + dx;
        y = y + dy;
    }

    @Override
    public void scale(float scaleRatio) {
        scale(scaleRatio, 0, 0);
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public float getTextSize(){
      return paint.getTextSize();
    }

    public String getText(){
        return text;
    }

    public void setText(String text){
        this.text = text;
        // Keeps the rows in step with text: a\nb gives two rows. split drops trailing empty rows,
        // so a\n gives one.
        multilineText = text.split("\n");
    }

    @Override
    public void scale(float scaleRatio, float px, float py) {
        PointF sp = DrawingUtility.scaleLocation(x, y, scaleRatio, px, py);
        x = sp.x;
        y = sp.y;
        // Text size scales with the anchor, so ratio 1.5 turns size 20 into 30.
        paint.setTextSize(paint.getTextSize() * scaleRatio);
    }

    @Override
    public boolean containPoint(PointF pt) {
        // The hit box spans text length × text size to the right and one text size above the
        // baseline, covering only the first row. For example, 5 characters at size 20 from
        // (100,100) cover x 100 to 200 and y 80 to 100.
        if(pt.x >= x
                && pt.x <= x + text.length() * paint.getTextSize()
                && pt.y <= y
                && pt.y >= y - paint.getTextSize()) return true;
        return false;
    }

    @Override
    public RectF boundaryRect() {
        // The width is length × size, plus 10, and the box extends upward from the
        // baseline. Example: 10 characters at size 40 give 410 × 40.
        float rectWidth = (text.length() * paint.getTextSize()) + 10;
        float rectHeight = paint.getTextSize();
        return new RectF(x, y - rectHeight, x + rectWidth, y);
    }

    @Override
    public List<Drawable2d> getDrawable2d(double resolutionScale) {

        int color = paint.getColor();
        float[] colors = new float[3];
        colors[0] = (float) Color.red(color) / 255;
        colors[1] = (float) Color.green(color) / 255;
        colors[2] = (float) Color.blue(color) / 255;

        // Position, row spacing and font size are all scaled by resolutionScale.
        float newX = (float)(x * 1D *resolutionScale);
        float newY = (float)(y * 1D *resolutionScale);
        float textSize = (float)(paint.getTextSize() * 1D * resolutionScale);

        List<Drawable2d> drawList = new ArrayList<>();
        // Rows are split again from text, and row i sits i × the scaled size below the scaled
        // anchor. For example, y 100, size 20 and scale 1.5 put the rows at 150 and 180.
        String[] textArray = text.split("\n");
        for(int i = 0 ; i < textArray.length ; i ++){
            String sTxt = textArray[i];
            Drawable2d drawable2d = new Drawable2d(sTxt, colors);
            drawable2d.setScale(new PointF(1,1));
            drawable2d.setPosition(new PointF(newX, newY + i * textSize));
            // The font size is truncated, so 30.6 becomes 30.
            drawable2d.setTextFont((int)textSize);
            drawList.add(drawable2d);
        }

        return drawList;
    }
}
