/*
 * A gallery thumbnail that remembers its position in the step sequence and, while marked selected,
 * draws a border over its image. The owning list changes the flag through setSelected, which
 * invalidates the view so onDraw repaints with or without the border. getIndex lets a click
 * handler map the view back to its step.
 */
package com.zenvetra.learnmode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Gallery;
import android.widget.ImageView;

import com.daldenix.utils.PropertiesLoader;
import com.zenvetra.R;

/**
 * The image item in the gallery view.
 */
public class GalleryImage extends ImageView {

    private int index;
    private Paint paint;
    private boolean selected;

    public GalleryImage(Context context, int index)
    {
        super(context);
        this.index = index;
        this.setScaleType(ScaleType.CENTER_INSIDE);
        // Fixed width from resources and full parent height. ImageArray scrolls by the same
        // dimension times the index, so both must stay equal for the scroll offset to land on the
        // right image.
        this.setLayoutParams(new Gallery.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.learn_gallery_img_width),
                Gallery.LayoutParams.MATCH_PARENT));

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
        paint.setColor(Color.parseColor(PropertiesLoader.learnBorderColorString()));
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image, over the view's full bounds, with a 4-pixel stroke.
        if(selected)
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    public int getIndex() {
        return index;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
