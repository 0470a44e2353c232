/*
 * A static helper that starts the given intent from the given activity.
 */
package com.minevan.bubbles.slime.cool.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's own screens.
 */
public final class ActivityLauncher {
    /**
     * Private, because the class holds only static methods.
     */
    private ActivityLauncher() {
    }

    public static void start(Activity aActivity, Intent aIntent) {
        aActivity.startActivity(aIntent);
    }
}
