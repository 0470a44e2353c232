/*
 * A read-only content provider that maps each uri path onto an asset and opens it as a file
 * descriptor. It stores nothing, so its query and write methods answer null or zero.
 */
package com.minevan.bubbles.slime.cool.wallpapers.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets to other apps: content://&lt;authority&gt;/&lt;asset path&gt; opens that asset,
 * so that a shared photo needs no copy in storage.
 */
public class FileAssetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri aUri, String aMode) throws FileNotFoundException {
        // Drops the leading slash, so the path /Gallery210961/gallery_0/slime_02.jpg opens the
        // asset Gallery210961/gallery_0/slime_02.jpg.
        String assetPath = aUri.getPath().substring(1);
        try {
            return getContext().getAssets().openFd(assetPath);
        } catch (IOException e) {
            // A missing asset reaches the caller as a FileNotFoundException that names the asset
            // path.
            throw new FileNotFoundException(assetPath);
        }
    }

    @Override
    public String getType(Uri aUri) {
        // Every uri is typed as JPEG, whatever the asset is.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri aUri, String[] aProjection, String aSelection, String[] aSelectionArgs, String aSortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri aUri, ContentValues aValues) {
        return null;
    }

    @Override
    public int delete(Uri aUri, String aSelection, String[] aSelectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri aUri, ContentValues aValues, String aSelection, String[] aSelectionArgs) {
        return 0;
    }
}
