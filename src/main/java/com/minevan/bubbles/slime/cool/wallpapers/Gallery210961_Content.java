/*
 * The detail screen shows one full-size gallery photo. It takes the photo's position from its
 * intent, looks up that photo's file name in the string array, and decodes the asset into the
 * photo view. It names the gallery as its parent, so the Up arrow leads back there.
 */
package com.minevan.bubbles.slime.cool.wallpapers;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The detail screen of the gallery: the full photo at the "index_position" extra of its intent.
 */
public class Gallery210961_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery210961_activity_title);

        // Position 0 is used when the intent carries no extra.
        int index = getIntent().getIntExtra("index_position", 0);
        // The index must lie inside the file array; as the tests check, position 2 opens
        // Gallery210961/gallery_0/slime_03.jpg.
        String photoPath = "Gallery210961/gallery_0/" + getResources().getStringArray(R.array.Gallery210961_photo_files)[index];
        try (InputStream in = getAssets().open(photoPath)) {
            ((ImageView) findViewById(R.id.photo)).setImageDrawable(Drawable.createFromStream(in, photoPath));
        } catch (IOException e) {
            // An unreadable asset leaves the photo view as the layout made it, and the screen
            // stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // This gives the Up arrow something to show for, and gives its tap a target.
        return new String[]{Gallery210961.class.getName()};
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210961_activity_title);
    }
}
