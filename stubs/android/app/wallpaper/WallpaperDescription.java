package android.app.wallpaper;

/**
 * STAND-IN for a class of Android 16 that the host lacks: Robolectric 4.18.1's shadow of
 * WallpaperManager names it in its method signatures and cannot load on SDK 35 without it. The app
 * never uses it.
 */
public final class WallpaperDescription {
}
