/*
 * Startup activity that requests permissions and loads this app's thumbnails, public key and
 * string resource ids into static settings on library classes before the shared launch activity
 * runs.
 */
package com.privotra.cricket;

import android.os.Bundle;

import com.daldenix.utils.FacebookUtility;
import com.zenvetra.DownloadMoreVideoActivity;
import com.zenvetra.LaunchActivity;
import com.zenvetra.model.PermissionController;
import com.zenvetra.utils.ResourceUtils;

public class MainActivity extends LaunchActivity {

    private PermissionController permissionController = new PermissionController(this);

    private boolean checkAndRequestPermission() {
        return permissionController.checkAndRequestPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The controller sees the permission result before the parent class does.
        permissionController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        FacebookUtility.facebookHashKey();

        checkAndRequestPermission();
        int[] thumbIds = {
            R.drawable.red_double_handed_backhand,
            R.drawable.orange_double_handed_backhand,
            R.drawable.green_double_handed_backhand,
            R.drawable.yellow_double_handed_backhand
        };
        // Passes the four thumbnail drawable ids in the order listed above.
        DownloadMoreVideoActivity.prepareThumbIds(thumbIds);
        // The key string itself is read from resources here, whereas the next call receives only
        // resource ids.
        DownloadMoreVideoActivity.setBase64EncodedPublicKey(this.getResources().getString(R.string.app_public_key));
        ResourceUtils.prepare(R.string.app_name, R.string.app_watermark, R.string.dropbox_key, R.string.dropbox_secret,
                R.string.youtube_key, R.string.app_public_key);

        // Runs last, so every static setting above is already in place when the parent's onCreate
        // executes.
        super.onCreate(savedInstanceState);
    }
}
