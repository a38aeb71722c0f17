package com.zenvetra.learnmode;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.zenvetra.R;

import java.util.ArrayList;

/**
 * The image array holds all the image items each corresponds to one step in the video.
 * Responsible for handling scrolling/gallery movement.
 */
public abstract class ImageArray extends ArrayList<GalleryImage> implements View.OnClickListener {
    /**
     * Scroll offset is selectedIndex * imageWidth, e.g. index 3 with a 120px width scrolls to
     * x=360.
     */
    private int imageWidth;
    /**
     * Starts at 0, so the list must hold at least one image before the first selection.
     */
    private int selectedIndex;

    /**
     * The constructor.
     * Get the image width specified in resource file.
     * @param ctx context.
     */
    public ImageArray(Context ctx){
        imageWidth = (int)ctx.getResources().getDimension(R.dimen.learn_gallery_img_width);
    }

    /**
     * On image selected, i.e. highlight the border of the selected image.
     * @param parent the parent scroll view.
     * @param newSelectedImage the new choosed image.
     */
    public void onImageSelected(HorizontalScrollView parent, GalleryImage newSelectedImage){
        // get() throws if selectedIndex is out of range, including on an empty list.
        GalleryImage curImage = this.get(selectedIndex);
        curImage.setSelected(false);

        newSelectedImage.setSelected(true);
        this.selectedIndex = newSelectedImage.getIndex();

        parent.smoothScrollTo(selectedIndex * imageWidth,0);
    }

    /**
     * Same as above, but looks the new image up by position. index must be within the list.
     */
    public void onImageSelected(HorizontalScrollView parent, int index){
        GalleryImage curImage = this.get(selectedIndex);
        GalleryImage newSelectedImage = this.get(index);
        curImage.setSelected(false);

        newSelectedImage.setSelected(true);
        this.selectedIndex = newSelectedImage.getIndex();

        parent.smoothScrollTo(selectedIndex * imageWidth, 0);
    }
}
