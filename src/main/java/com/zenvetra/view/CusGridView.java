/*
 * Grid view that draws horizontal separator lines between rows of its children and can size itself
 * to the summed height of its rows. Both methods walk the children row by row, take each row's
 * tallest cell, and leave the running total in the public currHeight.
 */
package com.zenvetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.GridView;

import com.zenvetra.R;

public class CusGridView extends GridView {

  private Paint painter;
  private Paint labelPainter;

  public static final int NUM_COLS_PORTRAIT = 3;
  public static final int NUM_COLS_LANDSCAPE = 4;
  public static final int HORIZONTAL_SPACING = 2;

  public int currHeight;

  public CusGridView(Context context) {
    super(context);
    init();
  }

  public CusGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public CusGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    painter = new Paint(Paint.ANTI_ALIAS_FLAG);
    labelPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Separator lines are drawn with the grid_seperator color.
    painter.setColor(getResources().getColor(R.color.grid_seperator));
    labelPainter.setStyle(Paint.Style.FILL);

  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    int numOfChilds = getChildCount();
    int numOfRows = 1;
    // Counts separator lines, one fewer than rows: 7 children in 3 columns give 7/3 = 2 lines,
    // while 6 children give 6/3 - 1 = 1.
    if ( (numOfChilds % getNumColumns()) == 0) {
      numOfRows = (numOfChilds / getNumColumns()) - 1;
    } else {
      numOfRows = (numOfChilds / getNumColumns());
    }


    if (numOfRows > 0) {

      int vStartPos = getChildAt(0).getTop();
      int maxHeight = getChildAt(0).getHeight();
      int j = 1;
      while (j < getNumColumns()) {
        if (maxHeight < getChildAt(j).getHeight()) {
          maxHeight = getChildAt(j).getHeight();
        }
        j++;
      }

      // currHeight starts at the bottom of the first row, measured from the first child's top.
      currHeight = vStartPos + maxHeight;

      //draw horizontal lines of the grid
      for (int i = 0; i < numOfRows; i++) {
        // Each line sits at the bottom of the current row, after which the next row's tallest cell
        // is added.
        canvas.drawLine(0, currHeight, getWidth(), currHeight, painter);

        int start = j;
        // maxHeight is reset, so each row adds only its own tallest cell.
        maxHeight = 0;
        while (j < getNumColumns() + start && j < numOfChilds) {
          if (maxHeight < getChildAt(j).getHeight()) {
            maxHeight = getChildAt(j).getHeight();
          }
          j++;
        }

        currHeight = currHeight + maxHeight;
      }
    }
  }

  public void prepareHeight() {
    int numOfChilds = getChildCount();
    int numOfRows = 1;
    // Here numOfRows is the full row count rounded up: 5 children in 2 columns give 5/2 + 1 = 3
    // rows.
    if ( (numOfChilds % getNumColumns()) == 0) {
      numOfRows = (numOfChilds / getNumColumns());
    } else {
      numOfRows = (numOfChilds / getNumColumns()) + 1;
    }


    // Child heights are read directly, so the result is only meaningful once the children have
    // been laid out; with no children nothing changes.
    if (numOfChilds > 0) {

      int vStartPos = getChildAt(0).getTop();
      int maxHeight = getChildAt(0).getHeight();
      int j = 1;
      while (j < getNumColumns() && j < numOfChilds) {
        if (maxHeight < getChildAt(j).getHeight()) {
          maxHeight = getChildAt(j).getHeight();
        }
        j++;
      }

      currHeight = vStartPos + maxHeight;

      //prepare height of the grid
      for (int i = 1; i < numOfRows; i++) {
        int start = j;
        maxHeight = 0;
        while (j < getNumColumns() + start && j < numOfChilds) {
          if (maxHeight < getChildAt(j).getHeight()) {
            maxHeight = getChildAt(j).getHeight();
          }
          j++;
        }

        currHeight = currHeight + maxHeight;
      }

      // Sets the layout height to the bottom of the last row.
      getLayoutParams().height = currHeight;
    }
  }
}
