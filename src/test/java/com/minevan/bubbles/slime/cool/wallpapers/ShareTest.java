/*
 * Checks that the share item hands out a gallery photo through FileAssetProvider. The chooser
 * wraps a JPEG send intent, its stream uri reads back the asset's exact bytes, and a uri for a
 * missing asset fails to open.
 */
package com.minevan.bubbles.slime.cool.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: "share" hands the photo out through the app's own provider. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareStreamsThePhotoThroughTheAppsProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Gallery210961 gallery = GalleryTest.startGallery();

        // Item 1 of the menu for position 1 is Share, so the shared photo is slime_02.jpg.
        assertTrue(gallery.onContextItemSelected(GalleryTest.contextMenuOf(gallery, 1).getItem(1)));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());

        ContentResolver resolver = app.getContentResolver();
        // The resolver reaches the app's provider through the uri's authority and returns the
        // stream that its openAssetFile gives.
        try (InputStream shared = resolver.openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
             InputStream asset = app.getAssets().open("Gallery210961/gallery_0/slime_02.jpg")) {
            assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
        }
        // An asset path with no file behind it makes openAssetFile throw FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(
                Uri.parse("content://com.minevan.bubbles.slime.cool.wallpapers.provider.FileAssetProvider/Gallery210961/gallery_0/none.jpg")));
    }
}
