package com.minevan.bubbles.slime.cool.wallpapers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The one in-memory cache of the application's thumbnails, by asset path, bounded to an eighth of
 * the heap.
 */
public final class ImageCache {
    private static ImageCache instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String aKey, BitmapDrawable aDrawable) {
                    return aDrawable.getBitmap().getByteCount();
                }
            };

    private ImageCache(Context aContext) {
        context = aContext.getApplicationContext();
    }

    public static synchronized ImageCache getInstance(Context aContext) {
        if (instance == null || instance.context != aContext.getApplicationContext()) {
            instance = new ImageCache(aContext);
        }
        return instance;
    }

    /**
     * Returns the cached drawable for aKey, or null after starting aTask, which loads it into this
     * cache and shows it.
     */
    public BitmapDrawable getBitmap(String aKey, ImageLoadTask aTask) {
        BitmapDrawable drawable = drawables.get(aKey);
        if (drawable == null) {
            aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }

    void put(String aKey, BitmapDrawable aDrawable) {
        drawables.put(aKey, aDrawable);
    }

    Context getContext() {
        return context;
    }
}
