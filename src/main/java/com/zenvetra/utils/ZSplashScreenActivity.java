/*
 * Shows a splash screen that picks one background image from a list by matching its aspect ratio
 * to the screen's, then places clickable TextViews over it at rectangles scaled from image pixels
 * to screen pixels. onCreate reads backgroundResIds and tempButtonRects, or their portrait and
 * landscape variants when hasOrientation is true, plus the optional titles and listeners. Nothing
 * in this class assigns those fields, so they must be set before super.onCreate runs. Buttons are
 * transparent unless isDebugging is set, which paints them red. After the layout is built, it asks
 * for audio, camera and storage permissions on API 23 and above.
 */
package com.zenvetra.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.zenvetra.R;

import java.util.ArrayList;

public class ZSplashScreenActivity extends Activity {
    public static final String EXTRA_BACKGROUND_RES_ID = "EXTRA_BACKGROUND_RES_ID";
    public static final String EXTRA_BACKGROUND_RES_ID_PORTRAIT = "EXTRA_BACKGROUND_RES_ID_PORTRAIT";
    public static final String EXTRA_BACKGROUND_RES_ID_LANDSCAPE = "EXTRA_BACKGROUND_RES_ID_LANDSCAPE";
    public static final String EXTRA_BUTTON_TITLE = "EXTRA_BUTTON_TITLE";
    public static final String EXTRA_BUTTON_RECT = "EXTRA_BUTTON_RECT";
    public static final String EXTRA_BUTTON_LISTENER = "EXTRA_BUTTON_LISTENER";
    public static final String EXTRA_BUTTON_PIVOT_WIDTH = "EXTRA_BUTTON_PIVOT_WIDTH";
    public static final String EXTRA_BUTTON_PIVOT_HEIGHT = "EXTRA_BUTTON_PIVOT_HEIGHT";
    public static final String EXTRA_HAS_ORIENTATION = "EXTRA_HAS_ORIENTATION";

    /**
     * Background image resource id
     */
    private int backgroundResId;

    /**
     * Background image resource ids
     */
    protected int[] backgroundResIds;

    /**
     * Background image resource ids for portrait layout
     */
    protected int[] portraitBackgroundResIds;

    /**
     * Background image resource ids for landscape layout
     */
    protected int[] landscapeBackgroundResIds;

    /**
     * Device's screen information
     */
    private int screenWidth;
    /**
     * Height of the usable area, which is the display height minus the status bar.
     */
    private int screenHeight;
    /**
     * Always the long side divided by the short side, so it is at least 1 in either orientation
     * and can be compared directly with ImageInfo.aspectRatio.
     */
    private float screenAspectRatio;
    protected int pivotScreenLayoutSize;
    /**
     * Index into backgroundResIds of the chosen image; -1 while no image has matched yet.
     */
    private int selectedIndex;

    /**
     * View root layout
     */
    private AbsoluteLayout rootLayout;

    /**
     * Buttons properties
     */
    protected String[] titles;
    /**
     * One row per background image, each holding that image's button rectangles in image pixel
     * coordinates.
     */
    private RectF[][] buttonRects;
    /**
     * Flat list of rectangles, grouped as numButtons entries for each background, in the same
     * order as backgroundResIds.
     */
    protected RectF[] tempButtonRects;
    protected RectF[] tempPortraitButtonRects;
    protected RectF[] tempLandscapeButtonRects;
    protected ArrayList<View.OnClickListener> listeners;

    /**
     * Flag for supporting orientation layout
     */
    protected boolean hasOrientation;

