/*
 * Runs a camera preview and records clips from it with MediaRecorder, with a one-second tick that
 * either counts down a self-timer or shows the elapsed recording time. The camera arrives through
 * setCamera from the CameraSurfaceView built in addSurfaceView. startRecording unlocks it for the
 * recorder and releaseRecorder locks it again, so those two calls must stay paired. A finished
 * clip goes to VideoProcessingService for the chosen folder, and finish reports through
 * NEED_RELOAD whether any clip was added. Changes to quality and folder are saved to
 * SettingUtility at once.
 */
package com.zenvetra.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daldenix.utils.MLog;
import com.daldenix.utils.SettingUtility;
import com.daldenix.utils.Size;
import com.daldenix.utils.VideoAndFileUtils;
import com.zenvetra.FolderActivity;
import com.zenvetra.FolderActivity_;
import com.zenvetra.R;
import com.zenvetra.VideoProcessingService;
import com.zenvetra.utils.VideoProcessingUtils;

import java.io.File;

/**
 * Records a clip with the camera and microphone. The shutter starts and stops the recording, the
 * timer button starts it after SettingUtility.recordDelay seconds. The clip goes into
 * SettingUtility.recordFolder, and the result asks the home screen to reload.
 */
public class CameraActivity extends Activity implements CameraInterface {

    /**
     * Request code for the folder picker, matched in onActivityResult.
     */
    private static final int REQUEST_FOLDER = 1;

    /**
     * The preview size CameraSurfaceView chose; the recording uses it.
     */
    public Size resultSize = new Size(640, 480);

    /**
     * Null until the surface view passes one in through setCamera; startRecording does nothing
     * before then.
     */
    private Camera camera;
    private int cameraId;
    private MediaRecorder recorder;
    private CameraSurfaceView surfaceView;
    private String outputPath;
    private long startTime;
    /**
     * Self-timer state: above zero, the seconds still to show; zero, the last second before
     * recording starts; -1 when no countdown is running.
     */
    private int countDown;
    /**
     * Set once a clip has been handed over to be added; finish reports it.
     */
    private boolean recorded;
    private TextView timeLbl;
    private Button qualityButton, changeFolderButton;
    private final Handler handler = new Handler();

    /**
     * Runs once a second while recording or counting down. With recordDelay 3 it shows 3, 2 and 1
     * a second apart. On the fourth tick countDown is 0, so recording starts, and startRecording
     * posts the tick again to show the elapsed time.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                timeLbl.setText(VideoAndFileUtils.parseDuration((int) (System.currentTimeMillis() - startTime)));
            } else if (countDown > 0) {
                timeLbl.setText(String.valueOf(countDown--));
                MediaPlayer sound = MediaPlayer.create(CameraActivity.this, R.raw.timer_sound);
                if (sound != null) {
                    sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    sound.start();
                }
            } else {
                // Leaves the timer button usable again even if startRecording returns early.
                countDown = -1;
                startRecording();
                return;
            }
            // Stops rescheduling once neither a recording nor a countdown is active.
            if (recorder != null || countDown >= 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        SettingUtility.loadSettingPrefs();
        timeLbl = (TextView) findViewById(R.id.time_lbl);
        qualityButton = (Button) findViewById(R.id.quality_button);
        changeFolderButton = (Button) findViewById(R.id.change_folder_button);
        updateLabels();
        addSurfaceView();

        findViewById(R.id.shutter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the shutter during a countdown starts recording at once, because
                // startRecording cancels the pending tick and sets countDown to -1.
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        findViewById(R.id.timer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null && countDown <= 0) {
                    countDown = SettingUtility.recordDelay;
                    handler.post(tick);
                }
            }
        });
        qualityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingUtility.recordInHD = !SettingUtility.recordInHD;
                SettingUtility.saveSettingPrefs();
                updateLabels();
            }
        });
        findViewById(R.id.flip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through the cameras, so with two the id goes 0, 1, 0. It works only while
                // idle, because the recorder holds the current camera. The whole preview is
                // rebuilt for the new id.
                if (recorder == null && Camera.getNumberOfCameras() > 1) {
                    cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
                    addSurfaceView();
                }
            }
        });
        findViewById(R.id.grid_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View grid = findViewById(R.id.grid_img);
                grid.setVisibility(grid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        changeFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraActivity.this, FolderActivity_.class);
                intent.putExtra(FolderActivity.MODE, FolderActivity.MODE_CHOOSE_FOLDER_FOR_CAMERA_IMPORT);
                intent.putExtra(FolderActivity.LIST_MODE, FolderActivity.LIST_MODE_RESTRICTED_FOLDER);
                startActivityForResult(intent, REQUEST_FOLDER);
            }
        });
    }

    /**
     * The focus view must be in the layout before the surface view is built, which reads it.
     */
    private void addSurfaceView() {
        ViewGroup preview = (ViewGroup) findViewById(R.id.camera_preview);
        preview.removeAllViews();
        surfaceView = new CameraSurfaceView(this, cameraId);
        surfaceView.setCameraActivity(this);
        preview.addView(surfaceView);
    }

