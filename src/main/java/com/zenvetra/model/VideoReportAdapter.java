/*
 * Records a "video report" of one or two playing VideoTextureView players together with on-screen
 * drawings and microphone audio. The constructor adds a red elapsed-time label and a blinking
 * indicator to the activity's root layout, then builds a ScreenRecorder and an AudioRecorder.
 * startRecording starts audio and two background tasks that share the recording flag. RecordThread
 * samples playback positions, view rectangles and drawing snapshots about every 30 ms into the
 * ScreenRecorder, and FlashThread ticks each second to blink the indicator and advance the label.
 * stopRecording leads to startProcessing, which passes the audio file to the ScreenRecorder and
 * shows progress through DialogThread; setupVideoViews rebuilds players and recorders for another
 * take.
 */
package com.zenvetra.model;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.utils.PropertiesLoader;
import com.daldenix.utils.Size;
import com.daldenix.utils.VideoAndFileUtils;
import com.github.lassana.recorder.AudioRecorder;
import com.github.lassana.recorder.AudioRecorderBuilder;
import com.quarotia.utils.CaptureUtility;
import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.R;
import com.zenvetra.VideoActivity;
import com.zenvetra.dualview.DualVideoActivity;
import com.zenvetra.dualview.SyncVideoActivity;
import com.zenvetra.screenrecord.movietexture.Drawable2d;
import com.zenvetra.screenrecord.movietexture.ScreenRecorder;
import com.zenvetra.singleview.SingleVideoActivity;
import com.zenvetra.view.drawtype.DrawingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * adapter class used for implementing all actions of video report
 */
