/*
 * Tests of the settings screen and the info dialog, each started from the home screen. The
 * settings tests open the screen with its button, change fields, and close it through the done
 * button and the full lifecycle. They then overwrite the static SettingUtility fields and reload
 * them from preferences, so a passing assertion shows the value was stored rather than only held
 * in memory. The info test follows the FAQ, support-mail and rating items to the activities or
 * intents they start.
 */
package com.zenvetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.daldenix.utils.SettingUtility;
import com.privotra.cricket.AppHost;
import com.zenvetra.view.InformationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	private static LaunchActivity home() {
		LaunchActivity home = AppHost.launch().get();
		// Launching home first starts the intro screen. That intent is taken off the queue so the
		// next one read is the settings screen.
		shadowOf(home).getNextStartedActivity(); // the intro screen
		return home;
	}

	private static ActivityController<SettingActivity> settings(LaunchActivity home) {
		home.findViewById(R.id.setting_btn).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, next).setup();
	}

	/**
	 * After the done click, pause, stop and destroy are run so that any save tied to closing has
	 * happened before the test reloads.
	 */
	private static void done(ActivityController<SettingActivity> c) {
		c.get().findViewById(R.id.done_setting_btn).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void settingsAreSavedWhenTheScreenCloses() {
		LaunchActivity home = home();
		ActivityController<SettingActivity> c = settings(home);
		// The current value is kept so the toggle can be checked as its opposite, whichever way it
		// started.
		boolean mirror = SettingUtility.mirrorVideo;
		c.get().findViewById(R.id.mirror_video_btn).performClick();
		((EditText) c.get().findViewById(R.id.record_delay_edt)).setText("5");
		((EditText) c.get().findViewById(R.id.record_watermark_edt)).setText("Nets");
		done(c);

		// Each field is set away from the value just entered before reloading, so only stored
		// preferences can bring the new values back.
		SettingUtility.mirrorVideo = mirror;
		SettingUtility.recordDelay = 0;
		SettingUtility.recordWatermark = null;
		SettingUtility.loadSettingPrefs();
		assertEquals(!mirror, SettingUtility.mirrorVideo);
		assertEquals(5, SettingUtility.recordDelay);
		assertEquals("Nets", SettingUtility.recordWatermark);
	}

	@Test
	public void aDelayThatIsNotANumberKeepsThePreviousDelay() {
		LaunchActivity home = home();
		ActivityController<SettingActivity> c = settings(home);
		((EditText) c.get().findViewById(R.id.record_delay_edt)).setText("7");
		done(c);
		// Reopening the screen shows the stored 7 in the field, so the field is filled from the
		// saved setting.
		c = settings(home);
		assertEquals("7", ((EditText) c.get().findViewById(R.id.record_delay_edt)).getText().toString());
		((EditText) c.get().findViewById(R.id.record_delay_edt)).setText("");
		done(c);
		// The delay is zeroed in memory so the 7 can only come from the reload.
		SettingUtility.recordDelay = 0;
		SettingUtility.loadSettingPrefs();
		assertEquals(7, SettingUtility.recordDelay);
	}

	@Test
	public void infoOpensFaqPagesSupportMailAndRating() {
		LaunchActivity home = home();
		home.findViewById(R.id.info_btn).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof InformationDialog);
		info.findViewById(R.id.faq_learn_btn).performClick();
		Intent faq = shadowOf(home).getNextStartedActivity();
		// The FAQ page is a bundled HTML asset loaded into the page's web view.
		PdfViewActivity page = Robolectric.buildActivity(PdfViewActivity.class, faq).setup().get();
		assertEquals("file:///android_asset/faq_learn.html",
				shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

		home.findViewById(R.id.info_btn).performClick();
		info.findViewById(R.id.email_question_support_btn).performClick();
		// The support mail arrives wrapped in a chooser, and the mail intent itself is inside it.
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertArrayEquals(new String[] {"support@localhost"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		home.findViewById(R.id.info_btn).performClick();
		info.findViewById(R.id.rate_btn).performClick();
		// The rating item opens the store details page for the app's package.
		assertEquals(Uri.parse("market://details?id=com.privotra.cricket"), shadowOf(home).getNextStartedActivity().getData());
	}
}
