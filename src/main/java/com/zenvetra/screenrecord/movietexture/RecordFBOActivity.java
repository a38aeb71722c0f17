/*
 * Drives a render thread that plays an input video from external storage and records its GLES
 * output with drawn overlays to an MP4 file, also in external storage. onCreate starts the thread
 * and waits until it is ready, queues the input times and surface-created message, then sends the
 * encoder size derived from the display. A Choreographer callback re-posts itself each frame and
 * forwards the frame time as a draw message. The recording button builds the overlay list before
 * enabling recording, and destroySurface shuts the thread down and joins it; all messages go
 * through the thread's RenderHandler, which may be null.
 */
package com.zenvetra.screenrecord.movietexture;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.daldenix.utils.MLog;
import com.zenvetra.R;
import com.zenvetra.view.drawtype.AngleDrawing;
import com.zenvetra.view.drawtype.DrawingType;
import com.zenvetra.view.drawtype.FreeStyleDrawing;
import com.zenvetra.view.drawtype.LineDrawing;
import com.zenvetra.view.drawtype.OvalDrawing;
import com.zenvetra.view.drawtype.RectDrawing;
import com.zenvetra.view.drawtype.TextDrawing;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Demonstrates the recording of GLES rendering using a FBO + (fullFrameBlit->) on-screen EGLSurface + encoder.
 */
public class RecordFBOActivity extends Activity implements Choreographer.FrameCallback {
    private static final String TAG = "HUNG";

    /**
     * Mirrors the recording state last sent to the render thread; the button flips it and
     * destroySurface resets it.
     */
    private boolean mRecordingEnabled = false;
    public static final int BIT_RATE = 4000000;

    private boolean mBlitFramebufferAllowed = false;
    private static final int RECMETHOD_DRAW_TWICE = 0;
    private int mSelectedRecordMethod;
    /**
     * Root of external storage with a trailing slash; both the input clip and the recorded output
     * are resolved against it.
     */
    private String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/";
    /**
     * Encoder frame size, set only by prepareFormat; setupDrawableForThread scales overlays by
     * videoWidth against viewWidth.
     */
    private int videoWidth;
    private int videoHeight;
    private int viewWidth;
    private int viewHeight;

    private RenderThread mRenderThread;


    /**
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedRecordMethod = RECMETHOD_DRAW_TWICE;
        updateControls();
        // The render thread must exist before prepareFormat below, which reads its handler.
        prepareRenderThread();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        viewWidth = size.x;
        viewHeight = size.y;
        double aspectRatio = 1.0 * viewHeight / viewWidth;
        MLog.a("aspect ratio: " + aspectRatio);
        int videoWidth = 480;
        // keep the height a multiple of 4
        int videoHeight = (int) (videoWidth * aspectRatio / 4) * 4;
        prepareFormat(videoWidth, videoHeight);

        int mainThreadTid = (int)Thread.currentThread().getId();

        getWindow().setBackgroundDrawable(null);

    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause unhooking choreographer");
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume might be called after the render thread is set up
        if (mRenderThread != null) {
            Log.d(TAG, "onResume re-hooking choreographer");
            Choreographer.getInstance().postFrameCallback(this);
        }

        updateControls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroySurface();
    }

    private void setupDrawableForThread(){
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(6);
        paint.setTextSize(14);
        RectDrawing rect = new RectDrawing(100,100,paint);
        rect.updateRectF(300,300);
        OvalDrawing oval = new OvalDrawing(200,250,paint);
        oval.updateRectF(400,600);
        LineDrawing line = new LineDrawing(200,200,paint);
        line.updateRectF(300,300);
        FreeStyleDrawing free_style = new FreeStyleDrawing(100,100,paint);
        free_style.addPoint(new PointF(70,150));
        free_style.addPoint(new PointF(30,400));
        free_style.addPoint(new PointF(100,215));
        free_style.addPoint(new PointF(300,415));

        FreeStyleDrawing arrow = new FreeStyleDrawing(100,100,true,paint);
        arrow.addPoint(new PointF(150,200));
        arrow.addPoint(new PointF(50,300));
        arrow.addPoint(new PointF(30,415));
        AngleDrawing angle = new AngleDrawing(350,100,paint);
        angle.addPoint(new PointF(450,300));
        angle.addPoint(new PointF(350,350));

        paint.setColor(Color.WHITE);
        TextDrawing text = new TextDrawing(100,100,paint);
        text.setText("Khang is awesome");
        TextDrawing text2 = new TextDrawing(150,150,paint);
        text2.setText("Hello world 2");
        // Maps view coordinates to video coordinates, for example 480 / 1080, about 0.444, on a
        // 1080-wide display; each overlay receives this ratio through getDrawable2d.
        double ratio = 1.0 * videoWidth / viewWidth;
        MLog.a("angle drawing: " + angle);
        // Only these four drawings are turned into drawables for the recording.
        DrawingType[] listDrawings = {text, text2, angle, arrow};
        List<Drawable2d> listDrawable = new ArrayList<>();
        for (DrawingType dt: listDrawings){
            listDrawable.addAll(dt.getDrawable2d(ratio));
        }
        // The same overlays on every input time.
        mRenderThread.setDrawables(Collections.nCopies(mRenderThread.getNumberOfInputMillSecs(), listDrawable));
    }
    public void prepareRenderThread() {
        Log.d(TAG, "surfaceCreated holder=");

        File outputFile = new File(VIDEO_PATH, "fbo-gl-recording.mp4");
        mRenderThread = new RenderThread(new ActivityHandler(null,null), outputFile);
        mRenderThread.setName("RecordFBO GL render");
        mRenderThread.start();
        // Blocks until the thread signals readiness, so getHandler below can return its handler.
        mRenderThread.waitUntilReady();

        File inputFile = new File(VIDEO_PATH + "green_serve.mp4");
        mRenderThread.setInputFile1(inputFile);
        // Nine input times at 100 ms steps from 0 to 800; their count is what
        // getNumberOfInputMillSecs returns when the overlay list is copied per time.
        mRenderThread.addInputTime(0,-1);
        mRenderThread.addInputTime(100, -1);
        mRenderThread.addInputTime(200, -1);
        mRenderThread.addInputTime(300, -1);
        mRenderThread.addInputTime(400, -1);
        mRenderThread.addInputTime(500, -1);
        mRenderThread.addInputTime(600, -1);
        mRenderThread.addInputTime(700, -1);
        mRenderThread.addInputTime(800, -1);
        RenderHandler rh = mRenderThread.getHandler();
        if (rh != null) {
            // Sent before the first frame callback is posted, so the surface-created message is
            // queued ahead of any draw message.
            rh.sendSurfaceCreated();
        }

        // start the draw events
        Choreographer.getInstance().postFrameCallback(this);
    }

    public void prepareFormat(int videoWidth, int videoHeight){
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        RenderHandler rh = mRenderThread.getHandler();
        if (rh != null) {
            // Skipped if the handler is null, in which case the render thread never receives the
            // encoder size.
            rh.sendSurfaceChanged(this.videoWidth, this.videoHeight);
        }
    }
    /**
     * surfaceDestroyed.
     */

