/*
 * Image button with no padding or background that centers its image, tints it with the theme color
 * when one is set, and shows a pressed color while touched. It can also pass text to a separately
 * attached caption TextView.
 */
package com.zenvetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldenix.utils.PropertiesLoader;
import com.zenvetra.R;

public class CusImageButton extends ImageButton {

  /**
   * Attached from outside; while it is null, setCaptionText returns false and getCaptionText
   * returns null.
   */
  public TextView caption;

  public CusImageButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public CusImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CusImageButton(Context context) {
    super(context);
    init();
  }

  private void init() {
    setPadding(0, 0, 0, 0);
    setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    setBackground(null);

    // Set color filter (highlight) for image if needed.
    if (PropertiesLoader.getThemeColor() != 0) {
      setColorFilter(PropertiesLoader.getThemeColor());
    }

    setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          setBackgroundResource(R.color.image_button_clicked);
        } else if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
          setBackground(null);
        }
        // Returning false leaves normal touch and click handling in place.
        return false;
      }
    });
  }

  public boolean setCaptionText(String txt) {
    if (caption == null) {
      return false;
    } else {
      caption.setText(txt);
      return true;
    }
  }

  public String getCaptionText() {
    return caption == null ? null : caption.getText().toString();
  }

}
