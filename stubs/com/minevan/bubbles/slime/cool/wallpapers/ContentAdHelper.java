package com.minevan.bubbles.slime.cool.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * STAND-IN for the ad service, which is not rebuilt here: it shows no ad, only a plain "Ad" label in
 * the ad slot, so that the screens lay out as they would with one.
 */
public final class ContentAdHelper {
    private ContentAdHelper() {
    }

    public static void loadAd(Activity aActivity, LinearLayout aAdLayout) {
        if (aAdLayout != null) {
            aAdLayout.removeAllViews();
            TextView label = new TextView(aActivity);
            label.setText("Ad");
            aAdLayout.addView(label);
        }
    }
}
