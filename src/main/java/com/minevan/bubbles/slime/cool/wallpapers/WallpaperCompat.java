package com.minevan.bubbles.slime.cool.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * How a wallpaper is set where the system "Set as" chooser is not the way. This build keeps the
 * chooser for API 9 and later only, and has no fallback screen of its own for when no app takes the
 * chooser: the wallpaper is then set directly.
 */
public final class WallpaperCompat {
    private WallpaperCompat() {
    }

    public static boolean prefersChooser() {
        return false;
    }

    public static boolean hasFallback() {
        return false;
    }

    /** The system's wallpaper picker. */
    public static void showFallback(Activity aActivity) {
        aActivity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