public class VideoReportAdapter {
    private VideoActivity act;
    private TextView timeCountTxt;
    private ImageView flashing;
    public VideoTextureView videoView;
    /**
     * Second player, only set for dual-view activities and null for a single view; startProcessing
     * and setupVideoViews check it before use.
     */
    private VideoTextureView videoView2;
    /**
     * Shared loop flag for RecordThread and FlashThread; each task sets it true when its
     * background work starts, both loops exit once startProcessing clears it, and isRecording
     * reports it.
     */
    private boolean recording;
    private RecordThread recordThread;
    /**
     * Set to null by startProcessing and recreated only by setupAudioRecorder, so pauseRecording
     * and resumeRecording need a recorder built since the last processing run.
     */
    private AudioRecorder audioRecorder = null;
    private static final String AUDIO_NAME = "cricket_audio.mp3";
    /**
     * Fixed output file under the recorder's public path; setupAudioRecorder deletes it before
     * each new recorder, and startProcessing hands the same path to the ScreenRecorder.
     */
    private String audioPath = ScreenRecorder.PUBLIC_PATH + AUDIO_NAME;
    private AudioRecorder.OnStartListener audioRecorderStartListener = new AudioRecorder.OnStartListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onException(Exception e) {

        }
    };
    /**
     * Pause callback that only logs the name of the file being recorded; startProcessing and
     * pauseRecording both pass it.
     */
    private AudioRecorder.OnPauseListener audioRecorderPauseListener = new AudioRecorder.OnPauseListener() {

        @Override
        public void onPaused(String activeRecordFileName) {
            Log.d("TAVIN", "active record filename: " + activeRecordFileName);
        }

        @Override
        public void onException(Exception e) {

        }
    };
    private ScreenRecorder screenRecorder;
    /**
     * Current indicator drawable toggled by flash; it starts at 0, so the first tick sets
     * screen_record_off and the image only turns on at the second tick.
     */
    private int flashingResId;
    private ImageButton stopRecordBtn;
    /**
     * Current stop-button drawable toggled by flash alongside the indicator; from 0 the first tick
     * picks the red image and clears any color filter.
     */
    private int stopRecResId;
    public static final String TIME_COUNT = "Recording Now: ";
    public static final int INVALID_TIME = -1;
    /**
     * While true, storeRecordData adds no samples and the audio is paused, so paused time is left
     * out of both streams.
     */
    public boolean isVideoRecordingPaused;

    public VideoReportAdapter(VideoActivity act, TextView timeCountTxt, ImageView flashing) {
        this.act = act;
        MLog.a("activity: " + this.act);
        this.timeCountTxt = timeCountTxt;
        this.flashing = flashing;
        stopRecordBtn = (ImageButton) act.findViewById(R.id.stop_record_btn);
        // Any activity that is not a SingleVideoActivity is cast to DualVideoActivity, so other
        // VideoActivity types would throw ClassCastException here.
        if (act instanceof SingleVideoActivity) {
            videoView = ((SingleVideoActivity) act).getVideoView();
        } else {
            DualVideoActivity dualAct = (DualVideoActivity) act;
            videoView = dualAct.getFirstVideoView();
            videoView2 = dualAct.getSecondVideoView();
        }
        // The root is taken as the first child of the content frame and must be a RelativeLayout
        // for the rules below to apply.
        RelativeLayout rootView = (RelativeLayout) (((FrameLayout) act.getWindow()
                .getDecorView().findViewById(android.R.id.content)).getChildAt(0));
        // Height 0 keeps the label hidden until open() gives it WRAP_CONTENT; close() sets it back
        // to 0.
        RelativeLayout.LayoutParams timeCountLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                0);
        timeCountLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        timeCountLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeCountTxt.setLayoutParams(timeCountLp);
        timeCountTxt.setTypeface(timeCountTxt.getTypeface(), Typeface.BOLD);
        timeCountTxt.setTextColor(act.getResources().getColor(R.color.red));
        if (GeneralViewUtils.isTablet(act)) {
            timeCountTxt.setTextSize(20);
        } else {
            timeCountTxt.setTextSize(15);
        }
        // Shows "Recording Now: 00:00" before any recording starts, since 0 ms formats as minutes
        // and seconds with maxChar 12.
        setTimeCountText(0);
        rootView.addView(timeCountTxt);
        // Layouts with a top_video_title view get it placed below the label; when that lookup
        // fails, the catch pushes both name labels down by the label's text size instead, except
        // in SyncVideoActivity, where nothing is adjusted.
        try {
            RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.top_video_title)
                    .getLayoutParams();
            topLp.addRule(RelativeLayout.BELOW, timeCountTxt.getId());
        } catch (Exception e) {
            if (!(act instanceof SyncVideoActivity)) {
                RelativeLayout.LayoutParams tempLp = (RelativeLayout.LayoutParams) rootView.findViewById(R.id
                        .name_lbl1).getLayoutParams();
                tempLp.topMargin = (int) timeCountTxt.getTextSize();
                tempLp = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.name_lbl2).getLayoutParams();
                tempLp.topMargin = (int) timeCountTxt.getTextSize();
            }
        }
        // Width is twice the text size in pixels, e.g. 30 px text gives a 60 px wide indicator;
        // like the label, height stays 0 until open().
        int flashSize = (int) timeCountTxt.getTextSize() * 2;
        RelativeLayout.LayoutParams flashingLp = new RelativeLayout.LayoutParams(flashSize, 0);
        flashingLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        flashingLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        flashing.setLayoutParams(flashingLp);
        flashing.setImageResource(R.drawable.screen_record_off);
        rootView.addView(flashing);

        setupScreenRecorder();
        setupAudioRecorder();
    }

    /**
     * The single-view recorder gets null for the second path; the dual path re-reads both views
     * from the activity so a rebuild after setupVideoViews uses the current players.
     */
    private void setupScreenRecorder() {
        if (act instanceof SingleVideoActivity) {
            screenRecorder = new ScreenRecorder(act, videoView.getVideoPath(), null);
            screenRecorder.setVideoOrientation(videoView.getVideoRotation(), 0);
        } else {
            DualVideoActivity dualAct = (DualVideoActivity) act;
            videoView = dualAct.getFirstVideoView();
            videoView2 = dualAct.getSecondVideoView();
            screenRecorder = new ScreenRecorder(act, videoView.getVideoPath(), videoView2.getVideoPath());
            screenRecorder.setVideoOrientation(videoView.getVideoRotation(), videoView2.getVideoRotation());
        }
    }

    /**
     * Removes any earlier audio file so each take starts fresh, then builds a recorder writing
     * MPEG-4 with AMR-NB encoding to audioPath.
     */
    private void setupAudioRecorder() {
        File audioFile = new File(audioPath);
        if (audioFile.exists()) {
            audioFile.delete();
        }
        MLog.a("video report, audio path: " + audioPath);
        AudioRecorder.MediaRecorderConfig config = new AudioRecorder.MediaRecorderConfig(
                65536,
                MediaRecorder.OutputFormat.MPEG_4,
                0,
                MediaRecorder.AudioEncoder.AMR_NB
        );
        audioRecorder = AudioRecorderBuilder.with(act)
                .fileName(audioPath)
                .config(config)
                .loggable()
                .build();
    }

    public void open() {
        showHideComponents(ViewGroup.LayoutParams.WRAP_CONTENT, (int) timeCountTxt.getTextSize() * 2);
    }

    public void close() {
        showHideComponents(0, 0);
    }

    /**
     * Shows or hides the label and indicator by changing only their heights, so they stay in the
     * layout and keep their positions.
     */
    private void showHideComponents(int timeCountTxtHeight, int flashingHeight) {
        timeCountTxt.getLayoutParams().height = timeCountTxtHeight;
        timeCountTxt.requestLayout();

        flashing.getLayoutParams().height = flashingHeight;
        flashing.requestLayout();
    }

    /**
     * Orientation stays locked until the processing dialog is dismissed or cancelled. Audio starts
     * before the screen recorder is reset, and both tasks run on the thread-pool executor because
     * the default serial executor would hold FlashThread back until RecordThread's endless loop
     * finished.
     */
    public void startRecording() {
        MLog.a("START RECORDING");
        GeneralViewUtils.lockOrientation(act);
        setTimeCountText(0);
        audioRecorder.start(audioRecorderStartListener);
        screenRecorder.reset();
        recordThread = new RecordThread();
        recordThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        FlashThread flashThread = new FlashThread();
        flashThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the UI thread after stopRecording's delay; the sample time count from the recorder
     * becomes both the dialog maximum and the frame-index target that DialogThread waits for.
     */
    private void startProcessing() {

        GeneralViewUtils.lockOrientation(act);

        int max = screenRecorder.getNumberOfInputMillSecs();

        // Unlocking in both dismiss and cancel pairs with the lock in startRecording, so either
        // way of closing the dialog frees orientation.
        final ProgressDialog progressDialog = new ProgressDialog(act) {
            @Override
            public void dismiss() {
                GeneralViewUtils.unlockOrientation(act);
                super.dismiss();
            }

            @Override
            public void cancel() {
                GeneralViewUtils.unlockOrientation(act);
                super.cancel();
            }


        };
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Processing video");
        progressDialog.setMessage("0%");
        progressDialog.setMax(max);
        // Players are released with their positions saved before processing starts;
        // setupVideoViews later starts new players.
        videoView.releaseAndSavePos();
        if (videoView2 != null) {
            videoView2.releaseAndSavePos();
        }
        // Audio is paused, not stopped, and the reference is dropped; a new recorder appears only
        // through setupAudioRecorder.
        audioRecorder.pause(audioRecorderPauseListener);
        audioRecorder = null;
        screenRecorder.startProcessing(progressDialog, audioPath);
        close();

        // Clearing the flag ends both sampling loops; RecordThread's onPostExecute then resets the
        // indicator and stop button. Without a RecordThread the method returns before any dialog
        // is shown, though processing has already been started.
        if (recordThread != null) {
            recording = false;
        } else {
            return;
        }

        final DialogThread dialogThread = new DialogThread(progressDialog, max);
        // Stop aborts processing, restarts the players and rebuilds both recorders through
        // setupVideoViews, then cancels the polling task.
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Stop", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                screenRecorder.stopProcessing();
                setupVideoViews();
                dialogThread.cancel(true);
            }
        });
        // If the dialog cannot be shown, dismissing it still runs the override that unlocks
        // orientation; the polling task starts either way.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
        dialogThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The activity is paused first, and processing starts 300 ms later on the UI thread; the
     * Handler is created on the calling thread, so that thread needs a Looper.
     */
    public void stopRecording() {
        act.pause();
        Handler handlerTimer = new Handler();
        handlerTimer.postDelayed(new Runnable() {

            @Override
            public void run() {
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        startProcessing();
                    }
                });
            }
        }, 300);
    }

    /**
     * New players start at once, while the screen and audio recorders are rebuilt 300 ms later,
     * since setupScreenRecorder reads each player's path and rotation.
     */
    public void setupVideoViews() {
        videoView.startNewPlayer();
        if (videoView2 != null) {
            videoView2.startNewPlayer();
        }
        Handler handlerTimer = new Handler();
        handlerTimer.postDelayed(new Runnable() {

            @Override
            public void run() {
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setupScreenRecorder();
                        setupAudioRecorder();
                    }
                });
            }
        }, 300);
    }

    /**
     * Ticks once per second; count holds elapsed milliseconds, so after 5 ticks the label reads
     * "00:05". The check after sleeping skips a last tick once recording is cleared, and on an
     * exception count -1 becomes 0 seconds, showing "00:00".
     */
    private class FlashThread extends AsyncTask<Void, Void, Void> {
        int count = 0;
        int period = 1000;

        @Override
        protected Void doInBackground(Void... params) {
            MLog.a("START FLASH - doInBackground 1");
            recording = true;
            try {
                MLog.a("START FLASH - doInBackground 2");
                while (recording) {
                    Thread.sleep(period);
                    if (!recording) {
                        break;
                    }
                    count += period;
                    publishProgress();
                }
                MLog.a("START FLASH - doInBackground 3");
            } catch (Exception e) {
                count = -1;
                publishProgress();
                e.printStackTrace();
            }
            MLog.a("START FLASH - doInBackground 4");

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            flash();
            setTimeCountText(count);
        }
    }

    /**
     * Publishes about every 30 ms so onProgressUpdate runs storeRecordData on the UI thread, where
     * view positions and sizes can be read; count grows by 30 per tick but storeRecordData does
     * not use its argument.
     */
    private class RecordThread extends AsyncTask<Void, Void, Void> {
        int count;
        int period = 30;

        public RecordThread() {
            MLog.a("INIT RecordThread()");
        }

        @Override
        protected Void doInBackground(Void... params) {
            MLog.a("START RECORDING - doInBackground 1");
            recording = true;
            try {
                MLog.a("START RECORDING - doInBackground 2");
                while (recording) {
                    Thread.sleep(period);
                    count += period;
                    publishProgress();
                }
                MLog.a("START RECORDING - doInBackground 3");
            } catch (Exception e) {
                count = -1;
                publishProgress();
                e.printStackTrace();
            }
            MLog.a("START RECORDING - doInBackground 4");
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            storeRecordData(count);
        }

        @Override
        protected void onPostExecute(Void result) {
            flashingResId = R.drawable.screen_record_off;
            flashing.setImageResource(flashingResId);
            stopRecResId = R.drawable.stop_video_red;
            stopRecordBtn.setImageResource(stopRecResId);
        }
    }

    /**
     * Polls the recorder's input frame index every 30 ms until it reaches max. When inBackground
     * is true, progress goes to a notification whose manager and builder are created on first use;
     * otherwise it updates the dialog through publishProgress.
     */
    private class DialogThread extends AsyncTask<Void, Void, Void> {
        public ProgressDialog dialog;
        public int max;
        private int count = 0;
        private int notifyID;
        public boolean inBackground;
        private NotificationManager notifyManager;
        private NotificationCompat.Builder notifyBuilder;

        DialogThread(ProgressDialog d, int max) {
            this.dialog = d;
            this.max = max;
            inBackground = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                while (screenRecorder.getInputFrameIndex() < max) {
                    Thread.sleep(30);
                    count++;
                    if (inBackground) {
                        if (notifyManager == null) {
                            notifyManager =
                                    (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
                            notifyBuilder = GeneralViewUtils.createNotificationBuilder(act, "Processing Video",
                                    "Processing in progress");
                        }
                        notifyManager.notify(notifyID, notifyBuilder.build());
                        int i = screenRecorder.getInputFrameIndex() <= max ?
                                screenRecorder.getInputFrameIndex() : max;
                        notifyBuilder.setProgress(max, i, false);
                    } else {
                        publishProgress();
                    }
                }
            } catch (Exception e) {
                // Setting count to -1 makes onProgressUpdate dismiss the dialog; a notification in
                // use is shown once more, then cancelled and its id released.
                count = -1;
                publishProgress();
                if (inBackground) {
                    notifyManager.notify(notifyID, notifyBuilder.build());
                    notifyManager.cancel(notifyID);
                    VideoAndFileUtils.removeNotificationId(notifyID);
                }
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (count == -1) {
                dialog.dismiss();
            }
            // The frame index is capped at max, so the figure stays within 0 to 100; e.g. index
            // 450 with max 1000 gives 45 percent.
            int percent = (int) (100.0f * (screenRecorder.getInputFrameIndex() <= max ? (float)
                    screenRecorder.getInputFrameIndex() : max) / max);
            dialog.setMessage(String.format("Progress : %d %%", percent));
        }

        @Override
        protected void onPostExecute(Void result) {
            if (inBackground) {
                notifyManager.notify(notifyID, notifyBuilder.build());
                notifyManager.cancel(notifyID);
                VideoAndFileUtils.removeNotificationId(notifyID);
            }
        }
    }

    private String timeStringForValue(int value) {
        return value < 10 ? "0" + value : "" + value;
    }

    /**
     * Splits whole seconds into parts, e.g. 3725 gives 01:02:05. With maxChar 10 the full hh:mm:ss
     * is kept; 12 drops hours when zero (125 gives "02:05"); any other value also drops minutes
     * when both are zero, giving "05". Hours are not wrapped at 24.
     */
    private String timeStringForSecond(int currentCount, int maxChar) {
        int fullMinuteCount = currentCount / 60;
        int minuteCount = fullMinuteCount % 60;
        int hourCount = currentCount / 3600;
        int secondCount = currentCount % 60;

        String minuteString = timeStringForValue(minuteCount);
        String hourString = timeStringForValue(hourCount);
        String secondString = timeStringForValue(secondCount);
        String fullHour = hourString + ":" + minuteString + ":" + secondString;
        String fullMinute = minuteString + ":" + secondString;

        switch (maxChar) {
            case 10: {

            }break;
            case 12: {
                fullHour = hourCount == 0 ? fullMinute : fullHour;
            }break;
            default: {
                if (hourCount == 0) {
                    if (minuteCount != 0) {
                        fullHour = fullMinute;
                    } else {
                        fullHour = "" + secondString;
                    }
                }
            }break;
        }

        return fullHour;
    }

    /**
     * Milliseconds are truncated to whole seconds, so 61999 ms shows "Recording Now: 01:01".
     */
    public void setTimeCountText(int time) {
        int second = time / 1000;
        timeCountTxt.setText(TIME_COUNT + timeStringForSecond(second, 12));
    }

    /**
     * Blinks the indicator and alternates the stop button between red and white; the theme color
     * tints only the white image and is skipped when it is 0, and switching back to red clears the
     * tint.
     */
    public void flash() {
        flashingResId = flashingResId == R.drawable.screen_record_off ? R.drawable.screen_record_on : R
                .drawable.screen_record_off;
        flashing.setImageResource(flashingResId);

        if (stopRecResId == R.drawable.stop_video_red) {
            stopRecResId = R.drawable.stop_video_white;
            if (PropertiesLoader.getThemeColor() != 0) {
                stopRecordBtn.setColorFilter(PropertiesLoader.getThemeColor());
            }
        } else {
            stopRecResId = R.drawable.stop_video_red;
            stopRecordBtn.clearColorFilter();
        }
        stopRecordBtn.setImageResource(stopRecResId);
    }

    /**
     * Only audio and the pause flag change here; the sampling tasks keep running, and
     * storeRecordData skips samples while paused.
     */
    public void resumeRecording() {
        isVideoRecordingPaused = false;
        audioRecorder.start(audioRecorderStartListener);
    }

    public void pauseRecording() {
        isVideoRecordingPaused = true;
        audioRecorder.pause(audioRecorderPauseListener);
    }

    /**
     * Adds one sample per call: playback time, video rectangle(s) and a drawing list, so the
     * recorder's lists grow together.
     */
    private void   storeRecordData(int time) {
        if (!isVideoRecordingPaused) {
            if (act instanceof SingleVideoActivity) {
                int inputTime = videoView.getCurrentPosition();
                // -1 is passed as the second time because a single view has no second video.
                screenRecorder.addInputTime(inputTime, -1);
                Rect videoViewRect = CaptureUtility.getRectForView(videoView);
                Size size = videoView.getVideoSize();
                Size outputSize = screenRecorder.getViewSize();
                RectF videoRect = new RectF();
                videoRect.left = videoViewRect.left;
                videoRect.right = (float) (videoRect.left + size.width);
                // The top is measured from the bottom of the output, e.g. output height 1080, view
                // top 100 and video height 600 give top 380 and bottom 980.
                videoRect.top = (float) (outputSize.height - videoViewRect.top - size.height);
                videoRect.bottom = (float) (videoRect.top + size.height);
                float scale = videoView.getScaleX();
                if (scale == 1.0f) {
                    screenRecorder.addFirstRect(videoRect);
                } else {
                    // A zoomed view grows about its center, e.g. width 400 at scale 1.5 becomes
                    // 600, so left moves by (400 - 600) / 2 = -100.
                    float newWidth = videoRect.width() * scale;
                    float newHeight = videoRect.height() * scale;
                    float relativeLeft = (videoRect.width() - newWidth) / 2;
                    float relativeTop = (videoRect.height() - newHeight) / 2;
                    float newLeft = videoRect.left + relativeLeft;
                    float newTop = videoRect.top + relativeTop;

                    videoRect.left = newLeft;
                    videoRect.top = newTop;
                    videoRect.right = videoRect.left + newWidth;
                    videoRect.bottom = videoRect.top + newHeight;
                    screenRecorder.addFirstRect(videoRect);
                }
            } else {
                int inputTime = videoView.getCurrentPosition();
                screenRecorder.addInputTime(inputTime, videoView2.getCurrentPosition());
                // Dual view sizes rectangles from the view dimensions, not the video sizes, flips
                // each top against the output height the same way, then converts them to RectF.
                Size size = new Size(videoView.getWidth(), videoView.getHeight());
                Size size2 = new Size(videoView2.getWidth(), videoView2.getHeight());
                Size outputSize = screenRecorder.getViewSize();
                Rect videoRect = CaptureUtility.getRectForView(videoView);
                videoRect.right = (int) (videoRect.left + size.width);
                videoRect.top = (int) (outputSize.height - videoRect.top - size.height);
                videoRect.bottom = (int) (videoRect.top + size.height);
                Rect videoRect2 = CaptureUtility.getRectForView(videoView2);
                videoRect2.right = (int) (videoRect2.left + size2.width);
                videoRect2.top = (int) (outputSize.height - videoRect2.top - size2.height);
                videoRect2.bottom = (int) (videoRect2.top + size2.height);
                screenRecorder.addFirstRect(new RectF(videoRect));
                screenRecorder.addSecondRect(new RectF(videoRect2));
            }
            DrawingView drawingView = act.getDrawingView();
            if (drawingView != null) {
                // A fresh scaled deep copy is taken only when the list size is a multiple of 3;
                // other samples reuse the last entry, so sizes 0, 1, 2 give copy, reuse, reuse and
                // size 3 copies again. A null copy becomes an empty list, so later reuse never
                // adds null.
                if (screenRecorder.getDrawingObjects().size() % 3 == 0) {
                    ArrayList<Drawable2d> drawingObjects = act.getDrawingView().deepCopyDrawingObjects
                            (screenRecorder.getScaleRatio());
                    if (drawingObjects == null) {
                        drawingObjects = new ArrayList<>();
                    }
                    screenRecorder.getDrawingObjects().add(drawingObjects);
                } else {
                    List<Drawable2d> previousDrawingObjects = screenRecorder.getDrawingObjects().get(screenRecorder
                            .getDrawingObjects().size() - 1);
                    screenRecorder.getDrawingObjects().add(previousDrawingObjects);
                }
            }
        }
    }

    public boolean isRecording() {
        return recording;
    }
}
