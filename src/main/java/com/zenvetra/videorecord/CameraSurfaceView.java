/*
 * Shows a live camera preview and lets the user pinch to zoom and tap to focus. The camera is
 * opened in surfaceCreated and released in surfaceDestroyed. surfaceChanged picks a preview size,
 * sets the zoom limits and focus mode, resizes this view to the preview's aspect ratio and starts
 * the preview. A touch listener placed on a separate focus view reads the camera, the zoom
 * rectangle and the limits that surfaceChanged set. setCameraActivity has to run before the
 * surface callbacks, since both surfaceCreated and surfaceChanged call into that host interface.
 */
package com.zenvetra.videorecord;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.daldenix.utils.MLog;
import com.daldenix.utils.Size;
import com.daldenix.utils.ZappaApplication;
import com.zenvetra.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CameraSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {

    Paint paint;
    Camera camera;
    Size mPreviewSize;
    /**
     * Virtual rectangle that grows or shrinks with each pinch; its width divided by minZoomW gives
     * the zoom scale, so a rectangle equal to the display means no zoom.
     */
    RectF zoomRect;
    Rect touchRect;
    /**
     * The minimum is the display size and the maximum is the display size times the largest zoom
     * ratio; both are set only when the camera reports zoom support.
     */
    int minZoomW, minZoomH, maxZoomW, maxZoomH;

    com.zenvetra.view.CameraFocusView focusView;
    int cameraId;
    /**
     * Set when the view was shrunk to fit the preview's aspect ratio, and cleared once a later
     * surfaceChanged with a matching ratio has centered it.
     */
    private boolean shouldAdjustPosition;
    private int viewWidth, viewHeight;

    /**
     * Makes sure onCameraOpen reaches the host only once for this view, even though surfaceChanged
     * can run many times.
     */
    private boolean isCalledOnCameraOpen;
    private boolean isPreviewView;
    CameraInterface cameraActivity;

    public CameraSurfaceView(Activity activity, int cameraId) {
        super(activity);
        SurfaceHolder mHolder = getHolder();
        mHolder.addCallback(this);
        this.cameraId = cameraId;
        // The host activity's layout must contain the camera_focus view, because its touch
        // listener and size are used for zoom and tap-to-focus.
        focusView = (com.zenvetra.view.CameraFocusView)activity.findViewById(R.id.camera_focus);
        focusView.setOnTouchListener(new CameraListener());
        supportTouchEvents = true;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getContext().getResources().getColor(R.color.red));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

    }

    public void setCameraActivity(CameraInterface cameraActivity) {
        this.cameraActivity = cameraActivity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        // Kept so that surfaceChanged can center the resized surface inside the measured area.
        viewWidth = width;
        viewHeight = height;
        setMeasuredDimension(width, height);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (!isPreviewView) {
            if (!isCalledOnCameraOpen) {
                cameraActivity.onCameraOpen();
                isCalledOnCameraOpen = true;
            }
        }

        Camera.Parameters param;
        if (camera == null)
            return;
        param = camera.getParameters();

        // Zoom ratios are in hundredths; with a 1080x1920 display and a largest ratio of 400, the
        // scale is 4.0 and the maximum becomes 4320x7680.
        if (param.isZoomSupported()) {
            minZoomW = cameraActivity.getActivity().getWindowManager().getDefaultDisplay().getWidth();
            minZoomH = cameraActivity.getActivity().getWindowManager().getDefaultDisplay().getHeight();
            List<Integer> zoomRatios = param.getZoomRatios();
            float scale = zoomRatios.get(zoomRatios.size() - 1) / 100f;
            maxZoomW = (int) (minZoomW * scale);
            maxZoomH = (int) (minZoomH * scale);
            zoomRect = new RectF(0, 0, minZoomW, minZoomH);
        }

        // The focus mode is only set on the parameter object here and takes effect at
        // setParameters at the end of this method.
        List<String> focusModes = param.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }


        if (camera != null) {
            // Camera id 1 tries 640x480 first and the others try 1280x720 first; if the nearest
            // supported size is not exactly the preferred one, the other target's result is kept.
            if (cameraId == 1) {
                mPreviewSize = getOptimalPreviewSize(640, 480, camera);
                if (mPreviewSize.width != 640 || mPreviewSize.height != 480) {
                    mPreviewSize = getOptimalPreviewSize(1280, 720, camera);
                }
            } else {
                mPreviewSize = getOptimalPreviewSize(1280, 720, camera);
                if (mPreviewSize.width != 1280 || mPreviewSize.height != 720) {
                    mPreviewSize = getOptimalPreviewSize(640, 480, camera);
                }
            }
        }

        if (mPreviewSize != null) {
            param.setPreviewSize((int) mPreviewSize.width, (int) mPreviewSize.height);
        }
        MLog.a("preview size: " + mPreviewSize.width + " " + mPreviewSize.height);

        // Camera sizes are landscape, so for a portrait surface the width and height are swapped;
        // a 1280x720 preview on a 1080x1920 surface requests 720x1280.
        int requestWidth = w, requestHeight = h;
        if (mPreviewSize != null) {
            if (isPreviewView) {
                requestWidth = (int) mPreviewSize.width;
                requestHeight = (int) mPreviewSize.height;
            } else {
                if (w > h) {
                    requestWidth = (int) mPreviewSize.width;
                    requestHeight = (int) mPreviewSize.height;
                } else {
                    requestWidth = (int) mPreviewSize.height;
                    requestHeight = (int) mPreviewSize.width;
                }
            }
        }
        // Shrink the view to the preview's aspect ratio, centered within the surface
        if (w >= requestWidth || h >= requestHeight) {
            // Cross-multiplying compares aspect ratios without division. For a 1080x1800 surface
            // and a 720x1280 request, 1382400 > 1296000, so the width shrinks to 720*1800/1280 =
            // 1012 and the view is laid out from x 34 to 1046.
            if ((w * requestHeight) > (h * requestWidth)) {
                shouldAdjustPosition = true;
                int newWidth = (requestWidth * h / requestHeight);
                int startX = (w - newWidth) / 2;
                int endX = (w + newWidth) / 2;
                layout(startX, 0, endX, h);
            } else if ((h * requestWidth) > (w * requestHeight)) {
                shouldAdjustPosition = true;
                int newHeight = (requestHeight * w / requestWidth);
                int startY = (h - newHeight) / 2;
                int endY = (h + newHeight) / 2;
                layout(0, startY, w, endY);
            }
        }
        // Once the aspect ratio matches, center the view inside the measured area
        if (((w * requestHeight) == (h * requestWidth)) && shouldAdjustPosition) {
            shouldAdjustPosition = false;
            // Centers the surface in the size recorded by onMeasure; with viewWidth 1080 and w
            // 1012, startX is 34.
            int startX = (viewWidth - w) / 2;
            int startY = (viewHeight - h) / 2;
            int endX = startX + w;
            int endY = startY + h;
            layout(startX, startY, endX, endY);
            MLog.a("layout rect: " + startX + " " + startY + " " + w + " " + h);
        }

        // Passes the chosen preview size on to CameraActivity when that is the host.
        if (cameraActivity.getActivity() instanceof CameraActivity) {
            ((CameraActivity) cameraActivity.getActivity()).resultSize.width = mPreviewSize.width;
            ((CameraActivity) cameraActivity.getActivity()).resultSize.height = mPreviewSize.height;
        }

        // Runs on every surfaceChanged, so the preview size and focus mode are applied again each
        // time before the preview restarts.
        camera.setParameters(param);
        camera.startPreview();
    }

    public void setPreviewSize(Size previewSize) {
        mPreviewSize = previewSize;
    }

    /**
     * Opens the camera only if none is held. If opening the requested id gives null and any camera
     * exists, camera 0 is used instead. Camera.open throws a RuntimeException when the camera is
     * unavailable, and that case shows a toast.
     */
    public void surfaceCreated(SurfaceHolder holder) {

        try {

            if (camera == null) {
                camera = Camera.open(cameraId);

                if (camera == null) {
                    if (Camera.getNumberOfCameras() > 0) {
                        camera = Camera.open(0);
                    }
                }
                setCamera(camera);
            }
            // The host gets the camera before the preview display is attached.
            cameraActivity.setCamera(camera);
            camera.setPreviewDisplay(holder);

        } catch (IOException ioe) {
            ioe.printStackTrace(System.out);
        } catch (RuntimeException ex) {
            Toast.makeText(ZappaApplication.getAppContext(), "Cannot open camera", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isPreviewView() {
        return isPreviewView;
    }

    public void setPreviewView(boolean isPreviewView) {
        this.isPreviewView = isPreviewView;
    }


    /**
     * Nulling the camera after release makes the next surfaceCreated open it again; any exception,
     * such as a camera that was never opened, is only printed.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set to true in the constructor; when false, onTouch returns false and leaves the event
     * unconsumed.
     */
    boolean supportTouchEvents;

    /**
     * Set when a focus request is submitted, so that the next tap cancels a pending autofocus
     * first.
     */
    boolean focusing;

    /**
     * Returns null if the camera gives no parameters or no size list.
     */
    public Size getOptimalPreviewSize(int w, int h, Camera camera) {
        final double ASPECT_TOLERANCE = .2;

        Size optimalSize = null;
        Camera.Parameters p = camera.getParameters();
        if (p == null)
            return optimalSize;

        List<Camera.Size> sizes = p.getSupportedPreviewSizes();
        // Example: a 1280x720 target has a ratio of 1.778, so 640x480 (1.333) is outside the 0.2
        // tolerance, and of 1920x1080 and 1280x720 the one whose height is closest to 720 wins. On
        // a tie the earlier size is kept, because the comparison is strict.
        double targetRatio = (double) w / h;
        if (sizes == null)
            return optimalSize;

        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;
        if (w > h) {
            for (Camera.Size size : sizes) {
                MLog.a("getOptimalPreviewSize SIZE - " + size.width + " - " + size.height);
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE)
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = new Size(size.width, size.height);
                        minDiff = Math.abs(size.height - targetHeight);
                    }
            }
        } else {
            for (Camera.Size size : sizes) {
                MLog.a("getOptimalPreviewSize SIZE - " + size.width + " - " + size.height);
                double ratio = (double) size.height / size.width;
                if (Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE)
                    if (Math.abs(size.width - targetHeight) < minDiff) {
                        optimalSize = new Size(size.height, size.width);
                        optimalSize.height = size.width;
                        optimalSize.width = size.height;
                        minDiff = Math.abs(size.width - targetHeight);
                    }
            }
        }

        // If no size is within the aspect tolerance, the size with the closest height is taken
        // whatever its shape.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                MLog.a("getOptimalPreviewSize SIZE - " + size.width + " - " + size.height);
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = new Size(size.width, size.height);
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        MLog.a("getOptimalPreviewSize RESULT SIZE - " + optimalSize.width + " - " + optimalSize.height);
        return optimalSize;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera != null) {
            // Asks for a new measure and layout pass once a camera is attached.
            requestLayout();
        }
    }


    public void takePicture(Camera.PictureCallback pictureCallback) {
        // With no shutter or raw callbacks, only the JPEG data reaches pictureCallback.
        camera.takePicture(null, null, pictureCallback);
    }

    /**
     * Serves both as the touch handler on the focus view and as the callback for its own autofocus
     * requests.
     */
    private class CameraListener implements View.OnTouchListener, Camera.AutoFocusCallback {
        private float originDist;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!supportTouchEvents)
                return false;

            // Clears the pinch baseline when any finger lifts, so the next two-finger move starts
            // a fresh baseline rather than jumping.
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                originDist = 0;
            }
            if (event.getPointerCount() == 2) {
                Camera.Parameters param = camera.getParameters();
                if (!param.isZoomSupported())
                    return true;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    originDist = distance(event);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The first two-finger move after a reset only records the baseline distance
                    // and does not zoom.
                    if (originDist <= 0) {
                        originDist = distance(event);
                        invalidate();
                        return true;
                    }
                    float newDist = distance(event);
                    // The scale is relative to the previous move, because originDist is updated
                    // each time. With distances 200 then 220 the scale is 1.1, and a 1080-wide
                    // rectangle becomes 1188, clamped between minZoomW and maxZoomW.
                    double scale = 1.0 * newDist / originDist;
                    float newWidth, newHeight;
                    float oldWidth, oldHeight;
                    float oldX0, oldY0;
                    oldWidth = zoomRect.right - zoomRect.left;
                    oldHeight = zoomRect.bottom - zoomRect.top;
                    oldX0 = zoomRect.left;
                    oldY0 = zoomRect.top;
                    newWidth = (float) (oldWidth * scale);
                    newHeight = (float) (oldHeight * scale);
                    newWidth = newWidth < maxZoomW ? newWidth : maxZoomW;
                    newHeight = newHeight < maxZoomH ? newHeight : maxZoomH;
                    newWidth = newWidth > minZoomW ? newWidth : minZoomW;
                    newHeight = newHeight > minZoomH ? newHeight : minZoomH;
                    float offsetX, offsetY;
                    offsetX = newWidth - oldWidth;
                    offsetY = newHeight - oldHeight;
                    float newX0, newY0;
                    // Half the change is taken from each side, so the rectangle grows or shrinks
                    // around its center.
                    newX0 = oldX0 - (offsetX / 2);
                    newY0 = oldY0 - (offsetY / 2);
                    zoomRect.left = newX0;
                    zoomRect.top = newY0;
                    zoomRect.right = newX0 + newWidth;
                    zoomRect.bottom = newY0 + newHeight;
                    originDist = newDist;
                    // With a width of 1188 and minZoomW 1080 the target is 1.1, which is mapped to
                    // the first zoom index whose ratio is at least 109.
                    float targetScale = zoomRect.width() / minZoomW;
                    int zoomScale = getZoomLevel(targetScale, param);
                    // Zooms smoothly where the camera supports it; otherwise the zoom index is set
                    // directly through the parameters.
                    if (param.isSmoothZoomSupported())
                        camera.startSmoothZoom(zoomScale);
                    else {
                        param.setZoom(zoomScale);
                        camera.setParameters(param);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    originDist = 0;
                }
            } else if (event.getPointerCount() == 1) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (focusing)
                        camera.cancelAutoFocus();
                    Camera.Parameters param = camera.getParameters();
                    // The tap is still consumed when the device has no focus areas or no
                    // autofocus, but nothing happens.
                    if (!(param.getMaxNumFocusAreas() > 0))
                        return true;

                    List<String> focusModes = param.getSupportedFocusModes();
                    if (!focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                        return true;

                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Builds a 100-pixel square around the touch point, in the focus view's
                    // coordinates.
                    int gap = 50;
                    Rect touchRect = new Rect(x - gap, y - gap, x + gap, y + gap);
                    submitFocusAreaRect(param, touchRect);
                }
            }
            return true;
        }

        private void submitFocusAreaRect(Camera.Parameters param, Rect touchRect) {
            List<String> focusModes = param.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                camera.cancelAutoFocus();
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                // Focus areas run from -1000 to 1000 across the preview, whatever the view's size.
                Rect areaRect = new Rect(touchRect.left * 2000 / focusView.getWidth() - 1000,
                        touchRect.top * 2000 / focusView.getHeight() - 1000,
                        touchRect.right * 2000 / focusView.getWidth() - 1000,
                        touchRect.bottom * 2000 / focusView.getHeight() - 1000);
                // Clips rectangles near the edges; a touch at x 20 gives a left edge of -1055,
                // which becomes -1000.
                areaRect.intersect(-1000, -1000, 1000, 1000);
                // The single area gets weight 1000.
                Camera.Area area = new Camera.Area(areaRect, 1000);
                focusAreas.add(area);
                param.setFocusAreas(focusAreas);
                camera.setParameters(param);
                // The focus view marks the tapped square while focusing runs.
                focusView.setRect(touchRect);
                focusing = true;
                camera.autoFocus(this);
            }
        }

        // First zoom level whose ratio reaches the requested scale, or 0 if none does
        private int getZoomLevel(float scale, Camera.Parameters param) {
            List<Integer> allRatios = param.getZoomRatios();
            int result;
            for (result = 0; result < allRatios.size(); result++) {
                int ratio = allRatios.get(result);
                // Ratios are in hundredths, and subtracting one lets a ratio of 110 satisfy a
                // scale of 1.1 even when float error makes the product slightly above 110.
                if (ratio >= scale * 100 - 1)
                    return result;
            }
            return 0;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }

        /**
         * Straight-line distance between the first two pointers; only called when two pointers are
         * down.
         */
        private float distance(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }
    }


}
