/*
 * Controls a help text panel already present in an activity's layout, setting its text and
 * toggling visibility by switching the ScrollView's layout params between zero and a square size.
 * The size is fixed at construction from the display.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.view.Display;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldenix.utils.GeneralViewUtils;
import com.zenvetra.R;

public class FloatingTextView {
  private ScrollView scrollView;
  private RelativeLayout.LayoutParams layoutParams;
  private int size;

  public FloatingTextView(Activity context, String res) {
    TextView textView = (TextView) context.findViewById(R.id.txt_help);
    textView.setText(res);

    Display display = context.getWindowManager().getDefaultDisplay();
    // Takes the shorter display side times 0.3 on tablets or 0.4 otherwise; a 1080x1920 phone
    // gives 432, with the float product truncated back to int.
    size = display.getWidth() < display.getHeight() ? display.getWidth() : display.getHeight();
    size *= GeneralViewUtils.isTablet(context) ? 0.3F : 0.4F;
    scrollView = (ScrollView) context.findViewById(R.id.scroll_help);
    layoutParams
      = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

  }

  public void show() {
    layoutParams.width = size;
    layoutParams.height = size;
  }

  public void hide() {
    layoutParams.width = 0;
    layoutParams.height = 0;
  }

  public void showOrHide() {
    // Any width of zero or less counts as hidden.
    if (layoutParams.width <= 0) {
      show();
    } else {
      hide();
    }
  }

  public void setAlpha(float value) {
    scrollView.setAlpha(value);
  }

  public ScrollView getScrollView() {
    return scrollView;
  }

  public RelativeLayout.LayoutParams getLayoutParams() {
    return layoutParams;
  }
}
