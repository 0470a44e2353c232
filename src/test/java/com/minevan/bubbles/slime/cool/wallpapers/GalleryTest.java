/*
 * Drives the launcher screen on a 1000 by 1500 dp mdpi screen, where one dp is one pixel. Its
 * helpers start the manifest's launcher, lay out its grid and open a cell's context menu, and the
 * other test classes reuse them. The tests check the grid's size, that thumbnails load off the
 * main thread into the shared cache, that a stale load leaves a reused view alone, and that the
 * root screen has no Up arrow and fills its ad slot only once the posted load runs.
 */
package com.minevan.bubbles.slime.cool.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 1 and 6: the launcher that the manifest names opens the gallery on its base screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1500dp-mdpi")
public class GalleryTest {

    /** Starts the launcher activity of the manifest, as the launcher would. */
    static ActivityController<Gallery210961> createLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolves the launch intent's class instead of naming Gallery210961, so a manifest that
        // launches another screen fails here; the cast accepts only subclasses of it.
        Class<? extends Gallery210961> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Gallery210961.class);
        // Stops after create, so a caller can touch views before the rest of the lifecycle runs.
        return Robolectric.buildActivity((Class<Gallery210961>) launcher, launch).create();
    }

    /** The launcher, started and with its grid laid out. */
    static Gallery210961 startGallery() throws ClassNotFoundException {
        Gallery210961 gallery = createLauncher().start().postCreate(null).resume().visible().get();
        // Runs what onCreate posted, such as the delayed ad load.
        shadowOf(Looper.getMainLooper()).idle();
        gallery.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        // Lays the grid out at 1000 by 1400 pixels, so its view holders exist for the lookups by
        // position.
        gallery.recyclerView.layout(0, 0, 1000, 1400);
        return gallery;
    }

    /** The context menu that a long press on the thumbnail at aPosition opens. */
    static ContextMenu contextMenuOf(Gallery210961 aGallery, int aPosition) {
        ContextMenu menu = new ContextMenuBuilder(aGallery);
        // The cell's own view fills the menu, as a long press would.
        aGallery.recyclerView.findViewHolderForAdapterPosition(aPosition).itemView.createContextMenu(menu);
        return menu;
    }

    @Test
    public void launcherShowsTheGridOfThumbnailsFromAssets() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Queues each background load instead of running it, so the test decides when the loads
        // run.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Gallery210961 gallery = startGallery();

        assertEquals("Slime Wallpapers", gallery.getSupportActionBar().getTitle().toString());
        // 1000 x 1500: thumbnails of a third of 1000 give 3.003 columns, rounded up to 4 of 250.
        assertEquals(4, ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(1, gallery.recyclerView.getItemDecorationCount());
        RecyclerView.ViewHolder first = gallery.recyclerView.findViewHolderForAdapterPosition(0);
        ImageView thumbnail = first.itemView.findViewById(R.id.thumbnail);
        assertEquals(250, thumbnail.getLayoutParams().width);
        assertEquals(250, thumbnail.getLayoutParams().height);

        // Not loaded on the main thread: the cell waits with its key in the tag.
        assertEquals(4, background.size());
        assertNull(thumbnail.getDrawable());
        assertEquals("Gallery210961/gallery_0/slime_01.jpg", thumbnail.getTag());
        // Runs the background half of each load here; the results reach the views only once the
        // main looper is idled below.
        for (Runnable task : background) {
            task.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(thumbnail.getDrawable());
        // A finished load clears the tag it matched.
        assertNull(thumbnail.getTag());

        // A second bind of the same key comes from the cache at once, with no new task.
        thumbnail.setImageDrawable(null);
        // Rebinding position 0 finds its key already in the cache.
        gallery.adapter.onBindViewHolder(first, 0);
        assertNotNull(thumbnail.getDrawable());
        assertEquals(4, background.size());
    }

    @Test
    public void loadTaskLeavesAViewThatShowsAnotherPhotoByThen() {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);
        view.setTag("Gallery210961/gallery_0/slime_02.jpg");
        ImageLoadTask task = new ImageLoadTask(view, "Gallery210961/gallery_0/slime_01.jpg");
        ImageCache cache = ImageCache.getInstance(app);

        // Runs both halves on the test thread. The tag names slime_02 while the task loads
        // slime_01, so the view stays empty even though the cache gains the photo.
        task.onPostExecute(task.doInBackground(cache));

        assertNull(view.getDrawable());
        // The null task is never touched because the key is already cached; on a miss, getBitmap
        // would start it.
        assertNotNull(cache.getBitmap("Gallery210961/gallery_0/slime_01.jpg", null));
    }

    @Test
    public void baseScreenIsTheRootAndLoadsItsAdOnceUp() throws Exception {
        ActivityController<Gallery210961> controller = createLauncher();
        LinearLayout adSlot = controller.get().findViewById(R.id.contentAdLayout);
        // Empties the slot while the posted ad load has not yet run, so any children found below
        // can only come from that load.
        adSlot.removeAllViews();

        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        ActionBar actionBar = controller.get().getSupportActionBar();
        assertTrue(actionBar.isShowing());
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // With no reachable parent, the Up arrow stays off.
        assertFalse(controller.get().isParentReachable());
        assertTrue(adSlot.getChildCount() > 0);
    }
}