    public boolean isDebugging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_screen);
        getWindow().setBackgroundDrawable(null);

        // The orientation-specific arrays must be swapped in before backgroundResIds is read
        // below.
        if (hasOrientation) {
            if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                backgroundResIds = portraitBackgroundResIds;
            } else {
                backgroundResIds = landscapeBackgroundResIds;
            }
        }

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight() - getStatusBarHeight();
        screenAspectRatio = screenHeight > screenWidth ? (float) screenHeight / screenWidth : (float) screenWidth / screenHeight;
        Log.d("SplashDebug", "screen aspect ratio: " + screenAspectRatio);

        imageInfos = new ImageInfo[backgroundResIds.length];
        selectedIndex = -1;
        // Switches to image i-1 once the screen ratio falls at or below the midpoint between
        // images i-1 and i. For ratios 1.33, 1.6 and 1.78 and a screen of 1.5, i=1 gives midpoint
        // 1.465 and does not match. i=2 gives 1.69 and matches, so index 1 (1.6) is chosen. This
        // finds the nearest image only when the ratios are in ascending order. Entries after the
        // break stay null, but selectedIndex never exceeds i.
        for (int i = 0; i < backgroundResIds.length; i++) {
            imageInfos[i] = new ImageInfo(backgroundResIds[i]);
            //Select Image
            if (i >= 1) {
                float avgAspectRatio = (imageInfos[i].aspectRatio + imageInfos[i - 1].aspectRatio) / 2;
                Log.d("SplashDebug", "avgAspectRatio: " + avgAspectRatio + " i: " + i);
                if (screenAspectRatio <= avgAspectRatio) {
                    selectedIndex = i - 1;
                    break;
                }
            } else {
                if (screenAspectRatio <= imageInfos[i].aspectRatio) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        Log.d("SplashDebug", "selectedIndex: " + selectedIndex);
        // The screen is wider than every midpoint, so the last image is used.
        if (selectedIndex == -1) {
            selectedIndex = imageInfos.length - 1;
        }
        backgroundResId = backgroundResIds[selectedIndex];
        rootLayout = (AbsoluteLayout) findViewById(R.id.root_layout);
        rootLayout.setBackgroundResource(backgroundResId);
        if (hasOrientation) {
            if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                tempButtonRects = tempLandscapeButtonRects;
            } else {
                tempButtonRects = tempPortraitButtonRects;
            }
        }
        // Integer division, so for example 6 rectangles over 3 backgrounds gives 2 buttons each.
        // Rectangle 3 then lands at j=1, k=1.
        int numButtons = tempButtonRects.length / backgroundResIds.length;
        buttonRects = new RectF[backgroundResIds.length][];
        int j = -1;
        for (int i = 0; i < tempButtonRects.length; i++) {
            int k = i % numButtons;
            if (k == 0) {
                j++;
                buttonRects[j] = new RectF[numButtons];
            }
            buttonRects[j][k] = tempButtonRects[i];
        }
        Log.d("SplashDebug", "Raw Image size: " + imageInfos[selectedIndex].getWidth() + " x " + imageInfos[selectedIndex].getHeight());
        // X and Y are scaled separately, matching a background that is stretched to fill the area
        // without keeping its aspect ratio.
        float scaleX = (float) screenWidth / imageInfos[selectedIndex].getWidth();
        float scaleY = (float) screenHeight / imageInfos[selectedIndex].getHeight();

        RectF[] selectedRects = buttonRects[selectedIndex];
        int buttonColor = Color.TRANSPARENT;
        if (isDebugging) {
            buttonColor = Color.RED;
        }
        for (int i = 0; i < numButtons; i++) {
            RectF rect = selectedRects[i];
            // Scales the stored RectF objects in place, so afterwards the source array holds
            // screen coordinates.
            rect.left *= scaleX;
            rect.top *= scaleY;
            rect.right *= scaleX;
            rect.bottom *= scaleY;
            TextView button = new TextView(this);
            // titles and listeners are indexed by button position and need at least numButtons
            // entries when they are non-null.
            if (titles != null) {
                button.setText(titles[i]);
            }
            button.setBackgroundColor(buttonColor);
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            final int idx = i;
            if (listeners != null) {
                button.setOnClickListener(listeners.get(idx));
            }
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams((int) rect.width(), (int) rect.height(),
                    (int) rect.left, (int) rect.top);
            button.setLayoutParams(lp);
            rootLayout.addView(button);
        }

        requestPermission();
    }

    private final int PERMISSIONS_REQUEST = 123;
    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. If it is missing, all three permissions are
     * requested together under PERMISSIONS_REQUEST, and the system reports the outcome to
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        // Check Android SDK version
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        // Check permission
       int granted = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        if (granted != PackageManager.PERMISSION_GRANTED) {

            //Request permission
            String[] permission = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                    "android.permission.WRITE_EXTERNAL_STORAGE"};
            requestPermissions(permission, PERMISSIONS_REQUEST);
        }

    }

    /**
     * Reads the platform's status_bar_height dimension and returns 0 if the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("SplashDebug", "Status Bar Height: " + result);
        return result;
    }

    private int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Holds an image's pixel size and its long-to-short side ratio, read through the activity's
     * resources.
     */
    class ImageInfo {
        int imageResId;
        BitmapFactory.Options options;
        float aspectRatio;

        public ImageInfo(int imageResId) {
            this.imageResId = imageResId;
            options = new BitmapFactory.Options();
            // Decodes only the bounds, so outWidth and outHeight are filled without allocating the
            // bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), imageResId, options);
            aspectRatio = options.outHeight > options.outWidth ? (float) options.outHeight / options.outWidth : (float) options.outWidth / options.outHeight;
            Log.d("SplashDebug", "Image: " + options.outWidth + " - " + options.outHeight + " - Ratio Aspect: " + aspectRatio);
        }

        public int getWidth() {
            return options.outWidth;
        }

        public int getHeight() {
            return options.outHeight;
        }

        public float getAspectRatio() {
            return aspectRatio;
        }
    }
    /**
     * One entry per background, filled in onCreate up to the selected image.
     */
    private ImageInfo[] imageInfos;
}
