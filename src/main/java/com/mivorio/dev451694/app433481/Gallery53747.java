/*
 * Shows the bundled asset photos as a grid and lets the user open one in a detail screen, set it
 * as wallpaper or share it from a long-press menu. onCreate sizes square cells from the display
 * and attaches PhotoAdapter, which loads thumbnails through ImageCache and reports taps and menu
 * requests back to the activity. Choosing wallpaper first checks the storage permission, keeping
 * the index in pendingPosition until onRequestPermissionsResult resumes it. setAsWallpaper then
 * either streams the asset into WallpaperManager or copies it to the public Pictures folder and
 * hands its MediaStore Uri to a chooser. The wallpaperPending flag is shared with
 * WallpaperReceiver, which turns the next wallpaper-changed broadcast into a success message.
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

public class Gallery53747 extends MivorioActivity implements ItemClickListener {
    /**
     * Static so that the static nested PhotoViewHolder can read these switches when deciding which
     * context-menu entries to offer; wallpaperEnabled is fixed once, when the class loads.
     */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = (!FeatureFlags.isWallpaperDisabled());
    private static MivorioActivity.ActivityHelper parentHelper = new MivorioActivity.ActivityHelper();
    Gallery53747.PhotoAdapter adapter;
    /**
     * -1 means the id has not been resolved yet; onCreate fills it from AppIdProvider.
     */
    int themeId = -1;
    /**
     * Request code handed to the rationale dialog; it is set to 2 so that the result lands in the
     * case handled by onRequestPermissionsResult.
     */
    int permissionRequest;
    /**
     * Index of the photo waiting on the storage permission, read back after the permission result
     * arrives.
     */
    private int pendingPosition;
    private int lastIndex = -1;
    /**
     * True only while a direct WallpaperManager write started here is in flight, so the receiver
     * shows its success message for this change alone.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout; 0 or any other value selects a single-column list.
     */
    private int layoutMode = 1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    private Uri copyAssetToPictures(int currentIndex, boolean isWallpaper) {
        String photoPath = this.getPhotoPath(currentIndex);
        File destFile = null;
        Uri srcUri;
        if(photoPath != "") {
            srcUri = Uri.parse(photoPath);
            if(srcUri != null) {
                String uriFile = srcUri.getLastPathSegment();
                // The extension keeps its dot, so "sunset.png" gives ".png".
                String ext = uriFile.substring(uriFile.lastIndexOf("."));
                File imageDir;
                // For wallpaper the base name becomes "wallpaper" and the extension is kept, so
                // "sunset.png" is saved as wallpaper.png, or wallpaper1.png if that name is taken.
                if(isWallpaper) {
                    if(uriFile == null || "".equals(uriFile)) {
                        uriFile = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = uriFile.substring(uriFile.lastIndexOf("."));
                        uriFile = "wallpaper";
                    }
                } else if(uriFile == null || "".equals(uriFile)) {
                    uriFile = "image";
                    ext = ".jpg";
                }

                // From API 8 the public Pictures directory comes from the platform; older versions
                // build the same location by hand under the external storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
                } else {
                    imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Watercolor Wallpapers");
                }

                // The folder is created on demand so that the copy has a parent directory to write
                // into.
                if(!imageDir.exists()) {
                    imageDir.mkdirs();
                }

                String dest = imageDir.getAbsolutePath();
                if (dest != null) {
                    dest = uniqueFileName(dest, uriFile, ext);
                }

                Uri destUri = null;
                if(dest != null) {
                    destUri = Uri.parse(dest);
                    if(destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }

                if(destFile != null) {
                    try {
                        copyStream(this.getResources().getAssets().openFd(photoPath), destFile);
                        // The scan makes the copy visible to MediaStore, where setAsWallpaper
                        // later looks it up by its path.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return destUri;
            }
        }

        return null;
    }

    // Appends an increasing number to the name until no file with that name exists
    private static String uniqueFileName(String path, String fileName, String extension) {
        // Numbering starts at 1 after the plain name: with wallpaper.jpg and wallpaper1.jpg
        // present, the result ends in wallpaper2.jpg.
        String name = fileName + extension;
        File tempFile = new File(path, name);
        int seq = 0;

        while(tempFile.exists()) {
            ++seq;
            name = fileName + seq + extension;
            tempFile = new File(path, name);
        }

        return "file://" + path + File.separator + name;
    }

    /**
     * Copies the whole asset into destFile in 8 KB chunks, overwriting any existing content.
     * Errors are logged and rethrown so that the caller sees them, and both streams are closed in
     * finally, input first.
     */
    private static void copyStream(AssetFileDescriptor assetFd, File destFile) throws IOException {
        InputStream is = null;
        BufferedOutputStream os = null;

        try {
            byte[] buffer = new byte[1024 * 8];
            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destFile));

            int n;
            while((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(is != null) {
                    is.close();
                }

                if(os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }

    }

    /**
     * Maps an index to its full-size asset path through the photo_files array, while the adapter
     * uses photo_index_files for thumbnails, so positions must line up between the two arrays. An
     * empty entry gives "", which callers treat as having no photo.
     */
    private String getPhotoPath(int currentIndex) {
        String[] fileNames = this.getResources().getStringArray(R.array.Gallery53747_photo_files);
        return !"".equals(fileNames[currentIndex])?"Gallery53747/gallery_433481_451694_53747/" + fileNames[currentIndex]:"";
    }

    /**
     * Makes the photo at the index the wallpaper by one of two routes: a direct stream into
     * WallpaperManager, or a copy registered with MediaStore and offered to other apps through an
     * attach-data chooser.
     */
    private void setAsWallpaper(int currentIndex) {
        if(wallpaperEnabled) {
            // Below API 9, unless WallpaperHelper prefers the chooser, the asset is streamed
            // straight into the wallpaper with no copy.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                // Set the asset directly as the wallpaper
                String photoPath = this.getPhotoPath(currentIndex);
                if(photoPath != "") {
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast caused by
                        // this write produces the success message; a failure resets it and shows
                        // an error instead.
                        this.wallpaperPending = true;
                        InputStream is = this.getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                        this.getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }

            if(wallpaperEnabled) {
                String photoPath = this.getPhotoPath(currentIndex);
                if(photoPath != "") {
                    // wallpaperEnabled is true at this point, so the copy is named "wallpaper"
                    // rather than keeping the asset's name.
                    Uri copyUri = this.copyAssetToPictures(currentIndex, wallpaperEnabled);
                    File destFile = new File(copyUri.getPath());
                    String destPath = destFile.getAbsolutePath();
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{destPath}, null);
                    Uri uri;
                    if(cursor != null && cursor.moveToFirst()) {
                        int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else if(destFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", destPath);
                        uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        uri = null;
                    }
                    if (cursor != null) cursor.close();

                    if(uri != null) {
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(uri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        // Lets the app picked in the chooser read and write the content Uri.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        try {
                            this.startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException e) {
                            if(WallpaperHelper.hasFallbackHandler()) {
                                WallpaperHelper.handleFallback(this);
                                return;
                            }

                            // No app can take the image: set the asset directly as the wallpaper
                            try {
                                if(photoPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream is = this.getResources().getAssets().open(photoPath);
                                        WallpaperManager.getInstance(this).setStream(is);
                                        is.close();
                                        this.getActivityTitleForAnalytics();
                                        return;
                                    } catch (IOException e1) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                return;
                            } catch (NullPointerException e1) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int itemIndex) {
        // Opens the detail activity, looked up by class name, with the tapped index as the extra
        // "index_position". CLEAR_TOP reuses an instance already on the back stack, and if the
        // class cannot be found the tap is ignored.
        try {
            Class contentClass = Class.forName("com.mivorio.dev451694.app433481.Gallery53747_Content");
            Intent i = new Intent(this, contentClass);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", itemIndex);
            Navigator.startActivity(this, i);
        } catch (ClassNotFoundException e) {
            ;
        }

    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery53747_activity_title);
    }

    /**
     * Fixed label that reports this screen as the photo index.
     */
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        // Whether the parent screen can be reached is delegated to the shared static helper.
        return parentHelper.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // picks the action: 1 for wallpaper, 3 for share, 2 consumed with no action. An id of -1
        // goes to the superclass.
        int contextIndex = item.getItemId();
        if(contextIndex != -1) {
            Intent shareChooser;
            boolean alreadyGranted;
            switch(item.getGroupId()) {
                case 1:
                    if(wallpaperEnabled) {
                        // Stored for the rationale dialog, whose listener reads it only once the
                        // user presses OK.
                        this.permissionRequest = 2;
                        this.pendingPosition = contextIndex;
                        alreadyGranted = true;
                        // With the permission already granted the wallpaper is set at once;
                        // otherwise a request is made and onRequestPermissionsResult continues
                        // with pendingPosition.
                        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            alreadyGranted = false;
                            // Only the OK button of the rationale dialog requests the permission;
                            // Cancel ends the flow without setting the wallpaper.
                            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                String message = this.getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch(which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery53747.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery53747.this.permissionRequest);
                                                return;
                                            default:
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                            }
                        }

                        if(alreadyGranted) {
                            this.setAsWallpaper(this.pendingPosition);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(shareEnabled) {
                        shareChooser = null;
                        if(shareEnabled) {
                            // The MIME type is always image/jpeg, whatever the asset's extension.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String photoPath = this.getPhotoPath(contextIndex);
                            if(photoPath != "") {
                                // The stream points at the app's content provider with the asset
                                // path appended, so the receiving app reads the image without a
                                // copy on storage.
                                shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + photoPath));
                                shareChooser = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
                            }
                        }

                        if(shareChooser != null) {
                            this.startActivity(shareChooser);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            // Groups 1 to 3 count as handled even when nothing was started.
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, intentFilter);
        if(this.themeId == -1) {
            this.themeId = AppIdProvider.getId(this);
        }

        this.setToolbarTitle(R.string.Gallery53747_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        if(this.recyclerView != null) {
            WindowManager windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // The target cell is a third of the shorter display side. For 1000x1800 that is
            // min(333, 600) = 333; 1000 / 333 = 3 but 1000 / 333.0 ≈ 3.003, so the count rises to
            // 4 and the width becomes 1000 / 4 = 250. For 1080x1920 the division is exact, giving
            // 3 columns of 360.
            int minimumUsableDimen = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnWidth = minimumUsableDimen;
            this.columnCount = display.getWidth() / this.columnWidth;
            if(this.columnCount < (double)display.getWidth() / this.columnWidth) {
                ++this.columnCount;
            }

            // Recomputed so that the columns never add up to more than the display width.
            this.columnWidth = display.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutMgr = null;
            switch(this.layoutMode) {
                case 0:
                    layoutMgr = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutMgr = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    layoutMgr = new LinearLayoutManager(this);
                    break;
            }

            this.layoutManager = layoutMgr;
            this.recyclerView.setLayoutManager(this.layoutManager);
            // The final column width becomes the square thumbnail size, and the activity receives
            // item taps.
            this.adapter = new Gallery53747.PhotoAdapter(this, this.columnWidth, this);
            if(this.layoutMode == 1) {
                // Spacing is only added in grid mode.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            this.recyclerView.setAdapter(this.adapter);
        }

        // onDelayedAdLoad repeats this load into the same layout.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 resumes the wallpaper flow with the stored index, but only if the first result is
        // a grant; a denial or an empty result does nothing.
        switch(requestCode) {
            case 2:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        // Supplies the layout that holds the recycler and the ad container looked up in onCreate.
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * Handles ACTION_WALLPAPER_CHANGED and shows the success message only when wallpaperPending is
     * set, then clears it so that later changes do not repeat the message.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            if(Gallery53747.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery53747.this.wallpaperPending = false;
            }

        }
    }

    /**
     * Lists one cell per entry of the thumbnail array and fills each cell's image from ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageCache = null;
        int arrayResId;
        String[] photoFiles;
        private final LayoutInflater inflater;
        Resources resources;
        private int thumbSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context ctx, int thumbSize, ItemClickListener listener) {
            this.arrayResId = R.array.Gallery53747_photo_index_files;
            this.inflater = LayoutInflater.from(ctx);
            this.imageCache = ImageCache.getInstance(ctx);
            this.resources = ctx.getResources();
            this.photoFiles = this.resources.getStringArray(this.arrayResId);
            this.thumbSize = thumbSize;
            this.clickListener = listener;
        }

        public final int getItemCount() {
            return this.photoFiles.length;
        }

        /**
         * The view is tagged with the requested file name first; when the cache returns a drawable
         * at once it is shown and the tag cleared, otherwise loadCallback, which holds the view
         * and the name, deals with the later result.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Gallery53747.PhotoAdapter.PhotoViewHolder holderObj = (Gallery53747.PhotoAdapter.PhotoViewHolder)holder;
            if(holderObj != null && holderObj.thumbnail != null) {
                String fileName = "Gallery53747/gallery_433481_451694_53747/" + this.photoFiles[position];
                ImageLoadCallback loadCallback = new ImageLoadCallback(holderObj.thumbnail, fileName);
                holderObj.thumbnail.setTag(fileName);
                BitmapDrawable thumb = this.imageCache.loadDrawable(fileName, loadCallback);
                if(thumb != null) {
                    holderObj.thumbnail.setImageDrawable(thumb);
                    holderObj.thumbnail.setTag(null);
                }
            }

        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder sizes the cell's thumbnail to thumbSize in both directions.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new Gallery53747.PhotoAdapter.PhotoViewHolder(view, this.thumbSize, this.clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public PhotoViewHolder(View view, int thumbSize, ItemClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // Long-press menus are only attached when at least one menu action is enabled.
                if(Gallery53747.wallpaperEnabled || Gallery53747.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if(this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }

            }

            public final void onClick(View view) {
                if(this.listener != null) {
                    int position = this.getAdapterPosition();
                    // The current adapter position is passed on as the photo index.
                    this.listener.onItemClick(position);
                }

            }

            /**
             * Each entry's item id is the adapter position and its group is 1 for wallpaper or 3
             * for share, which onContextItemSelected reads back to act on the right photo.
             */
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(Gallery53747.wallpaperEnabled) {
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }

                if(Gallery53747.shareEnabled) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }

            }
        }
    }
}
