package com.quarotia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.daldenix.utils.VideoAndFileUtils;
import com.privotra.cricket.R;
import com.quarotia.videotextureview.AbstractVideoTextureView;
import com.quarotia.videotextureview.VideoTextureInterface;
import com.quarotia.videotextureview.VideoTextureView;

import java.io.File;

/**
 * Plays sample.mp4 from the device's DCIM folder on its own, to try the video view. Without the
 * file the view shows a warning that asks for it and finishes the activity.
 */
public class TestSingleVideoActivity extends Activity implements VideoTextureInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_single_video_view);

        VideoTextureView videoView = (VideoTextureView) findViewById(R.id.video_view);
        String path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "sample.mp4").getPath();
        // A rotation that cannot be read (-1) plays unrotated.
        videoView.prepare(this, null, path, -1, Math.max(0, VideoAndFileUtils.getVideoRotation(path)));
        videoView.setTextureInterface(this);
    }

    @Override
    public void textureAvailable(AbstractVideoTextureView textureView) {
        textureView.play();
    }

    @Override
    public void textureUpdated() {
    }

    @Override
    public void textureFinishSeeking(AbstractVideoTextureView textureView) {
    }

    @Override
    public void textureEndOfFile(AbstractVideoTextureView textureView) {
    }
}
