/*
 * Shows a dialog with two slow-motion speeds and a cancel button. Picking a speed closes the
 * dialog and makes a slowed copy of the current video on a background thread. That thread builds a
 * unique output name in the temp video directory and runs the edit through
 * VideoProcessingService.TaskHandler on the AsyncTask thread pool. It waits for the task's
 * isProcessing flag to clear and registers the new file with the activity's section adapter. It
 * then returns to the UI thread to refresh folders, hide progress and confirm.
 */
package com.zenvetra.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daldenix.utils.Command;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.quarotia.videoprocessing.VideoEditor;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.VideoProcessingService;
import com.zenvetra.utils.VideoProcessingUtils;
import com.zenvetra.utils.VideoUtility;

public class SlowMotionOptionDialog extends EditVideoAbstractDialog {

    public static final String DELETE_VIDEO_ALERT = "Are you sure to delete this video?";
    /**
     * Frame-repeat counts passed to VideoEditor.slowMotion; the super-slow button passes the
     * larger count.
     */
    public static final int FRAME_REPEAT_SLOW = 2;
    public static final int FRAME_REPEAT_SUPER_SLOW = 3;
    /**
     * Appended before deduplication, so a video named clip becomes a unique variant of clip-Slow,
     * with .mp4 added afterwards.
     */
    public static final String SUFFIX_SLOW_MOTION = "-Slow";
    private Button cancel;
    private Button slowMotion;
    private Button superSlowMotion;

    public SlowMotionOptionDialog(LaunchActivity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_slow_motion_option);
        slowMotion = (Button) findViewById(R.id.slow_motion_btn);
        superSlowMotion = (Button) findViewById(R.id.super_slow_motion_btn);
        cancel = (Button) findViewById(R.id.cancel_btn);
        slowMotion.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog closes before runSlowMotion shows the progress display, so the two
                // are never on screen together.
                dismiss();
                runSlowMotion(FRAME_REPEAT_SLOW);
            }
        });
        superSlowMotion.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
                runSlowMotion(FRAME_REPEAT_SUPER_SLOW);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                cancelClicked();
            }
        });

        setTitle("Edit Video");
    }

    private void runSlowMotion(final int frameRepeat) {
        // Shown on the UI thread here and hidden only inside the runOnUiThread block at the end of
        // the worker thread.
        activity.showProgressing();
        new Thread() {

            @Override
            public void run() {
                // The name is made unique before the extension is added, and the same name is used
                // for the editor and the adapter entry.
                final String videoName = VideoUtility.findNonDuplicateName(video.getName()
                        + SUFFIX_SLOW_MOTION) + ".mp4";
                final String fileOutput = VideoProcessingUtils.getTempVideoDir() + videoName;
                MLog.a("input: " + video.getPath() + " - output: " + fileOutput);

                final VideoEditor videoEditor = new VideoEditor(
                        activity, videoName,
                        video.getPath(), fileOutput);
                Command job = new Command() {

                    @Override
                    public void perform() {
                        videoEditor.slowMotion(frameRepeat);
                    }
                };
                VideoProcessingService.TaskHandler taskHandler = new VideoProcessingService.TaskHandler(job);
                taskHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The worker thread loops until the task clears isProcessing, so insertNewVideo
                // runs only after the slow-motion job has ended.
                while (taskHandler.isProcessing) {
                    // busy-wait until video processing finishes
                }
                // Rotation is read from the same editor that processed the input, so the new entry
                // matches the source orientation.
                activity.getSectionAdapter().insertNewVideo(
                        activity, false, fileOutput, videoName,
                        true, videoEditor.getInputVideoRotation());
                // Folder reload and dialog changes touch views, so they are posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        activity.reloadFolders();
                        activity.hideProcessDialog();
                        GeneralViewUtils.showAlertDialog(activity, "Slow Motion Video is created").show();
                    }
                });
            }
        }.start();
    }

    public void cancelClicked() {
        dismiss();
    }
}
