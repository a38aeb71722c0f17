/*
 * Shows the steps of the video picked in LaunchActivity as a text list, a row of thumbnails and
 * one large image. It keeps all three, plus an optional per-step audio clip, in sync. onCreate
 * builds one GalleryImage and one bitmap per step, then selects step 0. Every later change of
 * step, whether from a list tap, a thumbnail tap or the next and previous buttons, goes through
 * setItemSelection, which swaps the audio player, updates selectedPosition and refreshes the list,
 * thumbnails and buttons. StepAdapter reads selectedPosition back through getSelectedPosition.
 */
package com.zenvetra.learnmode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.VideoAndFileUtils;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.model.VideoData;

/**
 * The learn activity (driven by video processing).
 */
public class LearnModeActivity extends Activity implements AdapterView.OnItemClickListener{

    private ListView stepList;

    private String rawVideoName;
    private String [] steps;
    private ImageView bigThumb;
    private TextView videoName;
    /**
     * Zero-based index of the current step, kept between 0 and steps.length - 1.
     */
    private int selectedPosition;

    private StepAdapter stepAdapter;
    private Button audioButton, nextButton, prevButton;

    private ImageArray imgArray;
    private HorizontalScrollView galleryScrollView;
    private LinearLayout galleryLayout;

    private MediaPlayer audioPlayer;
    private Bitmap[] stepImgBmps;
    /**
     * Name of the audio resource last tried, so setItemSelection can skip reloading when the same
     * step is picked again. It starts empty, so the first selection always loads.
     */
    private String selectedStep;

    /**
     * Intent extra key under which playVideoClicked passes the video path to the video activity.
     */
    public static final String VIDEO_PATH = "VIDEO_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_mode);
        this.getWindow().setBackgroundDrawable(null);

        selectedStep = "";
        videoName = (TextView)findViewById(R.id.video_name);
        stepList = (ListView)findViewById(R.id.step_list);
        galleryScrollView = (HorizontalScrollView) findViewById(R.id.gallery);
        galleryLayout = (LinearLayout)findViewById(R.id.gallery_layout);
        bigThumb = (ImageView)findViewById(R.id.big_thumb);
        prevButton = (Button)findViewById(R.id.previous_btn);
        nextButton = (Button)findViewById(R.id.next_btn);
        audioButton = (Button)findViewById(R.id.audio_btn);
        // The large image takes half the screen width. Thumbnails are decoded for that width, with
        // half of it as the height.
        bigThumb.getLayoutParams().width = this.getWindowManager().getDefaultDisplay().getWidth() / 2;

        VideoData video = LaunchActivity.getSelectedVideo();
        rawVideoName = video.getRawFileName();
        steps = video.steps;

        // The anonymous subclass supplies the click handler, so a thumbnail tap maps back to its
        // step through the stored index.
        imgArray = new ImageArray(this) {
            @Override
            public void onClick(View v) {
                GalleryImage selectedImage = (GalleryImage)v;
                setItemSelection(selectedImage.getIndex());
            }
        };

        // init thumb images for gallery
        int requiredWidth = bigThumb.getLayoutParams().width;
        int requiredHeight = requiredWidth/2;
        // For video
        String thumbPath = video.getPath().split("\\.mp")[0];
        stepImgBmps = new Bitmap[steps.length];
        for(int i=0;i< steps.length;++i){
            GalleryImage galleryImage = new GalleryImage(getBaseContext(), i);
            // image
            int videoImgId = this.getResources().getIdentifier(rawVideoName + "_" + (i+1), "drawable", this.getApplicationContext().getPackageName());
            if(videoImgId==0)
                videoImgId = this.getResources().getIdentifier(rawVideoName + (i+1), "drawable", this.getApplicationContext().getPackageName());
            if(videoImgId!=0) {
                stepImgBmps[i] = VideoAndFileUtils.decodeSampledBitmapFromResource(this.getResources(), videoImgId, requiredWidth, requiredHeight);
                galleryImage.setImageBitmap(stepImgBmps[i]);
            }else {
                String stepImgPath = thumbPath + (i + 1) + ".jpeg";
                // decodeFile returns null when the file is missing or unreadable, which leaves
                // this step's thumbnail and large image blank.
                stepImgBmps[i] = BitmapFactory.decodeFile(stepImgPath);
                galleryImage.setImageBitmap(stepImgBmps[i]);
            }
            // set on click
            galleryImage.setOnClickListener(imgArray);
            // Views are added in loop order, so position i in imgArray, in the layout and in steps
            // all refer to the same step.
            galleryLayout.addView(galleryImage);
            imgArray.add(galleryImage);
        }

        stepAdapter = new StepAdapter(this, android.R.layout.simple_list_item_1, steps);
        stepList.setAdapter(stepAdapter);
        stepList.setOnItemClickListener(this);

