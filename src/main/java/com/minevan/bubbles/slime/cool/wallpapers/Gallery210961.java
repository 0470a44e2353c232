/*
 * An activity that shows a grid of image thumbnails read from the app's assets, opens a detail
 * screen when one is tapped, and offers a long-press menu to set an image as wallpaper or share
 * it. onCreate sizes the thumbnails from the display and attaches a ThumbnailAdapter whose holders
 * call back into onPhotoClick and build the context menu. onContextItemSelected dispatches on the
 * menu group id; the wallpaper branch may first request storage permission, keeping the chosen
 * index in selectedPosition until onRequestPermissionsResult. Setting the wallpaper directly
 * raises wallpaperPending, which WallpaperSetReceiver clears with a success toast once the system
 * reports a wallpaper change.
 */
package com.minevan.bubbles.slime.cool.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery210961 extends AndromoActivity implements PhotoClickListener {
    /**
     * Registered in onCreate and unregistered in onDestroy; the final field ensures both calls use
     * the same instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    ThumbnailAdapter adapter;
    /**
     * -1 marks the scheme as not yet resolved; onCreate fills it from ThemeHelper only in that
     * case.
     */
    int colorScheme = -1;
    /**
     * Set to 2 before a storage permission request; onRequestPermissionsResult treats code 2 as
     * the wallpaper request.
     */
    int permissionRequestCode;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Static, so it is fixed once per process; the static nested holder also reads it to decide
     * which menu entries exist.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private static boolean shareEnabled = true;
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * Photo index kept across the asynchronous permission request, because the result callback
     * carries no item.
     */
    private int selectedPosition;
    private int lastIndex = -1;
    /**
     * Raised just before WallpaperManager.setStream and lowered either by the receiver after its
     * toast or when the stream fails with an IOException.
     */
    private boolean wallpaperPending = false;

    private int thumbSize = 0;
    private int columnCount = 0;

    /**
     * 1 selects a grid with spacing decoration; 0 or any other value gives a plain vertical list.
     */
    private int layoutMode = 1;

    private Uri saveImageToStorage(int position, boolean aWallpaper) {
        String photoPath = getPhotoPath(position);
        File dst = null;
        Uri dstUri = null;
        String filename;
        String fileExtension;

        if (photoPath!= "") {
            Uri uri = Uri.parse(photoPath);
            if (uri != null) {
                String lastSegment = uri.getLastPathSegment();
                // The extension keeps the dot: "a.jpg" gives ".jpg".
                fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));
                if (aWallpaper) {
                    filename = "wallpaper";
                    if (lastSegment == null || "".equals(lastSegment)) {
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));
                    }
                } else {
                    filename = "image";
                    if (lastSegment == null || "".equals(lastSegment)) {
                        fileExtension = ".jpg";
                    } else {
                        filename = lastSegment;
                    }
                }
                File dstFolder;
                // getExternalStoragePublicDirectory exists from API 8 (FROYO); older builds
                // assemble the same Pictures subfolder by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dstFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Slime Wallpapers");
                } else {
                    dstFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Slime Wallpapers");
                }
                // mkdirs also creates any missing parent folders, so the unique-name search runs
                // against a folder that exists.
                if (!dstFolder.exists()) {
                    dstFolder.mkdirs();
                }
                String dstPath = dstFolder.getAbsolutePath();

                if (dstPath != null) {
                    dstPath = uniqueFilePath(dstFolder.getAbsolutePath(), filename, fileExtension);
                }
                if (dstPath != null) {
                    dstUri = Uri.parse(dstPath);
                    if (dstUri != null) {
                        dst = new File(dstUri.getPath());
                    }
                }

                if (dst != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the APK and throws
                        // otherwise. On any IOException null is returned: nothing was saved.
                        AssetFileDescriptor src = getResources().getAssets().openFd(photoPath);
                        copyStream(src, dst);
                        // Lets the media scanner index the new file, so it appears in gallery apps
                        // and MediaStore.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        dstUri = null;
                    }
                }
            }
        }
        return dstUri;
    }

    private static String uniqueFilePath(String aFolderPath, String aFilename, String aFileExtension) {
        String basePath = aFilename + aFileExtension;
        File file = new File(aFolderPath, basePath);
        int counter = 0;
        while (file.exists()) {
            basePath = aFilename + ++counter + aFileExtension;
            file = new File(aFolderPath, basePath);
        }

        return "file://" + aFolderPath + File.separator + basePath;
    }

    /**
     * Resolves a file to its MediaStore content Uri by matching the DATA column to the absolute
     * path and appending the row _ID. If no row matches and the file exists, a new row holding
     * only the path is inserted and its Uri returned. The result is null when the file is missing
     * or the insert yields null. The cursor is closed on both paths.
     */
    private static Uri findOrInsertMediaUri(Context aContext, File aFile) {
        Uri mediaUri = null;
        int mediaId;
        String filePath = aFile.getAbsolutePath();
        Cursor cursor = aContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);

        if (cursor!= null && cursor.moveToFirst()) {
            mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
        } else {
            if (aFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                mediaUri = aContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return mediaUri;
    }

    /**
     * Copies in 8 KiB chunks until read returns -1. Any IOException is logged and rethrown, so
     * saveImageToStorage reports the save as failed. Closing the buffered output stream flushes
     * its last bytes, so the file is complete only after the finally block.
     */
    private static void copyStream(AssetFileDescriptor aInput, File aDst) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(aInput.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(aDst));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid index to an asset path through the photo_files array: entry "x.jpg" becomes
     * "Gallery210961/gallery_0/x.jpg", and an empty entry gives "". The adapter draws thumbnails
     * from photo_index_files, so both arrays must list the images in the same order for a menu
     * action to hit the image shown. An index outside the array throws.
     */
    private String getPhotoPath(int aIndex) {
        String ret = "";
        String[] paths = getResources().getStringArray(R.array.Gallery210961_photo_files);

        if (paths[aIndex] != "") {
            ret = "Gallery210961/gallery_0/" + paths[aIndex];
        }

        return ret;
    }
    /**
     * From API 9 (GINGERBREAD), or when WallpaperCompat.prefersChooser is true, the image goes
     * through the "Set as" chooser. Otherwise the asset stream is handed straight to
     * WallpaperManager. wallpaperPending is raised first so the change broadcast produces the
     * success toast.
     */
    private void applyWallpaper(int aIndex) {
        if (wallpaperEnabled) {
            String photoPath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.prefersChooser()) {
                openWallpaperChooser(aIndex);
            } else {
                photoPath = getPhotoPath(aIndex);
                if (photoPath != "") {
                    try {
                        wallpaperPending = true;

                        InputStream wallpaperStream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Saves a copy of the image, resolves its MediaStore Uri and offers it to ACTION_ATTACH_DATA
     * handlers with read and write grants. If no activity can take the chooser, WallpaperCompat's
     * fallback is shown when present; otherwise the asset is set directly, as on the old-platform
     * path of applyWallpaper. The chooser path itself never raises wallpaperPending, so no success
     * toast follows it.
     */
    private void openWallpaperChooser(int aPosition) {
        if (wallpaperEnabled) {
            String srcUriPath = getPhotoPath(aPosition);

            if (srcUriPath != "") {
                // Inside this branch wallpaperEnabled is true, so the copy is named "wallpaper"
                // plus the asset's extension.
                Uri photoUri = saveImageToStorage(aPosition, wallpaperEnabled);
                if (photoUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File photoFile = new File(photoUri.getPath());
                Uri wallpaperUri = findOrInsertMediaUri(this, photoFile);

                if (wallpaperUri != null) {
                    String mimeType = "image/*";
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                    attachIntent.setDataAndType(wallpaperUri, mimeType);
                    attachIntent.putExtra("mimeType", mimeType);
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chosenIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    chosenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chosenIntent);
                    } catch (ActivityNotFoundException anfe) {
                        if (WallpaperCompat.hasFallback()) {
                            WallpaperCompat.showFallback(this);
                        } else {

                            try {
                                String photoPath = getPhotoPath(aPosition);
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;

                                        InputStream wallpaperStream = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                        } finally {
                                            wallpaperStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // ignored, the wallpaper is simply not set
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the NavigationHelper instance that all instances share through the static
        // field.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The content ad is loaded here and once more at the end of onCreate.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        ContentAdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * The group id picks the action (1 wallpaper, 3 share, as added in
     * ThumbnailHolder.onCreateContextMenu), and the item id carries the adapter position. An item
     * id of -1, for example a holder with no position, goes straight to super. Group 2 is consumed
     * without any action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        boolean ret = false;
        String mimeType;
        int itemId = aItem.getItemId();
        if (itemId != -1) {
            switch (aItem.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        // Code 2 must match the check in onRequestPermissionsResult; the position
                        // is stored because that callback does not carry it.
                        permissionRequestCode = 2;
                        selectedPosition = itemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // Both dialog buttons share one handler, but only BUTTON_POSITIVE
                                // requests the permission, so Cancel just closes the dialog.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    DialogInterface.OnClickListener okHandler = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface aDlg, int aWhich) {
                                            if (aWhich == DialogInterface.BUTTON_POSITIVE) {
                                                ActivityCompat.requestPermissions(Gallery210961.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            }
                                        }
                                    };
                                    DialogInterface.OnClickListener cancelHandler = okHandler;
                                    String message = getString(R.string.file_save_permission_request);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okHandler).setNegativeButton(android.R.string.cancel, cancelHandler);
                                    builder.create().show();
                                } else {
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                        } else {
                            // Permission already held, so no callback will come; the wallpaper is
                            // applied at once.
                            applyWallpaper(selectedPosition);
                        }
                    }
                    // The event is consumed even when wallpapers are disabled.
                    ret = true;
                    break;
                }
                case 2: {
                    ret = true;
                    break;
                }
                case 3: {
                    if (shareEnabled) {
                        Intent intent = null;

                        if (shareEnabled) {
                            // The MIME type is fixed to JPEG whatever the asset's extension.
                            mimeType = "image/jpeg";

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);

                            shareIntent.setType(mimeType);
                            String imagePath = getPhotoPath(itemId);

                            if (imagePath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.minevan.bubbles.slime.cool.wallpapers.provider.FileAssetProvider/" + imagePath));
                                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    ret = true;
                    break;
                }
                default: {
                    ret = super.onContextItemSelected(aItem);
                    break;
                }
            }
        } else {
            ret = super.onContextItemSelected(aItem);
        }

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for every wallpaper change; the receiver filters on wallpaperPending.
        IntentFilter wpFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wpFilter);

        if (colorScheme == -1) {
            colorScheme = ThemeHelper.getColorScheme(this);
        }

        setToolbarTitle(R.string.Gallery210961_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Worked example: a 1000x1800 display gives min(333, 600) = 333, so 1000 / 333 = 3
            // columns. Since 3.003 > 3, this rises to 4, and the final thumbnail width is 1000 / 4
            // = 250. For 1080x1920, 360 divides exactly, giving 3 columns of 360.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbSize;

            // round the column count up so the thumbnails fill the whole width
            if (columnCount < (display.getWidth() / (double) thumbSize)) {
                columnCount++;
            }

            thumbSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity itself is the click listener, so taps reach onPhotoClick.
            adapter = new ThumbnailAdapter(this, thumbSize, this);

            if (layoutMode == 1) {
                // Only the grid gets spacing; the list layout has none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        ContentAdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        return super.onCreateOptionsMenu(aMenu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; the receiver must be unregistered before the
        // activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        return super.onOptionsItemSelected(aItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int aCode, String[] aPermissions, int[] aResults) {
        // Only the wallpaper request (code 2) is handled here. An empty result array, as when the
        // request is interrupted, or a denial leaves the wallpaper unchanged.
        if (aCode == 2) {
            if ((aResults.length > 0) && (aResults[0] == PackageManager.PERMISSION_GRANTED)) {
                applyWallpaper(selectedPosition);
            }
        } else {
            super.onRequestPermissionsResult(aCode, aPermissions, aResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The change broadcast arrives for any wallpaper change, so the toast shows only while this
     * activity has one pending; the flag is lowered to keep later changes silent.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The detail activity is looked up by name at runtime; if the class is absent, the tap does
     * nothing. CLEAR_TOP reuses an instance of it already on the back stack, and the photo index
     * travels in the "index_position" extra.
     */
    @Override
    public final void onPhotoClick(int aIndex) {
        try {
            Class classToStart = Class.forName("com.minevan.bubbles.slime.cool.wallpapers.Gallery210961_Content");
            Intent intent = new Intent(this, classToStart);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", aIndex);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
            // no detail activity available, nothing to open
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210961_activity_title);
    }

    /**
     * Builds one square thumbnail cell per entry of the photo_index_files array, loading images
     * through the shared ImageCache by asset path. It is static, so it reaches the activity only
     * through the PhotoClickListener it is given.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {

        private ImageCache imageLoader = null;
        String[] files;
        int fileListResId = R.array.Gallery210961_photo_index_files;

        private final LayoutInflater inflater;

        Resources resources;
        private PhotoClickListener clickListener;
        private int thumbSize;

        /**
         * The file list is read once here; getItemCount reports its length for the life of the
         * adapter.
         */
        public ThumbnailAdapter(Context aContext, int aThumbSize, PhotoClickListener aPhotoClickListener) {
            inflater = LayoutInflater.from(aContext);
            imageLoader = ImageCache.getInstance(aContext);
            resources = aContext.getResources();
            files = resources.getStringArray(fileListResId);
            thumbSize = aThumbSize;
            clickListener = aPhotoClickListener;
        }

        @Override
        public final int getItemCount(){
            return files.length;
        }

        /**
         * The key is the thumbnail's asset path and is also stored as the view's tag. If the cache
         * already holds the bitmap, it is shown at once and the tag cleared. Otherwise ImageCache
         * gets the ImageLoadTask built with the same view and key, and the tag stays set.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            BitmapDrawable thumb;
            ThumbnailHolder thumbViewHolder = (ThumbnailHolder) holder;
            String imageKey;
            ImageLoadTask task;

            if ((thumbViewHolder != null) && (thumbViewHolder.thumbnail != null)) {
                imageKey = "Gallery210961/gallery_0/" + files[position];
                task = new ImageLoadTask(thumbViewHolder.thumbnail, imageKey);
                thumbViewHolder.thumbnail.setTag(imageKey);

                thumb = imageLoader.getBitmap(imageKey, task);
                if (thumb != null) {
                    thumbViewHolder.thumbnail.setImageDrawable(thumb);
                    thumbViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbSize, clickListener);
        }

        /**
         * Sizes the thumbnail, forwards taps to the click listener and builds the long-press menu,
         * reading the outer class's static flags.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private PhotoClickListener clickListener;

            public ThumbnailHolder(View itemView, int aThumbSize, PhotoClickListener aPhotoClickListener) {
                super(itemView);

                clickListener = aPhotoClickListener;
                itemView.setOnClickListener(this);
                // No context menu is attached when neither wallpaper nor share is enabled, so a
                // long press offers nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Square params of aThumbSize on each side keep every cell the width computed
                    // in onCreate.
                    ViewGroup.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(aThumbSize, aThumbSize);

                    thumbnail.setLayoutParams(thumbnailLayoutParams);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at click time rather than stored at bind time, so it
                    // stays right after items shift.
                    int index = getAdapterPosition();

                    clickListener.onPhotoClick(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aInfo) {
                // The position becomes the menu item id, and onContextItemSelected reads it back
                // as the photo index. Group ids 1 and 3 select wallpaper and share.
                int itemId = getAdapterPosition();

                aMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    aMenu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    aMenu.add(3, itemId, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
