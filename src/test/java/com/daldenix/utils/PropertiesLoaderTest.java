/*
 * Checks the values that the two shipped property assets give once loaded under Robolectric. One
 * test loads the Properties asset through PropertiesLoader.prepare and reads the reference
 * folders, the screen flags, the speedometer settings, the colours and the drawable names. The
 * other loads the StringProperties asset through PropertiesStringLoader.prepare and checks that
 * links and the support address come back whole.
 */
package com.daldenix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The shipped Properties and StringProperties assets, read by the loaders the home screen runs at start.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertiesLoaderTest {

	@Test
	public void shippedPropertiesGiveTheReferenceFoldersAndScreenSettings() {
		// prepare() must run before any getter, because the getters read what it loaded.
		PropertiesLoader.prepare();

		ArrayList<PropertiesLoader.ReferenceFolder> folders = PropertiesLoader.getReferenceFolders();
		assertEquals(2, folders.size());
		assertEquals("Front Foot", folders.get(0).getTitle());
		assertEquals("Back Foot Shots", folders.get(1).getHeader());
		// getTitleColor returns a packed ARGB int, so it is compared with an int literal and not
		// with a colour string.
		assertEquals(0xFF2E7D32, folders.get(0).getTitleColor());
		assertTrue(folders.get(1).isCustomizable());

		assertTrue(PropertiesLoader.isIntroScreenShown());
		assertTrue(PropertiesLoader.isSpeedometerShown());
		assertEquals(20.12f, PropertiesLoader.getSpeedometerDefDist(), 0.001f);
		assertEquals(Color.WHITE, PropertiesLoader.getSpeedometerTextColor());
		assertTrue(PropertiesLoader.isPdfHasSelectStroke());
		assertTrue(PropertiesLoader.isCanDownloadMore());
		assertEquals(0xFF1B5E20, PropertiesLoader.getBarBackgroundColor());
		// Color.parseColor needs the '#'; these two are read that way, the others by toColor.
		Color.parseColor(PropertiesLoader.learnBorderColorString());
		Color.parseColor(PropertiesLoader.learnTextColorString());
		// The logo and sort-button names resolve to drawables.
		assertEquals("Default", PropertiesLoader.getLogoImg());
		Context c = RuntimeEnvironment.getApplication();
		// getIdentifier returns 0 when no drawable has that name, so a nonzero id means the name
		// resolves.
		assertNotEquals(0, c.getResources().getIdentifier(PropertiesLoader.getSortVideoBtnImg(), "drawable", c.getPackageName()));
	}

	@Test
	public void shippedStringPropertiesKeepTheColonsInLinks() {
		PropertiesStringLoader.prepare();

		// The asset is written as key:value lines, so this checks that a value with its own colons
		// comes back whole.
		assertEquals("https://play.google.com/store/apps/details?id=com.privotra.cricket", PropertiesStringLoader.getPublicLink());
		// Uri.getScheme returns the text before the first colon, so "market" and "https" show that
		// each link kept its scheme.
		assertArrayEquals(new String[] {"market", "https"}, new String[] {
				android.net.Uri.parse(PropertiesStringLoader.getRateMessageMarket()).getScheme(),
				android.net.Uri.parse(PropertiesStringLoader.getRateMessagePlay()).getScheme()});
		assertEquals("support@localhost", PropertiesStringLoader.getEmailSupport());
	}
}