    private void updateLabels() {
        qualityButton.setText(SettingUtility.recordInHD ? "HD" : "SD");
        changeFolderButton.setText(SettingUtility.recordFolder);
    }

    @Override
    public void onCameraOpen() {
        MLog.a("CameraActivity - camera open");
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        new File(VideoProcessingUtils.getTempVideoDir()).mkdirs();
        outputPath = VideoProcessingUtils.getTempVideoDir() + "record_" + System.currentTimeMillis() + ".mp4";
        // MediaRecorder can take the camera only after it is unlocked; releaseRecorder locks it
        // again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder needs this order: sources, then output format, then encoders and size,
        // then output file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // HD uses the preview size CameraSurfaceView chose; SD is fixed at 640x480.
        if (SettingUtility.recordInHD) {
            recorder.setVideoSize((int) resultSize.width, (int) resultSize.height);
        } else {
            recorder.setVideoSize(640, 480);
        }
        recorder.setOutputFile(outputPath);
        recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released, the camera is relocked and no tick is posted.
            releaseRecorder();
            return;
        }
        startTime = System.currentTimeMillis();
        countDown = -1;
        // Drops any countdown tick still pending, so only one tick loop runs.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private void stopRecording() {
        try {
            // stop throws when no valid data was recorded, as after a very short clip; the partial
            // file is then deleted.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            new File(outputPath).delete();
            timeLbl.setText("");
            return;
        }
        releaseRecorder();
        // The clip is added to the folder set in the settings, and recorded makes finish ask for a
        // reload.
        new VideoProcessingService.VideoProcessingCommand(false, true)
                .performNewVideoAdding(this, null, outputPath, null, SettingUtility.recordFolder);
        recorded = true;
        timeLbl.setText("");
    }

    /**
     * Expects a recorder and a camera to exist, as they do after a successful start.
     */
    private void releaseRecorder() {
        handler.removeCallbacks(tick);
        recorder.release();
        recorder = null;
        camera.lock();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the folder name under the MODE key; when no data comes back, the
        // setting stays as it was.
        if (requestCode == REQUEST_FOLDER && data != null && data.getStringExtra(FolderActivity.MODE) != null) {
            SettingUtility.recordFolder = data.getStringExtra(FolderActivity.MODE);
            SettingUtility.saveSettingPrefs();
            updateLabels();
        }
    }

    @Override
    protected void onPause() {
        // Ends a running recording so the clip is kept and the camera is relocked before the
        // activity leaves the screen.
        if (recorder != null) {
            stopRecording();
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK; NEED_RELOAD tells the caller whether a clip was added.
        Intent data = new Intent();
        data.putExtra(FolderActivity.NEED_RELOAD, recorded);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
