/*
 * Button that paints its own pressed and released background colors from a touch listener, can
 * draw its text centered by hand, and can draw a stroked border over everything. setText measures
 * the text into textBound, which onDraw uses when useCustomDraw is on; setBorderColor creates the
 * border paint that onDraw checks for.
 */
package com.zenvetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldenix.utils.MLog;
import com.zenvetra.R;

public class CusButton extends Button {

  private Rect textBound;
  private int downColor;
  private int upColor;
  private Paint paint;
  public boolean useCustomDraw;
  private int borderColor;

  public CusButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public CusButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CusButton(Context context) {
    super(context);
    init();
  }

  private void init() {
    downColor = getContext().getResources().getColor(R.color.image_button_clicked);
    // setText can run from the superclass constructor before init, so textBound may already exist
    // here.
    if (textBound == null) textBound = new Rect();
    setBackground(null);
    setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          setBackgroundColor(downColor);
        } else if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
          // An upColor of 0 counts as unset, so the background is cleared rather than painted.
          if (upColor != 0) {
            setBackgroundColor(upColor);
          } else {
            setBackground(null);
          }
          MLog.a("UP COLOR: " + upColor);
        }
        // Returning false lets the button's normal touch and click handling still run.
        return false;
      }
    });
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (!useCustomDraw) {
      super.onDraw(canvas);
    } else {
      // Centers with the measured bounds: for a 200x100 view and a text bound of 80x30, x is
      // (200-80)/2 = 60 and the baseline y is (100+30)/2 = 65.
      canvas.drawText(getText().toString(),
        (this.getWidth() - textBound.width()) / 2,
        (this.getHeight() + textBound.height()) / 2,
        getPaint());
    }
    // The border is drawn last, so it sits on top of the text or the default drawing.
    if (paint != null) {
      canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
    }
  }

  @Override
  public void setText(CharSequence text, TextView.BufferType type) {
    super.setText(text, TextView.BufferType.NORMAL);
    // Calculate text bound for centralized alignment.
    if (textBound == null) textBound = new Rect();
    if (text == null) text = "";
    this.getPaint().getTextBounds(text.toString(), 0, text.length(), textBound);
  }

  @Override
  public void setTextColor(int color) {
    super.setTextColor(color);
    if (useCustomDraw)
      getPaint().setColor(color);
  }

  /**
   * The border paint is made once with a 5px stroke; later calls only change its color.
   */
  public void setBorderColor(int borderColor) {
    this.borderColor = borderColor;
    if (paint == null) {
      paint = new Paint();
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(5);
    }
    paint.setColor(borderColor);
  }

  public int getBorderColor() {
    return borderColor;
  }

  public void setDownColor(int downColor) {
    this.downColor = downColor;
  }

  public void setDownColorId(int downColorId) {
    downColor = getContext().getResources().getColor(downColorId);
  }

  public void setUpColor(int upColor) {
    this.upColor = upColor;
    setBackgroundColor(upColor);
    MLog.a("SET UP COLOR: " + upColor);
  }

  public void setUpColorId(int upColorId) {
    setUpColor(getContext().getResources().getColor(upColorId));
  }
}
