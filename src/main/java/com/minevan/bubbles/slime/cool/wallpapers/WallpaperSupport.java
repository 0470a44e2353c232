package com.minevan.bubbles.slime.cool.wallpapers;

/**
 * Whether this build offers "set as wallpaper" at all. It does.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    public static boolean isDisabled() {
        return false;
    }
}
