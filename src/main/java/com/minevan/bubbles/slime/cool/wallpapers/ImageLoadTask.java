package com.minevan.bubbles.slime.cool.wallpapers;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads one asset image off the main thread into the ImageCache, then shows it on its ImageView
 * only while the view's tag still holds this key: a recycled view that shows another photo by then
 * is left alone.
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String key;

    public ImageLoadTask(ImageView aImageView, String aKey) {
        imageView = aImageView;
        key = aKey;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... aCache) {
        try (InputStream in = aCache[0].getContext().getAssets().open(key)) {
            BitmapDrawable drawable = new BitmapDrawable(aCache[0].getContext().getResources(), BitmapFactory.decodeStream(in));
            aCache[0].put(key, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable aDrawable) {
        if (aDrawable != null && key.equals(imageView.getTag())) {
            imageView.setImageDrawable(aDrawable);
            imageView.setTag(null);
        }
    }
}
