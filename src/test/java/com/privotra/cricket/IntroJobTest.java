/*
 * Tests the intro screen's buttons as seen from the home screen. The tap helper takes the next
 * activity the home screen started for a result, builds it as a SplashScreenActivity and clicks
 * one of its buttons. When the intro screen finishes, the helper passes its result back to the
 * home screen. The tests check Learn mode, the camera start and the help dialog.
 */
package com.privotra.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.zenvetra.LaunchActivity;
import com.zenvetra.videorecord.CameraActivity;
import com.zenvetra.view.InformationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroJobTest {

	/** Taps button i of the intro screen the home screen started and hands its result back. */
	private static SplashScreenActivity tap(LaunchActivity home, int i) {
		// Takes the oldest start not yet taken, so each call uses up one started activity.
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LaunchActivity.REQUEST_INTRO_SCREEN, started.requestCode);
		assertEquals(SplashScreenActivity.class.getName(), started.intent.getComponent().getClassName());
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, started.intent).setup().get();
		((ViewGroup) splash.findViewById(R.id.root_layout)).getChildAt(i).performClick();
		// Robolectric does not deliver results between activities, so a finished intro screen's
		// result is passed to onActivityResult by hand; a screen that stays open returns nothing.
		if (splash.isFinishing())
			home.onActivityResult(started.requestCode, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
		return splash;
	}

	@Test
	public void logoTapOpensTheIntroScreenWhoseLearnButtonOpensLearnMode() {
		LaunchActivity home = AppHost.launch().get();
		// Takes the intro screen started at launch, so the tap below sees the one the logo tap
		// started.
		shadowOf(home).getNextStartedActivityForResult(); // shown at start
		home.findViewById(R.id.logo_btn).performClick();
		tap(home, LaunchActivity.INTRO_SCREEN_LEARN);
		assertEquals("Learn Mode", LaunchActivity.getSectionAdapter().getCurrSection());
		// Only the Learn Mode section is visible once it is chosen; My Videos is hidden.
		assertEquals(android.view.View.VISIBLE, com.zenvetra.HomeJobTest.section(home, "Learn Mode").getVisibility());
		assertEquals(android.view.View.GONE, com.zenvetra.HomeJobTest.section(home, "My Videos").getVisibility());
	}

	@Test
	public void recordStartsTheCameraAndHelpShowsInformationWithoutLeaving() {
		LaunchActivity home = AppHost.launch().get();
		// Here tap uses the intro screen started at launch, and Record finishes it.
		assertTrue(tap(home, LaunchActivity.INTRO_SCREEN_RECORD).isFinishing());
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
		assertEquals(LaunchActivity.REQUEST_CAMERA_VIDEO, camera.requestCode);

		// Calls the logo handler directly, with a null view, to start the intro screen again.
		home.logoBtnClicked(null);
		SplashScreenActivity splash = tap(home, LaunchActivity.INTRO_SCREEN_HELP);
		// Help leaves the intro screen open, so no result is passed back and the dialog shows on
		// top.
		assertFalse(splash.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof InformationDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
