/*
 * Activity whose onCreate does nothing beyond calling the superclass.
 */
package com.quarotia.videotextureview;

import android.app.Activity;
import android.os.Bundle;

public class VideoTextureViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
