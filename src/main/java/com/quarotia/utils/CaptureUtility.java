/*
 * Renders the current video frame into a new screen-sized bitmap, at the position and scale the
 * video view occupies on screen. The bitmap spans the display width and the display height minus
 * the status bar. The destination rectangle starts at the view's on-screen origin, corrected for
 * parts lying beyond the top or left edge of its visible area, and its size is scaled by the
 * view's scale factors.
 */
package com.quarotia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.Size;
import com.daldenix.utils.ZappaApplication;
import com.quarotia.videotextureview.VideoTextureView;

public class CaptureUtility {
    public static Bitmap capturedBitmap;

    /**
     * Stretches the whole frame into the destination rectangle; areas of the new bitmap outside
     * that rectangle stay transparent.
     */
    public static Bitmap captureVideo(VideoTextureView videoTextureView) {
        Size bitmapSize = resultBitmapSize();
        Bitmap bitmap = Bitmap.createBitmap((int) bitmapSize.width, (int) bitmapSize.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rectF = getCaptureVideoDestRect(videoTextureView);
        Bitmap frameBitmap = videoTextureView.getCurrentFrame();
        canvas.drawBitmap(frameBitmap, null, rectF, null);

        canvas.save();
        canvas.restore();
        return bitmap;
    }

    public static Size resultBitmapSize() {
        DisplayMetrics displayMetrics = ZappaApplication.getAppContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels - GeneralViewUtils.getStatusBarHeight(null);
        return new Size(width, height);
    }

    /**
     * Scales the video's own size by the view's scale; for example, 1280x720 at a scale of 1.5 on
     * both axes gives 1920x1080, anchored at the view's on-screen top-left.
     */
    public static RectF getCaptureVideoDestRect(VideoTextureView view) {
        Size captureSize = view.getVideoSize();
        int destWidth = (int) (captureSize.width * view.getScaleX());
        int destHeight = (int) (captureSize.height * view.getScaleY());
        Rect rect = getRectForView(view);
        int left = rect.left;
        int top = rect.top;
        RectF rectF = new RectF(left, top, left + destWidth, top + destHeight);
        return rectF;
    }

    /**
     * Same as getCaptureVideoDestRect, but sized from the view's laid-out width and height instead
     * of the video size.
     */
    public static RectF getCaptureDestRect(View view) {
        Size captureSize = new Size(view.getWidth(), view.getHeight());
        int destWidth = (int) (captureSize.width * view.getScaleX());
        int destHeight = (int) (captureSize.height * view.getScaleY());
        Rect rect = getRectForView(view);
        int left = rect.left;
        int top = rect.top;
        RectF rectF = new RectF(left, top, left + destWidth, top + destHeight);
        return rectF;
    }

    /**
     * getGlobalVisibleRect clips to the visible area, and a negative offset means the view starts
     * before that edge, so the offset is added back. For example, visible left 0 with offset.x
     * -100 gives left -100, the view's real origin.
     */
    public static Rect getRectForView(View view) {
        Rect rect = new Rect();
        Point offset = new Point();
        view.getGlobalVisibleRect(rect, offset);
        if (offset.x < 0) {
            rect.left += offset.x;
        }
        if (offset.y < 0) {
            rect.top += offset.y;
        }
        return rect;
    }
}
