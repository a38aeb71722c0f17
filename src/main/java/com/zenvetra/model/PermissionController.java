/*
 * Checks for and requests the runtime permissions the app needs for camera, audio, storage and
 * network. checkAndRequestPermission returns true on devices below API 23 or when all seven
 * permissions are already held; otherwise it sends one request for all seven and returns false.
 * The user's answer arrives later through the activity, which must forward it to
 * onRequestPermissionsResult. That method shows a long toast unless every result is granted.
 */
package com.zenvetra.model;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

public class PermissionController {

    private Activity activity;
    /**
     * The same code is checked in onRequestPermissionsResult, so results that carry any other
     * request code are ignored there.
     */
    private final int CAMERA_PERMISSIONS_REQUEST = 101;


    public PermissionController(Activity activity) {
        this.activity = activity;
    }


    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkAndRequestPermission() {
        boolean allPermissionGranted = true;
        // Below API 23 permissions are granted at install time, so nothing is checked or requested
        // and true is returned.
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED
            ) {

                allPermissionGranted = false;
                // All seven are requested together even if only one is missing; the network ones
                // are normal permissions granted at install, so in practice the camera, audio and
                // storage ones decide whether this dialog appears.
                activity.requestPermissions(new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE
                }, CAMERA_PERMISSIONS_REQUEST);
            }
        }
        return allPermissionGranted;
    }


    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        if (code == CAMERA_PERMISSIONS_REQUEST) {
            boolean success = true;
            // success turns false at the first result that is not granted and stays false; for
            // example results [0, -1, 0] end false, because PERMISSION_GRANTED is 0 and
            // PERMISSION_DENIED is -1.
            for (int i : grantResults) {
                if (success && i == PackageManager.PERMISSION_GRANTED) {
                    success = true;
                } else {
                    success = false;
                }
            }
            // An empty results array, which happens when the request is interrupted, also counts
            // as failure and shows the toast.
            if (grantResults.length > 0 && success) {
            } else {
                Toast.makeText(activity,
                        "We need permission to for the app to work",
                        Toast.LENGTH_LONG).show();
            }
        }

    }

}
