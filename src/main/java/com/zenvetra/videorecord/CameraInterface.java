package com.zenvetra.videorecord;

import android.app.Activity;
import android.hardware.Camera;

/**
 * What a CameraSurfaceView reports to the screen that holds it.
 */
interface CameraInterface {

    void onCameraOpen();

    Activity getActivity();

    void setCamera(Camera camera);
}
