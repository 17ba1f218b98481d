package com.privifen.simpleroutine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privifen.simpleroutine.activities.MainActivity;

import org.robolectric.Robolectric;

/**
 * Starts the app's screens as the app itself starts them, for the tests.
 */
final class AppDriver {
    private AppDriver() {
    }

    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
