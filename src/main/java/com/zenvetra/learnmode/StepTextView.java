/*
 * A step row text view that draws a border around itself while its public selected flag is set.
 * StepAdapter sets the flag when it builds the row, and onDraw paints the rectangle over the text.
 */
package com.zenvetra.learnmode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.AbsListView;
import android.widget.TextView;

import com.daldenix.utils.PropertiesLoader;
import com.zenvetra.R;

/**
 * The text view for the steps listed in Learn mode.
 */
public class StepTextView extends TextView {
    private Paint paint;
    public boolean selected;

    public StepTextView(Context context)
    {
        super(context);
        this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        // Minimum height of 60 pixels, with top and bottom padding taken from resources.
        this.setMinHeight(60);
        this.setPadding(0, (int) this.getContext().getResources().getDimension(R.dimen.learn_steplist_item_padding),
                0, (int) this.getContext().getResources().getDimension(R.dimen.learn_steplist_item_padding));
        // The learn text color set at the end of the constructor replaces this color.
        this.setTextColor(this.getResources().getColor(R.color.black));

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5.0f);
        // Colors come from PropertiesLoader as strings; Color.parseColor throws
        // IllegalArgumentException for a string it can't parse.
        paint.setColor(Color.parseColor(PropertiesLoader.learnBorderColorString()));
        this.setTextColor(Color.parseColor(PropertiesLoader.learnTextColorString()));
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The flag has no setter that invalidates, as GalleryImage has, so a change shows only
        // when the row is rebuilt, which StepAdapter does on every getView.
        if(selected)
            canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
    }
}
