/*
 * Launches the app, follows the intro screen it starts and builds that screen from the same
 * intent. The test checks the intro screen's background and its four buttons, taps the second
 * button and reads the result left for the home screen.
 */
package com.privotra.cricket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.zenvetra.FolderActivity;
import com.zenvetra.IntroScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    @Test
    public void startShowsTheIntroScreenWhoseButtonsAnswerTheHomeScreen() {
        // The Properties asset says IntroScreenShown:Yes, so the home screen starts the intro screen.
        Intent started = shadowOf(AppHost.launch().get()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), started.getComponent().getClassName());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, started).setup().get();
        ViewGroup root = splash.findViewById(R.id.root_layout);
        // getCreatedFromResId tells which drawable resource the background was built from.
        assertEquals(R.drawable.background_fill, shadowOf(root.getBackground()).getCreatedFromResId());
        assertEquals(4, root.getChildCount());
        // Child 1 is the second button; the result below shows that it chooses request 1 in My
        // Videos mode.
        root.getChildAt(1).performClick();

        ShadowActivity shadow = shadowOf(splash);
        // A result is only recorded, not delivered, so it is read from the shadow.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra(IntroScreenActivity.REQUEST, -1));
        assertEquals("My Videos", shadow.getResultIntent().getStringExtra(FolderActivity.MODE));
    }
}
