/*
 * Shows a grid of bundled photo thumbnails and lets the user open a photo, share it or set it as
 * wallpaper. onCreate sizes square thumbnails from the display and connects a grid RecyclerView to
 * GalleryAdapter, whose view holders report taps through onItemClick and build a long-press menu
 * whose item id is the photo index. Sharing wraps a content URI for the asset provider in a
 * chooser. Setting wallpaper either streams the asset to WallpaperManager or copies it into the
 * public Pictures folder, registers it with the media store and offers an ATTACH_DATA chooser. A
 * pending flag is shared with a broadcast receiver, registered in onCreate and removed in
 * onDestroy, that shows a success Toast.
 */
package com.mivorio.dev451694.app433481;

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

/**
 * The activity is its own ItemClickListener, so the adapter's view holders call onItemClick here.
 */
public class Gallery175843 extends MivorioActivity implements ItemClickListener {

    /**
     * Static so the static nested view holder can read it as well as the activity.
     */
    private static boolean shareEnabled = true;

    // Wallpaper feature exclusion
    private static boolean wallpaperEnabled =
            !FeatureFlags.isWallpaperDisabled();

    // Checks whether the parent activity is reachable
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    // The last value we saw for the preferences theme
    int themeId = -1;

    private int pendingIndex = -1;
    /**
     * Set just before an image stream goes to WallpaperManager and cleared by the receiver or on
     * failure. The chooser path never sets it, so only the setStream routes produce the success
     * Toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Values for layoutMode; only grid mode adds the spacing decoration in onCreate.
     */
    private final static int VIEW_TYPE_LINEAR = 0;
    private final static int VIEW_TYPE_GRID = 1;

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED arrives for any wallpaper change, so the flag limits the
            // Toast to changes this activity started.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * A single instance, so the same object goes to registerReceiver and unregisterReceiver.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    // UI widgets
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * thumbnailSize and columnCount are both derived from the display in onCreate.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutMode = VIEW_TYPE_GRID;
    GalleryAdapter adapter;

    /**
     * Request code for the storage permission; onRequestPermissionsResult handles only code 2.
     */
    int permissionRequestCode;
    /**
     * Photo index kept across the asynchronous permission request, so applyWallpaper can run once
     * access is granted.
     */
    private int selectedPosition;

