package com.zenvetra.videorecord;

import com.quarotia.ContinuousCaptureTextureViewActivity;
import com.zenvetra.R;

/**
 * The preview-delay screen for Android below 4.3: the same continuous recording and delayed
 * playback, in its own layout.
 */
public class PreviewDelayActivity extends ContinuousCaptureTextureViewActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_delay;
    }
}
