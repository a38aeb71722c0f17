/*
 * Launches MainActivity the way the device would at start. First it gives the app's package info a
 * signature, then it builds the activity with a MAIN/LAUNCHER intent, runs it through setup and
 * drains the main looper. Tests call launch() and get the controller back.
 */
package com.privotra.cricket;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the device hands the app at start: a signed package, and the launcher intent.
 */
public final class AppHost {

    /**
     * Static helper only; it cannot be instantiated.
     */
    private AppHost() {
    }

    public static ActivityController<MainActivity> launch() {
        // getInternalMutablePackageInfo returns the record the package manager serves, so edits to
        // it are seen by later lookups.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Set before the activity is built, so the signature is already in place when MainActivity
        // starts.
        info.signatures = new Signature[] {new Signature("30820122")};
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Runs the tasks that setup posted, so anything the activity started at launch is visible
        // to the caller.
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
