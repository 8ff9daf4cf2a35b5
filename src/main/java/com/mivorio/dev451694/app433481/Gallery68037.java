/*
 * Shows a scrollable grid of photo thumbnails listed in a string-array resource of asset file
 * names, opens a detail screen on tap, and offers a long-press menu to set a photo as wallpaper or
 * share it. The nested adapter loads each thumbnail from assets through an image cache. Its view
 * holders build the context menu with group id 1 for wallpaper and 3 for share, and put the
 * adapter position in the item id, which onContextItemSelected reads back. For wallpaper, the
 * tapped position is kept in pendingPosition while write-storage permission is checked or
 * requested, then setAsWallpaper either streams the asset into WallpaperManager or exports it and
 * hands a MediaStore URI to a chooser. The wallpaperPending flag is shared with a receiver
 * registered in onCreate and unregistered in onDestroy, which shows a success toast on the next
 * wallpaper-changed broadcast.
 */
package com.mivorio.dev451694.app433481;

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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

/**
 * A grid-based index of screen thumbs
 */
public class Gallery68037 extends MivorioActivity implements ItemClickListener {

    /**
     * Static so the static nested view holder can read them too; the wallpaper flag is fixed from
     * FeatureFlags when the class loads, and share is always on.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;

    /**
     * One shared helper for all instances; isParentReachable delegates to it.
     */
    private static final MivorioActivity.ActivityHelper parentChecker = new ActivityHelper();

    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means not yet assigned; onCreate fills it from AppIdProvider on first creation.
     */
    int themeId = -1;
    private int selectedIndex = -1;
    /**
     * Set true just before a direct WallpaperManager write and cleared on failure or by
     * WallpaperReceiver, so its toast appears only while a write started here is pending.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both are computed from the display size in onCreate; thumbSize is passed to the adapter and
     * sets each square thumbnail's size.
     */
    private int thumbSize = 0;
    private int columnCount = 0;
    /**
     * Selects the layout manager in onCreate and whether grid spacing is added.
     */
    private int layoutMode = 1; // NOTE: 0 = List, 1 = Grid

    protected RecyclerView recyclerView;
    PhotoAdapter adapter;

