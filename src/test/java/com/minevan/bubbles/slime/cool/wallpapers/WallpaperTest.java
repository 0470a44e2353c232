/*
 * Checks the long-press menu and the set-as-wallpaper flow. The flow asks for the storage write
 * permission, sometimes after a rationale dialog, and copies the photo into a Slime Wallpapers
 * folder under Pictures. It announces the copy to the media scanner, finds or inserts the copy's
 * media store row, and offers that row to a set-as chooser. The tests also check the failure toast
 * when the copy can't be written, and the direct set with a single success toast when no app takes
 * the chooser.
 */
package com.minevan.bubbles.slime.cool.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the long-press menu, and setting a photo as wallpaper from it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * The permission the flow asks for, with request code 2.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where the flow saves its copies: wallpaper.jpg first, then the next free name.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Slime Wallpapers");

    private static MenuItem setAsWallpaper(Gallery210961 aGallery, int aPosition) {
        // Item 0 of a cell's menu is Set as wallpaper.
        return GalleryTest.contextMenuOf(aGallery, aPosition).getItem(0);
    }

    @Test
    public void contextMenuOffersWallpaperAndShareForItsThumbnail() throws Exception {
        ContextMenu menu = GalleryTest.contextMenuOf(GalleryTest.startGallery(), 2);

        assertEquals("Photo", ((ContextMenuBuilder) menu).getHeaderTitle().toString());
        assertEquals(2, menu.size());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        // Both items carry item id 2; only the group id, 1 or 3, tells them apart.
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals("Share", menu.getItem(1).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void missingPermissionIsAskedForAndADenialSavesNothing() throws Exception {
        Gallery210961 gallery = GalleryTest.startGallery();

        assertTrue(gallery.onContextItemSelected(setAsWallpaper(gallery, 0)));
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        // Without the permission, the menu item only asks for it.
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial leaves the folder without a copy.
        assertFalse(new File(folder, "wallpaper.jpg").exists());
    }

    @Test
    public void rationaleDialogAsksForThePermissionFromItsPositiveButton() throws Exception {
        // When a rationale is due, the screen shows a dialog first and asks for nothing yet.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        Gallery210961 gallery = GalleryTest.startGallery();

        gallery.onContextItemSelected(setAsWallpaper(gallery, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that whatever the button posted has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedPermissionSavesThePhotoAndOffersItToSetAs() throws Exception {
        // Robolectric's media provider refuses the DATA column, which apps that target API 28 may
        // still write: without it the resolver records the insert and answers a row uri.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        Gallery210961 gallery = GalleryTest.startGallery();
        gallery.onContextItemSelected(setAsWallpaper(gallery, 1));
        shadowOf(gallery).getNextStartedActivity(); // the permission request

        // The grant resumes the pending request for position 1, which is slime_02.jpg.
        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        File saved = new File(folder, "wallpaper.jpg");
        assertArrayEquals(assetBytes("Gallery210961/gallery_0/slime_02.jpg"), Files.readAllBytes(saved.toPath()));
        // The first broadcast asks the media scanner to index the saved file's path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getPath(), scan.getData().getPath());
        // The started activity is a chooser, and its wrapped intent asks to attach the photo's
        // media store row.
        Intent attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // With no row found, the flow inserts one whose DATA column is the copy's path, and the
        // attach uri points to that row.
        assertEquals(saved.getPath(), row.getAsString(MediaStore.Images.ImageColumns.DATA));
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        // Granted now: the menu goes straight on, and the second copy takes the next free name.
        shadowOf(app).grantPermissions(STORAGE);
        gallery.onContextItemSelected(setAsWallpaper(gallery, 1));
        // wallpaper.jpg already exists from the first grant, so this copy becomes wallpaper1.jpg.
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
    }

    @Test
    public void aPhotoAlreadyInTheMediaStoreIsOfferedByItsRowAndTheQueryClosed() throws Exception {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        RoboCursor rows = new RoboCursor();
        rows.setColumnNames(Collections.singletonList(MediaStore.Images.ImageColumns._ID));
        rows.setResults(new Object[][]{{7}});
        // Any query of the external images table answers one row with _ID 7.
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows);
        shadowOf(app).grantPermissions(STORAGE);
        Gallery210961 gallery = GalleryTest.startGallery();

        gallery.onContextItemSelected(setAsWallpaper(gallery, 0));
        Intent attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The existing row 7 becomes the attach uri: EXTERNAL_CONTENT_URI followed by /7.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", attach.getData().toString());
        // The flow must close the cursor it queried.
        assertTrue(rows.isClosed());
    }

    @Test
    public void aCopyThatCannotBeWrittenIsToastedAndOffersNothing() throws Exception {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        shadowOf(app).grantPermissions(STORAGE);
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file stands where the folder goes
        Gallery210961 gallery = GalleryTest.startGallery();

        // With a file taking the folder's path, the copy fails: the screen shows a toast and
        // starts no chooser.
        gallery.onContextItemSelected(setAsWallpaper(gallery, 0));
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoAppForSetAsTheWallpaperIsSetDirectlyAndToastedOnce() throws Exception {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        shadowOf(app).grantPermissions(STORAGE);
        // Makes starting any intent that no installed activity resolves throw an exception, so the
        // chooser finds no app.
        shadowOf(app).checkActivities(true);
        Gallery210961 gallery = GalleryTest.startGallery();

        // A change that this screen did not start shows nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        gallery.onContextItemSelected(setAsWallpaper(gallery, 3));
        // The fallback has set the photo at position 3 as the system wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two change broadcasts after the set still show only one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a whole asset, for a byte-by-byte comparison with a saved copy.
     */
    private byte[] assetBytes(String aPath) throws Exception {
        try (InputStream in = app.getAssets().open(aPath)) {
            return in.readAllBytes();
        }
    }
}
