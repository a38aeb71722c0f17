package com.privotra.cricket;

import android.os.Bundle;

import com.zenvetra.IntroScreenActivity;

/**
 * The app's intro screen: the shared intro screen over this app's background images, one for
 * each orientation, with the button rects IntroScreenActivity gives in their pixels.
 */
public class SplashScreenActivity extends IntroScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        portraitBackgroundResIds = new int[] {R.drawable.background_fill};
        landscapeBackgroundResIds = new int[] {R.drawable.background_fill};
        // The placeholder images carry no button art, so the buttons are labelled.
        titles = new String[] {"Record", "My Videos", "Learn", "Help"};
        super.onCreate(savedInstanceState);
    }
}
