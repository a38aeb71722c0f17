/*
 * A Button used as a tab that switches between selected and unselected background and text colours
 * and outlines itself with a 3-pixel border. Colours are fixed once in init from PropertiesLoader.
 * Every constructor calls init, so each instance starts unselected.
 */
package com.zenvetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.daldenix.utils.PropertiesLoader;
import com.zenvetra.view.drawtype.Painter;

public class TabButton extends Button {
    private int selectColor;
    private int unselectColor;
    private Paint strokePaint;
    private int selectTextColor;
    private int unselectTextColor;
    private int borderColor;

    public TabButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        // With a nonzero theme colour, the selected state is the theme colour with white text and
        // the unselected state reverses them. With zero, the bar background colour and a fixed
        // opaque colour are used, both with white text and border.
        if (PropertiesLoader.getThemeColor() != 0) {
            unselectColor = Color.WHITE;
            selectColor = PropertiesLoader.getThemeColor();
            unselectTextColor = selectColor;
            selectTextColor = unselectColor;
            borderColor = selectColor;
        } else {
            unselectColor = PropertiesLoader.getBarBackgroundColor();
            selectColor = Color.argb(255, 245, 197, 3);
            unselectTextColor = Color.WHITE;
            selectTextColor = Color.WHITE;
            borderColor = Color.WHITE;
        }
        strokePaint = new Painter(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setAlpha(255);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
        strokePaint.setColor(borderColor);
        // New tabs start in the unselected colours; callers switch them with select and unselect.
        unselect();
    }

    public void select() {
        setBackgroundColor(selectColor);
        setTextColor(selectTextColor);
    }

    public void unselect() {
        setBackgroundColor(unselectColor);
        setTextColor(unselectTextColor);
    }

    protected void onDraw(Canvas canvas) {
        // The stroke-only rectangle is drawn before super.onDraw, so the button text paints over
        // the border. The stroke is centred on the view edges, so part of it falls outside the
        // bounds.
        canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);

        super.onDraw(canvas);
    }
}
