package com.minevan.bubbles.slime.cool.wallpapers;

import android.content.Context;

/**
 * The app ships one colour scheme, the one of its AppTheme.
 */
public final class ThemeHelper {
    public static final int DEFAULT_COLOR_SCHEME = 0;

    private ThemeHelper() {
    }

    public static int getColorScheme(Context aContext) {
        return DEFAULT_COLOR_SCHEME;
    }
}