    public void destroySurface() {

        RenderHandler rh = mRenderThread.getHandler();
        if (rh != null) {
            // Shutdown is queued first and join then waits until the thread exits; if the handler
            // is null no join happens and the thread is dropped without waiting.
            rh.sendShutdown();
            try {
                mRenderThread.join();
            } catch (InterruptedException ie) {
                // not expected
                throw new RuntimeException("join was interrupted", ie);
            }
        }
        mRenderThread = null;

        mRecordingEnabled = false;

        // Stops doFrame from running again against the now-null mRenderThread.
        Choreographer.getInstance().removeFrameCallback(this);

        Log.d(TAG, "surfaceDestroyed complete");
    }

    /**
     * Choreographer callback, called when it's time to draw a frame.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        MLog.a("RecordFBOActivity.doFrame() - START");
        RenderHandler rh = mRenderThread.getHandler();
        if (rh != null) {
            MLog.a("RecordFBOActivity.doFrame() - send Draw Message");
            // Re-posting only when a handler exists keeps the frame loop running one frame at a
            // time; once the handler is null the loop ends until onResume posts again.
            Choreographer.getInstance().postFrameCallback(this);
            rh.sendDrawFrame(frameTimeNanos);
        }
        MLog.a("RecordFBOActivity.doFrame() - DONE");

    }

    // Called from render thread by RenderHandler.
    @SuppressWarnings("unused")
    void handleShowGlesVersion(int majorVersion) {
        TextView tv = (TextView) findViewById(R.id.statusText);
        tv.setText("" + majorVersion);

        if (majorVersion >= 3) {
            // GLES 3 or higher marks framebuffer blits as allowed.
            mBlitFramebufferAllowed = true;
            updateControls();
        }
    }

    // Called from render thread by RenderHandler.
    //
    // Updates the frame counter and frame rate.
    void handleUpdateFps(int framesSinceStart, int frameRate) {
        // Example: 120 frames at 60 fps shows "120 frame rate: 60".
        String str = framesSinceStart + " frame rate: " + frameRate;

        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText("" + str);
    }

    private void updateControls() {
    }

    /**
     * onClick handler for "start/stop recording" button.
     */
    public void clickToggleRecording(@SuppressWarnings("unused") View unused) {
        RenderHandler rh = mRenderThread.getHandler();
        if (rh != null) {
            Log.d(TAG, "clickToggleRecording");
            mRecordingEnabled = !mRecordingEnabled;
            if(mRecordingEnabled){
                // create draw list
                setupDrawableForThread();
            }
            updateControls();
            rh.setRecordingEnabled(mRecordingEnabled);
        }
    }

}