    /**
     * Invoked when a photo in the grid is clicked.
     *
     * @param index The index of the clicked photo
     */
    @Override
    public final void onItemClick(int index) {
        final String className = "com.mivorio.dev451694.app433481.Gallery175843_Content";
        try {
            // The content activity is looked up by name at run time; if the class is absent, the
            // ClassNotFoundException is swallowed and the tap does nothing.
            Class<?> activityClass = Class.forName(className);

            // Bring an existing content activity to the top instead of stacking a new one
            Intent intent = new Intent(this, activityClass);
            // CLEAR_TOP brings an existing instance forward and finishes whatever sits above it,
            // instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped adapter position travels in the "index_position" extra.
            intent.putExtra("index_position", index);

            Navigator.startActivity(this, intent);

        } catch (ClassNotFoundException ignored) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery175843_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Return whether or not we should handle custom window background colors.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Returns the class names of the ancestor activities of this activity.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Return whether or not we should show a Toolbar for this activity.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Intercept the system's Back button
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu items are added with the photo's adapter position as their item id, so the id is
        // the photo index and the group id picks the action: 1 is wallpaper, 3 is share.
        int index = item.getItemId();

        // -1 is RecyclerView.NO_POSITION, which getAdapterPosition returns for a holder that is no
        // longer bound; such items go to the superclass.
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {

                        // Both fields are saved before any dialog or request, so the asynchronous
                        // result can find the photo again.
                        permissionRequestCode = 2;
                        selectedPosition = index;

                        // Storage write access is needed because the wallpaper route can copy the
                        // photo into the public Pictures folder.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                // Show an expanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.

                                    final String message = getString(R.string.file_save_permission_request);
                                    // One handler serves both buttons; only the positive button
                                    // requests the permission, so Cancel just closes the dialog
                                    // and nothing is applied.
                                    DialogInterface.OnClickListener dialogHandler =
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case DialogInterface.BUTTON_POSITIVE:
                                                            // Willing to accept, so try again...

                                                            ActivityCompat.requestPermissions(Gallery175843.this,
                                                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                                    permissionRequestCode);

                                                            break;
                                                    }

                                                }
                                            }
                                            ;

                                    new android.support.v7.app.AlertDialog.Builder(this)
                                            .setMessage(message)
                                            .setPositiveButton(android.R.string.ok, dialogHandler)
                                            .setNegativeButton(android.R.string.cancel, dialogHandler)
                                            .create().show();

                                // The event is consumed now; the wallpaper is applied later from
                                // onRequestPermissionsResult if the user grants access.
                                return true;
                            }

                            // Request code 2 matches permissionRequestCode and the case handled in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                    2);

                            return true;
                        } else {
                            // Permission is already held, so the wallpaper is applied at once.
                            applyWallpaper(selectedPosition);
                        }
                    }
                    // Consumed even when the wallpaper feature is off.
                    return true;
                case 3:
                    Intent intent = null;
                    if (shareEnabled) {
                        intent = buildShareIntentForPhoto(index);
                    }
                    // When no share intent can be built, e.g. because the photo's file entry is
                    // empty, control falls through to case 2 and the event is still consumed.
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                // Group 2 is consumed without any action.
                case 2:
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * When the activity is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listen for wallpaper changes so we can report a successful change with a Toast
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws an IllegalArgumentException.
        registerReceiver(wallpaperReceiver, filter);

        // Remember our theme ID
        if (themeId == -1) {
            // The field starts at -1, so only the first onCreate of this instance stores the id.
            themeId = AppIdProvider.getId(this);
        }

        // Set the toolbar title explicitly
        setToolbarTitle(R.string.Gallery175843_activity_title);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Thumbnails start at a third of the shorter side, then the column count is rounded up
            // and the width split evenly. For 1000 x 1500: min(333, 500) = 333, 1000 / 333 = 3,
            // but 3 < 3.003, so 4 columns of 1000 / 4 = 250 px. For 1080 x 1920 the division is
            // exact: 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Integer division truncates, so comparing with the exact quotient adds a column
            // whenever there is a remainder.
            if (columnCount < (double) display.getWidth() / thumbnailSize) columnCount++;
	        thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutMode starts as VIEW_TYPE_GRID and is never reassigned here, so the grid branch
            // runs with columnCount columns.
            switch (layoutMode) {
            case VIEW_TYPE_LINEAR:
                layoutManager = new LinearLayoutManager(this);
                break;
            case VIEW_TYPE_GRID:
                layoutManager = new GridLayoutManager(this, columnCount);
                break;
            default:
                layoutManager = new LinearLayoutManager(this);
                break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The adapter receives the final thumbnail width, used for each square cell, and this
            // activity as the click listener.
            adapter = new GalleryAdapter(this, thumbnailSize, this);

            // Spacing between cells is added only in grid mode.
            if (layoutMode == VIEW_TYPE_GRID) {
                RecyclerView.ItemDecoration itemDecoration =
                        new GridSpacingDecoration(this, 4.0F);
	            recyclerView.addItemDecoration(itemDecoration);
            }

            // The adapter is attached after the layout manager and decoration are in place.
            recyclerView.setAdapter(adapter);
        }

        // Load ads
        LinearLayout adRegion = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Ads are requested into the contentAdLayout container; onDelayedAdLoad repeats the same
        // call for the same container.
        AdLoader.loadAd(this, adRegion);
    }

    /**
     * Inflate the the template specific for this activity
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Create the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load ads again
        LinearLayout adRegion = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adRegion);
    }

    /**
     * Called when the activity is about to be destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Handle menu option selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the activity goes into the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handle the results from a permissions request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the storage permission request made by the wallpaper menu action.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // An empty result array means the request was cancelled; only a grant applies
                    // the wallpaper to the index saved in selectedPosition.
                    applyWallpaper(selectedPosition);
                }
            }

            break;

            default: {
                // Any other request code is left to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            break;
        }
    }

    /**
     * Called when the activity is first displayed or when coming back to the activity from other
     * activities on the back stack.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called at the start of the active lifetime
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Called at the end of the active lifetime
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Binds each entry of the thumbnail file array to a square ImageView and loads images through
     * ImageCache. As a static class it reads the activity's static flags but keeps its own
     * listener reference.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public ThumbnailViewHolder(final View itemView, int width, ItemClickListener listener) {
                super(itemView);

                clickListener = listener;
                // A tap anywhere on the cell goes to onClick.
                itemView.setOnClickListener(this);

                // A context menu is offered only when at least one of its actions is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Layout params of width by width make every thumbnail square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                }
            }

        @Override
        public final void onClick(View view) {
            if (clickListener != null) {
                // The position can be -1 (NO_POSITION) while a holder is being removed; it is
                // passed to the listener unchanged.
                int index = getAdapterPosition();
                clickListener.onItemClick(index);
            }
        }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view,
                            ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes each item's id, which onContextItemSelected reads
                // back as the photo index.
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // Group 1 marks the wallpaper action and group 3 the share action, matching
                    // the switch in onContextItemSelected.
                    menu.add(1, index, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0,
                            R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Thumbnail file names. The full-size names used for sharing and wallpaper come from a
         * separate array indexed by the same position, so both arrays must keep the same order and
         * length.
         */
        int photoArrayId = R.array
                .Gallery175843_photo_index_files;
        Resources resources;
        String photoFiles [];
        private final LayoutInflater inflater;
        private int itemWidth;

        /**
         * Filled in the constructor and used by every bind to fetch drawables.
         */
        private ImageCache imageCache = null;
        private ItemClickListener listener;

        public GalleryAdapter(Context context, int width, ItemClickListener clickListener) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);

            imageCache = ImageCache.getInstance(context);

            // Get the array of photo files
            resources = context.getResources();
            // Read once here; getItemCount and every bind index into this array.
            photoFiles = resources.getStringArray(photoArrayId);

            // Set the size of the thumbnails based on the number of
            // columns we're going to display
            itemWidth = width;

            // Remember who's listening for clicks
            listener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // One item per entry in the thumbnail array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                     int position) {
            final GalleryAdapter.ThumbnailViewHolder thumbnailViewHolder =
                    (GalleryAdapter.ThumbnailViewHolder)holder;
            if (thumbnailViewHolder != null && thumbnailViewHolder.thumbnail != null) {

                // An entry "b.jpg" becomes "Gallery175843/gallery_433481_451694_175843/b.jpg".
                String path = "Gallery175843/gallery_433481_451694_175843/" +
                        photoFiles[position];

                ImageLoadCallback loadCallback =
                        new ImageLoadCallback(thumbnailViewHolder.thumbnail,
                                path);
                // The tag records which path this view is waiting for; when a holder is reused,
                // the next bind overwrites it.
                thumbnailViewHolder.thumbnail.setTag(path);

                BitmapDrawable bitmap = imageCache.loadDrawable(path, loadCallback);


                // When loadDrawable returns a drawable, it is shown at once and the tag is cleared
                // because nothing is pending; a null result leaves the tag set alongside the
                // callback.
                if (bitmap != null) {
                    thumbnailViewHolder.thumbnail.setImageDrawable(bitmap);
                    thumbnailViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            final LayoutInflater inflater =
                    LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.index_grid_entry,
                    parent, false);

            // Each holder gets the width and listener captured in the adapter's constructor.
            return new GalleryAdapter.ThumbnailViewHolder(view, itemWidth, listener);
        }
    }

    /**
     * Maps a photo index to its asset path in the full-size file array, or returns the empty
     * string when that entry is empty; every caller treats "" as no photo.
     */
    private String getPhotoPath(int fileIndex) {
        String path = "";

        String [] photoFiles = getResources()
                .getStringArray(R.array.Gallery175843_photo_files);

        if (!"".equals(photoFiles[fileIndex])) {
            path = "Gallery175843/gallery_433481_451694_175843/" +
                    photoFiles[fileIndex];
        }

        return path;
    }

    /**
     * Takes one of two routes. Below API 9, when no chooser is preferred, the asset stream goes
     * straight to WallpaperManager. Otherwise the photo is copied out, registered with the media
     * store and offered to other apps through a chooser, with a fallback handler or the direct
     * stream as last resorts.
     */
    private void applyWallpaper(int fileIndex) {
        if (wallpaperEnabled) {
            // On devices before API 9 without the wallpaper helper, we pass a stream of
            // image data for the new wallpaper, and a Toast reports when we're done
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && ! WallpaperHelper.isChooserPreferred()) {
                String path = getPhotoPath(fileIndex);
                if (path != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows
                        // shows the success Toast; reset below if the stream fails.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(path);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(stream);
                        // Closed only after setStream has consumed the data.
                        stream.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Otherwise, we copy the photo to the Pictures directory, namespaced under
                // the "Watercolor Wallpapers" directory name. Then, we pass a content Uri
                // of the copied photo to an Intent chooser.
                if (wallpaperEnabled) {
                    String path = getPhotoPath(fileIndex);
                    if (path != "") {
                        // With forWallpaper true the copy is named "wallpaper" plus the photo's
                        // extension.
                        Uri uri = exportPhotoToPictures (fileIndex, wallpaperEnabled);
                        File file = new File(uri.getPath());

                        // Look up or insert a content:// URI for the copied file in the media store

                        Uri contentUri = null ;
                        String filePath = file.getAbsolutePath() ;
                        // Looks for a media store row whose DATA equals the copy's absolute path,
                        // so an already registered file reuses its existing id.
                        Cursor cursor = this.getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] {MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] {filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            final int id = cursor.getInt(
                                    cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                            // An id of 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
                            contentUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (file.exists()) {
                            // With no row yet but the copy on disk, a new row holding only the
                            // DATA path is inserted and its URI is used.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            contentUri = this.getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Closed on either branch, after the id has been read.
                        if (cursor != null) cursor.close();

                        if (contentUri != null) {
                            // Send an ACTION_ATTACH_DATA intent to prompt them to pick a Wallpaper
                            // application
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            // ACTION_ATTACH_DATA with an image type asks the user to pick an app
                            // to use the image, such as a wallpaper setter; the URI grants let
                            // that app open the media store entry.
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // The chooser wraps the intent so the user picks each time; NEW_TASK
                            // is added to the chooser intent itself.
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfex) {
                                // If no matching activity is found, use the wallpaper picker
                                // as a last resort, if one is available
                                if (WallpaperHelper.hasFallbackHandler()) {
                                        // WallpaperHelper decides whether a fallback handler
                                        // exists and runs it for this activity.
                                        WallpaperHelper.handleFallback(this);
                                } else {
                                    // Otherwise pass a stream of the image data to the wallpaper manager
                                    try {

                                        // Last resort, the same as the pre-API-9 route: the asset
                                        // is streamed to WallpaperManager, and the receiver shows
                                        // a Toast on success.
                                        if (path != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream stream = getResources().getAssets().open(path);
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                manager.setStream(stream);
                                                stream.close();

                                                getActivityTitleForAnalytics();
                                            } catch (IOException ex) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a chooser around an ACTION_SEND intent, or null when sharing is off or the photo's
     * entry is empty; onContextItemSelected treats null as nothing to start.
     */
    private Intent buildShareIntentForPhoto(int index) {
        Intent intent = null;

        if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);

            String type = "image/jpeg";
            intent.setType(type);

            // Attach the photo through the asset content provider
            String path = getPhotoPath(index);
            if (path != "") {
                // The URI path is the asset path, which FileAssetProvider turns back into an asset
                // name by dropping the leading slash, e.g.
                // ".../FileAssetProvider/Gallery175843/.../b.jpg" serves asset
                // "Gallery175843/.../b.jpg".
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                        "content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + path));
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            } else {
                intent = null;
            }
        }

        return intent;
    }

    private Uri exportPhotoToPictures (int fileIndex, boolean forWallpaper) {
        Uri fileUri = null;
        Uri uri;
        String path = getPhotoPath(fileIndex);
        if (path != "") {
            uri = Uri.parse(path);
        } else {
            uri = null;
        }

        if (uri != null) {
            String fileName = uri.getLastPathSegment();
            // The extension keeps its dot: "b.jpg" gives ".jpg".
            String extension = fileName.substring(fileName.lastIndexOf("."));
            String base = fileName;

            // For wallpaper the base name becomes "wallpaper", so "b.jpg" is saved as
            // wallpaper.jpg, or wallpaper1.jpg and so on when that name is taken; otherwise the
            // original name is kept.
            if (forWallpaper) {
                if (fileName != null && !"".equals(fileName)) {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    base = "wallpaper";
                } else {
                    extension = ".jpg";
                    base = "wallpaper";
                }
            } else {
                if (fileName != null && !"".equals(fileName)) {
                    // Leave extension and base set to known working values
                } else {
                    extension = ".jpg";
                    base = "image";
                }
            }

            File folder;
            // From API 8 the public Pictures directory is requested from the system; earlier
            // versions build that path from the external storage root.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File
                        .separator + "Watercolor Wallpapers");
            } else {
                folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                        File.separator + "Watercolor Wallpapers");
            }

            // mkdirs also creates any missing parent folders; its result is not checked.
            if (!folder.exists()) {
                // This should only be done once, at first launch, unless the user deletes our folder
                folder.mkdirs();
            }

            // Pick a file name that doesn't exist yet in our folder
            File file = null;
            String candidate = folder.getAbsolutePath();

            if (candidate != null) {
                candidate = uniqueFilePath(candidate, base, extension);
            }

            if (candidate != null) {
                fileUri = Uri.parse(candidate);
                if (fileUri != null) {
                    file = new File(fileUri.getPath());
                }
            }

            if (file != null) {
                try {
                    // Write the file out...
                    AssetFileDescriptor src = getResources().getAssets().openFd(path);
                    // Copies the asset bytes into the new file, then broadcasts a scan request so
                    // the media scanner indexes it; an IOException skips the broadcast and is only
                    // logged.
                    copyStream(src, file);

                    // Scan the new file so we can see it in the media manager
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }

        return fileUri;
    }

    private static String uniqueFilePath (String path, String basename, String extension) {
        String fileName = basename + extension;
        File f = new File(path, fileName);
        int i = 0;
        while (f.exists()) {
            i++;
            fileName = basename + i + extension;
            f = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }

    /**
     * Copies the whole asset into dst through buffered streams in 8 KB chunks, replacing any
     * existing contents of dst; errors are logged and rethrown so the caller skips the media scan.
     */
    private static void copyStream (AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream, and each pass writes only the len bytes actually
            // read.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw ioex;
        } finally {
            // Both streams are closed whether or not the copy succeeded; closing the buffered
            // output also flushes its remaining bytes.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }
    }
}