    /**
     * Copy a photo from the assets directory to a permanent location for setting as wallpaper
     */
    private Uri exportPhoto(int position, boolean isWallpaper) {
        Uri newUri = null;
        String filePath = getPhotoPath(position);
        if (filePath != "") {
            final Uri imageUri = Uri.parse(filePath);
            if (imageUri != null) {
                String fileName = imageUri.getLastPathSegment();
                // The extension runs from the last dot to the end, so "sunset.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper copies keep only the extension and take the base name "wallpaper",
                // e.g. "sunset.png" becomes "wallpaper.png" before uniqueFilePath adds a number if
                // needed.
                if (isWallpaper) {
                    if ((null == fileName) || ("".equals(fileName))) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if ((null == fileName) || ("".equals(fileName))) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File outputFileDirectory;
                // From API 8 the public Pictures directory is asked for by API; older builds build
                // the same path from the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputFileDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
                } else {
                    outputFileDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Watercolor Wallpapers");
                }

                // mkdirs also creates any missing parent directories.
                if (!outputFileDirectory.exists()) {
                    outputFileDirectory.mkdirs();
                }

                String outputFilePath = outputFileDirectory.getAbsolutePath();
                if (outputFilePath != null) {
                    outputFilePath = uniqueFilePath(outputFilePath, fileName, extension);
                }

                File outFile = null;
                if (outputFilePath != null) {
                    newUri = Uri.parse(outputFilePath);

                    if (newUri != null) {
                        outFile = new File(newUri.getPath());
                    }
                }

                if (outFile != null) {
                    try {
                        Resources res = getResources();
                        AssetManager am = res.getAssets();
                        // The asset is opened as a descriptor and copied byte for byte; an
                        // IOException is printed and the URI is still returned.
                        AssetFileDescriptor afd = am.openFd(filePath);
                        copyStream(afd, outFile);
                        // Asks the media scanner to index the new file; setAsWallpaper then looks
                        // it up in MediaStore and inserts a row itself if the lookup finds none.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return newUri;
    }

    private static String uniqueFilePath(String path, String fileName, String extension) {
        File f = new File(path, fileName + extension);
        int i = 0;
        while (f.exists()) {
            i++;
            f = new File(path, fileName + i + extension);
        }
        return "file://" + path + File.separator + fileName + (i > 0 ? Integer.toString(i) : "") + extension;
    }

    /**
     * Copies in 8 KB chunks until end of stream; any IOException is printed and rethrown to the
     * caller, and both streams are closed in the finally block.
     */
    private static void copyStream(AssetFileDescriptor afd, File outFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            int read;
            // read returns -1 at end of stream; only the bytes actually read are written, so a
            // short last chunk is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes its remaining bytes to the file.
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
     * Set to 2 before a permission request and matched by case 2 in onRequestPermissionsResult;
     * pendingPosition keeps the tapped position across that asynchronous request.
     */
    int permissionRequestCode;
    private int pendingPosition;

    /**
     * Get the asset path to a given photo from the position
     **/
    private String getPhotoPath(int position) {
        Resources res = getResources();
        // Entries are indexed by adapter position, so this array must line up with the thumbnail
        // array the adapter uses, and position must be within its bounds.
        String[] photoFiles = res.getStringArray(R.array.Gallery68037_photo_files);
        // An empty entry yields "" to mean no photo; otherwise e.g. "p1.jpg" becomes
        // "Gallery68037/gallery_433481_451694_68037/p1.jpg".
        return !"".equals(photoFiles[position]) ? "Gallery68037/gallery_433481_451694_68037/" + photoFiles[position] : "";
    }

    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // Below API 9, unless WallpaperHelper prefers a chooser, the asset is written directly
            // with setStream; every other case goes through export and a chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                String wallpaperPath = getPhotoPath(position);
                if (wallpaperPath != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast it triggers
                        // finds the flag set and shows the success toast.
                        wallpaperPending = true;
                        Resources res = getResources();
                        AssetManager am = res.getAssets();
                        InputStream iStream = am.open(wallpaperPath);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        wpm.setStream(iStream);
                        iStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    Uri myWallpaperUri = null;
                    Uri photoUri = null;
                    Intent wallpaperIntent = null;
                    Intent wallpaperChooser = null;

                    String wallpaperPath = getPhotoPath(position);
                    if (wallpaperPath != "") {
                        // Passing the wallpaper flag, which is true here, makes the exported copy
                        // use the "wallpaper" base name.
                        photoUri = exportPhoto(position, wallpaperEnabled);
                        final File wallpaperFile = new File(photoUri.getPath());
                        final String wallpaperFilePath = wallpaperFile.getAbsolutePath();
                        // Looks for an existing MediaStore image row whose DATA column equals the
                        // copy's absolute path.
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{wallpaperFilePath}, null);

                        // A found row gives a content URI by id, e.g. id 42 becomes
                        // EXTERNAL_CONTENT_URI/42; otherwise a row is inserted for the file if it
                        // exists, and with neither no chooser is shown.
                        if (c != null && c.moveToFirst()) {
                            final int imageId = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                            myWallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        } else if (wallpaperFile.exists()) {
                            ContentValues cv = new ContentValues();
                            cv.put(MediaStore.Images.ImageColumns.DATA, wallpaperFilePath);
                            myWallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                        }
                        if (c != null) c.close();

                        if (myWallpaperUri != null) {
                            // ATTACH_DATA with an image type lets the user pick an app to use the
                            // photo, such as a wallpaper setter; the flags let that app read and
                            // write the content URI.
                            wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(myWallpaperUri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            wallpaperChooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            wallpaperChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            //let the try/catch handle setting the wallpaper
                            try {
                                startActivity(wallpaperChooser);
                            } catch (ActivityNotFoundException ex) {
                                // When no activity can take the chooser, WallpaperHelper's
                                // fallback runs if it has one; otherwise the same direct setStream
                                // path as the old-API branch is used.
                                if (WallpaperHelper.hasFallbackHandler()) {
                                    WallpaperHelper.handleFallback(this);
                                } else {
                                    String wallpaperPath2;
                                    try {
                                        wallpaperPath2 = getPhotoPath(position);
                                        if (wallpaperPath2 != "") {
                                            wallpaperPending = true;
                                            Resources res = getResources();
                                            AssetManager am = res.getAssets();
                                            InputStream istr = am.open(wallpaperPath2);
                                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                                            wpm.setStream(istr);
                                            istr.close();
                                            getActivityTitleForAnalytics();
                                        }
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException e2) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        try {
            Class detailClass = Class.forName("com.mivorio.dev451694.app433481.Gallery68037_Content");
            Intent intent = new Intent(this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery68037_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    //do not override unless you want to alter the parent hierarchy
    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string-array resource.
        Resources activityArrayResources = getResources();
        return activityArrayResources.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handle contextual menu actions
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // picks the action: 1 wallpaper, 2 nothing, 3 share.
        final int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    permissionRequestCode = 2;
                    pendingPosition = position;
                    // With permission already granted the wallpaper is set at once; otherwise a
                    // rationale dialog or a direct request runs, and the result arrives in
                    // onRequestPermissionsResult with code 2.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both buttons share this listener; only the positive button
                                    // goes on to request the permission.
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    ActivityCompat.requestPermissions(Gallery68037.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            };
                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    } else {
                        setAsWallpaper(pendingPosition);
                    }
                    return true;
                }
                // Falls to the final return true, so the item counts as handled even when
                // wallpaper is off.
                break;

            case 2:
                break;

            case 3:
                if (shareEnabled) {
                    Intent sendIntent = createShareIntent(position);
                    // createShareIntent returns null when the position has no photo path; the
                    // break then still returns true.
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                        return true;
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the activity's whole life and paired with unregisterReceiver in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (themeId == -1) {
            themeId = AppIdProvider.getId(this);
        }

        setToolbarTitle(R.string.Gallery68037_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Thumbnails start at a third of the shorter side, and columns are rounded up to fill
            // the width; e.g. 1000x1800 gives 333, 1000/333 = 3 but 3 < 3.003, so 4 columns.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbSize;
            if (columnCount < ((double) display.getWidth()) / thumbSize) {
                columnCount++;
            }
            // Shrinks thumbnails so the columns span the width up to integer remainder; in the
            // example 1000/4 = 250.
            thumbSize = display.getWidth() / columnCount;//re-calculate to fill out the row

            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                // NOTE: 0 = List, 1 = Grid
                case (0): {
                    // use linear layout manager
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case (1): {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbSize, this);
            // Spacing of 4.0F is added only in grid mode.
            if (1 == layoutMode) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Loads an ad into the content ad layout; onDelayedAdLoad repeats this.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case (2): {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout should hold the recycler and the content ad layout; onCreate skips grid setup
        // when the recycler is missing.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Build a share intent for the photo at the given position
     */
    private Intent createShareIntent(int position) {
        Intent sendIntent = null;

        if (shareEnabled) {
            // Shares the asset as image/jpeg through a content URI made from the provider
            // authority plus the asset path, wrapped in a chooser; an empty path returns null.
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + photoPath));
                sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            } else {
                sendIntent = null;
            }
        }

        return sendIntent;
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while a direct write started here is pending, then clears the flag so
            // later changes stay silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ItemClickListener clickListener = null;
        private ImageCache imageCache = null;
        /**
         * Thumbnails come from this index array while getPhotoPath uses the full photo array, so
         * the two must match position for position.
         */
        int thumbArrayId = R.array.Gallery68037_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbSize;

        public PhotoAdapter(Context context, int thumbSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(thumbArrayId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // The tag records which asset the view is waiting for; it is cleared when the
                // cache returns a drawable at once.
                String assetFileName = "Gallery68037/gallery_433481_451694_68037/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, assetFileName);
                holder.thumbnail.setTag(assetFileName);

                // A non-null result is shown immediately; on null the view keeps its tag and the
                // callback holds the view and asset name.
                BitmapDrawable result = imageCache.loadDrawable(assetFileName, callback);
                if (result != null) {
                    holder.thumbnail.setImageDrawable(result);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets thumbSize so its image view is a thumbSize by thumbSize square.
            return new PhotoViewHolder(v, thumbSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbSize, ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu is registered only when at least one of wallpaper or share is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION during layout changes; it
                    // is passed on as is.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id; onContextItemSelected sends
                // NO_POSITION to the superclass.
                int position = this.getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group ids 1 and 3 match the cases in onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

}
