/*
 * Plays a video in a looping VideoView with media controls. It is shown either as an activity
 * sized to three quarters of the screen or as a DialogFragment. AndroidAnnotations fills the
 * annotated views, extras and fragment arguments and calls the @AfterViews methods; both pass the
 * shared setup to initAfterViews. A null title switches the screen to landscape instead of filling
 * the title view. The done button finishes the activity or dismisses the dialog.
 */
package com.zenvetra.learnmode;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.daldenix.utils.GeneralViewUtils;
import com.zenvetra.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Plays the selected learn mode video in a dialog-sized activity.
 */
@EActivity(resName="learn_mode_video_view")
public class LearnModeVideoActivity extends Activity{

    @ViewById(resName = "video_view")
    VideoView videoView;

    @ViewById(resName = "title")
    TextView titleView;

    @Extra("VIDEO_PATH")
    String videoPath;

    private MediaController mController;

    public static final String VIDEO_TITLE = "VIDEO_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Integer division against the default display: a 1080-pixel width gives 1080 / 4 * 3 =
        // 810.
        final int width = this.getWindowManager().getDefaultDisplay().getWidth() / 4 * 3;
        final int height = this.getWindowManager().getDefaultDisplay().getHeight() / 4 * 3;
        GeneralViewUtils.toDialogActivity(this, R.layout.learn_mode_video_view, width, height);

        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(null);
    }

    @AfterViews
    protected void init(){
        mController = new MediaController(this);
        // The title comes from the VIDEO_TITLE extra. LearnModeActivity sets only VIDEO_PATH, so
        // in that flow the title is null and the screen turns landscape.
        initAfterViews(this, titleView, this.getIntent().getStringExtra(VIDEO_TITLE), videoView, videoPath, mController);
    }

    @Click(resName = "done_btn")
    public void doneClicked(final View v) {
        finish();
    }

    @EFragment(resName="learn_mode_video_view")
    public static class LearnModeVideoDialog extends DialogFragment{
        private MediaController mController;

        @ViewById(resName = "video_view")
        VideoView videoView;

        @ViewById(resName = "title")
        TextView titleView;

        @FragmentArg
        String videoPath;

        @FragmentArg
        String title;

        @AfterViews
        protected void init(){
            mController = new MediaController(this.getActivity());
            initAfterViews(this.getActivity(), titleView, title, videoView, videoPath, mController);
            // Not cancelable, so only the done button closes the dialog. show(0) keeps the
            // controller visible until it is hidden.
            setCancelable(false);
            mController.show(0);
        }

        @Click(resName="done_btn")
        public void doneClicked(final View v){
            dismiss();
        }
    }

    /**
     * Shared by both screens. A null view passed in is looked up by id in the given activity
     * instead.
     */
    private static void initAfterViews(Activity act, TextView titleView, String title, VideoView videoView, String videoPath, MediaController mController) {
        //setup text
        if (title == null) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            if(titleView==null)
                titleView = (TextView)act.findViewById(R.id.title);
            titleView.setText(title);
        }

        //setup video
        if(videoView==null)
            videoView = (VideoView)act.findViewById(R.id.video_view);
        // Places the video surface above the window's own content.
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        mController.setMediaPlayer(videoView);
        mController.setAnchorView(videoView);
        videoView.setMediaController(mController);
        Uri video = Uri.parse(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is turned on once the player is prepared, so the clip restarts when it
                // ends.
                mp.setLooping(true);

            }
        });
        videoView.setVideoURI(video);
        videoView.requestFocus();
        // Playback starts and is then sought to the first frame.
        videoView.start();
        videoView.seekTo(0);
    }


}