        videoName.setText(video.getName());

        // Selecting step 0 also loads its audio and sets the button states. imgArray.get on the
        // current selection needs at least one step.
        setItemSelection(0);
    }

    @Override
    protected void onDestroy() {
        // release audio player
        if(audioPlayer!=null) {
            // Released here because setItemSelection releases a player only when it switches to
            // another step.
            audioPlayer.release();
            audioPlayer = null;
        }

        GeneralViewUtils.unlockOrientation(this);
        super.onDestroy();
    }

    private void setupButtons(){
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);

        // Previous is off at the first step and next is off at the last; with a single step both
        // are off.
        if(selectedPosition<=0)
            prevButton.setEnabled(false);

        if(selectedPosition>=stepList.getCount()-1)
            nextButton.setEnabled(false);
    }

    /**
     * Does nothing when the current step has no audio, and the button is hidden in that case.
     */
    public void audioClicked(View v){
        if(audioPlayer!=null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                audioButton.setText(R.string.audio_btn_play);
            } else {
                audioPlayer.start();
                audioButton.setText(R.string.audio_btn_pause);
            }
        }
    }

    public void playVideoClicked(View v) {
        Intent in = new Intent(this, LearnModeVideoActivity_.class);
        // The key matches the @Extra("VIDEO_PATH") field that the video activity reads.
        in.putExtra(VIDEO_PATH, LaunchActivity.getSelectedVideo().getPath());
        this.startActivity(in);
    }

    public void nextClicked(View v){
        // The bound check keeps selectedPosition inside the list. setupButtons still runs, so the
        // buttons reflect the position even when it did not change.
        if(selectedPosition<stepList.getCount()-1){
            ++selectedPosition;
            setItemSelection(selectedPosition);
        }

        setupButtons();
    }

    public void previousClicked(View v){
        if(selectedPosition>0) {
            --selectedPosition;
            setItemSelection(selectedPosition);
        }

        setupButtons();
    }

    private void setItemSelection(int pos){
        // A step counts as loaded if selectedStep matches either naming form for pos. Picking the
        // current step again keeps the player and its playback position.
        if(!selectedStep.equals(rawVideoName + "_" + (pos+1)) && !selectedStep.equals(rawVideoName + (pos+1))) {
            if (audioPlayer != null)
                audioPlayer.release();
            // The old player is released before a new one is built, so at most one exists at a
            // time. The text resets to play because the new clip starts stopped.
            audioPlayer = null;
            audioButton.setText(R.string.audio_btn_play);

            // audio
            selectedStep = rawVideoName + "_" + (pos + 1);
            int resourceID = this.getResources().getIdentifier(selectedStep, "raw", this.getApplicationContext().getPackageName());
            if (resourceID == 0) {
                // Falls back to the name without an underscore, as the image lookup does.
                // selectedStep keeps the form tried last, even when neither resource exists.
                selectedStep = rawVideoName + (pos + 1);
                resourceID = this.getResources().getIdentifier(selectedStep, "raw", this.getApplicationContext().getPackageName());
            }
            if (resourceID != 0) {
                // Create MediaPlayer.
                audioPlayer = MediaPlayer.create(this, resourceID);

                if (audioPlayer != null)
                    audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            audioButton.setText(R.string.audio_btn_play);
                        }
                    });
            } else {
                VideoData video = LaunchActivity.getSelectedVideo();
                String audioPath = video.getPath().split("\\.mp")[0];
                audioPath = audioPath + (pos + 1) + ".mp3";
                // MediaPlayer.create returns null when "<base><n>.mp3" can't be opened, which
                // hides the audio button below. No completion listener is set on this path.
                audioPlayer = MediaPlayer.create(this, Uri.parse(audioPath));
            }
            // The button is hidden for steps without audio and shown again for steps with audio.
            if (audioPlayer == null)
                audioButton.setVisibility(View.GONE);
            else
                audioButton.setVisibility(View.VISIBLE);
        }

        // This part runs on every call, even for the current step, so the list, the large image,
        // the thumbnails and the buttons are refreshed each time.
        this.selectedPosition = pos;
        stepList.setSelection(selectedPosition);
        bigThumb.setImageBitmap(stepImgBmps[pos]);
        stepList.smoothScrollToPosition(pos);
        // Makes the list rebuild its rows, so StepAdapter marks the new position as selected.
        stepAdapter.notifyDataSetChanged();
        imgArray.onImageSelected(galleryScrollView, pos);
        setupButtons();
    }

    /**
     * Read by StepAdapter while it builds rows.
     */
    public int getSelectedPosition(){
        return this.selectedPosition;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setItemSelection(position);
    }
}
