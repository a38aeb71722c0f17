/*
 * Tests two helpers: Utility.getClass, which looks up a class name in the app package, and
 * NetworkUtility.isNetworkAvailableWithAlert, which reports whether a network is up and shows an
 * alert when none is.
 */
package com.daldenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    @Test
    public void classesAreLoadedFromTheAppPackage() {
        // The nested class is given by its binary name, with '$' before the inner class name.
        assertEquals(com.privotra.cricket.R.drawable.class, Utility.getClass("R$drawable"));
        assertNull(Utility.getClass("NoSuchScreen"));
    }

    @Test
    public void noNetworkShowsAnAlert() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A Robolectric activity starts with an active network, so this returns true and shows no
        // dialog.
        assertTrue(NetworkUtility.isNetworkAvailableWithAlert(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no active network info the device reads as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtility.isNetworkAvailableWithAlert(activity));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
