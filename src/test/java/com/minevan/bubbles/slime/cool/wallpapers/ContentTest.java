/*
 * Checks the path from a tapped thumbnail to the detail screen and back up. It covers the intent
 * the tap sends, the title and photo the detail screen shows, and the Up arrow that returns to the
 * gallery.
 */
package com.minevan.bubbles.slime.cool.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: a tap on a thumbnail opens its photo in the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Test
    public void tapOpensThePhotoInItsDetailScreenWithUpToTheGallery() throws Exception {
        Gallery210961 gallery = GalleryTest.startGallery();

        // Position 2 is the third cell, whose photo is slime_03.jpg.
        gallery.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery210961_Content.class.getName(), started.getComponent().getClassName());
        // Masks the flags so that any other flags the tap adds don't fail the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(2, started.getIntExtra("index_position", -1));

        // Builds the detail screen from the very intent the tap sent, so the extra it reads is the
        // one checked above.
        Gallery210961_Content content = Robolectric.buildActivity(Gallery210961_Content.class, started).setup().get();
        assertEquals("Slime Wallpapers", content.getSupportActionBar().getTitle().toString());
        ImageView photo = content.findViewById(R.id.photo);
        try (InputStream asset = content.getAssets().open("Gallery210961/gallery_0/slime_03.jpg")) {
            // Compares pixels, not drawable objects, against a fresh decode of the same asset.
            assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(asset)));
        }

        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up starts the gallery and finishes this screen, and both are checked below.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        assertEquals(Gallery210961.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }
}
