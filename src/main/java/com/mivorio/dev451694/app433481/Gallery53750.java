/*
 * Shows the app's bundled asset photos as a scrolling grid. A tap opens a detail screen, and a
 * long press opens a menu to set the photo as wallpaper or share it. onCreate sizes the thumbnails
 * from the display and attaches PhotoAdapter, whose view holders send taps back to onItemClick and
 * build the context menu. Each menu item carries the adapter position as its item id and the
 * action as its group id. The wallpaper action may first ask for storage permission, keeping the
 * position in pendingPosition until onRequestPermissionsResult. applyWallpaper copies the asset
 * into public storage, finds or inserts a MediaStore row and offers an attach-data chooser,
 * falling back to WallpaperManager; the receiver toasts only when that direct fallback ran.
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
import java.io.OutputStream;

public class Gallery53750 extends MivorioActivity
        implements ItemClickListener {

    /**
     * Static, so the static nested PhotoViewHolder can read it when deciding whether to add the
     * share menu item.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once at class load; it gates the wallpaper menu item, the permission flow and
     * applyWallpaper itself.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 just before the rationale dialog, so the dialog's OK button requests permission
     * with the same code that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;

    /**
     * -1 marks the id as not yet resolved; onCreate fills it from AppIdProvider.
     */
    int themeId = -1;
    private int unusedIndex = -1;

    /**
     * Set to true only just before a direct WallpaperManager.setStream call, so the receiver
     * toasts only for wallpaper changes made by this activity; it is cleared on failure or after
     * the toast.
     */
    private boolean wallpaperSetInProgress = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
     * unregisterReceiver throws.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Both values are computed in onCreate from the display size and passed to the adapter.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * 0 selects a vertical list, 1 a grid with spacing; any other value falls back to the list.
     */
    private int layoutType = 1;

    private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery53750_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Register to receive wallpaper changed intents
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registering this early means the receiver is active before any wallpaper action can run
        // from this screen.
        registerReceiver(wallpaperChangeReceiver, filter);

        if (themeId == -1) {
            themeId = AppIdProvider.getId(this);
        }

        setToolbarTitle(R.string.Gallery53750_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = window.getDefaultDisplay();
            // The tile size starts as the smaller of a third of the width and a third of the
            // height, e.g. 1080x1920 gives min(360, 640) = 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Integer division, then rounded up below if it left a remainder.
            columnCount = display.getWidth() / thumbnailSize;

            // The double comparison detects a fractional result: in landscape 1920x1080, size is
            // min(640, 360) = 360, 1920/360 gives 5 but 5.33 as a double, so there are 6 columns.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }

            // Recomputing the size from the column count makes the tiles fill the width exactly:
            // 1920 / 6 = 320 per tile, while portrait 1080 / 3 stays at 360.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets the final tile size and this activity as its ItemClickListener, so
            // grid taps arrive at onItemClick.
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            // Spacing is only added in grid mode; the list layout gets no decoration.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 2 matches the code used by the wallpaper branch of onContextItemSelected. The
        // wallpaper is applied only if the first permission was granted; a denial just returns.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingPosition);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad into the same layout as onCreate when the base class signals a delayed
        // load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }
        // Show a confirmation toast to let the user know the wallpaper has been changed.
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes that this activity did not start are ignored.
            if (!Gallery53750.this.wallpaperSetInProgress) {
                return;
            }
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            Gallery53750.this.wallpaperSetInProgress = false;
        }
    }

    /**
     * Copies the asset at position index into a Pictures subfolder under a free name, asks the
     * media scanner to index it, and returns its file URI. The URI is returned even when the copy
     * fails with IOException; null is returned when photoPath gives its empty result.
     */
    private Uri copyAssetToPictures(int index, boolean isWallpaper) {

        String source = photoPath(index);
        File picture = null;

        if (source != "") {
            Uri u = Uri.parse(source);
            if (u != null) {
                String filename = u.getLastPathSegment();
                // The extension keeps its dot, e.g. "photo_01.jpg" gives ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));
                // Wallpaper copies take the base name "wallpaper" with the original extension, so
                // repeated uses become wallpaper.jpg, wallpaper1.jpg and so on.
                if (isWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    extension = ".jpg";
                }

                final File parentDir;
                // Froyo and later use the public Pictures directory; older builds join the
                // external storage root with "Pictures" by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    parentDir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                            android.os.Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
                } else {
                    parentDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Watercolor Wallpapers");
                }

                // mkdirs creates the whole missing folder chain so the copy below has a target.
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }

                String parentDirPath = parentDir.getAbsolutePath();
                if (parentDirPath != null) {
                    parentDirPath = uniqueFilePath(parentDirPath, filename, extension);
                }

                Uri pictureUri;
                if (parentDirPath != null) {
                    pictureUri = Uri.parse(parentDirPath);
                    if (pictureUri != null) {
                        picture = new File(pictureUri.getPath());
                    }
                } else {
                    pictureUri = null;
                }

                if (picture != null) {
                    try {
                        // The scan broadcast lets MediaStore index the new file, which
                        // applyWallpaper then looks up by its path.
                        copyStream(getResources().getAssets().openFd(source), picture);
                        sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pictureUri));
                        return pictureUri;
                    } catch (IOException error) {
                        error.printStackTrace();
                        return pictureUri;
                    }
                }
                return pictureUri;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String directory, String filename, String extension) {
        String candidateName = filename + extension;
        File file = new File(directory, candidateName);

        int count = 0;
        for (; file.exists(); file = new File(directory, candidateName)) {
            candidateName = filename + ++count + extension;
        }

        return "file://" + directory + File.separator + candidateName;
    }

    /**
     * Copies an asset through an 8 KB buffer. IOExceptions are printed and rethrown to the caller,
     * and the finally block closes input then output; closing the buffered output flushes its last
     * bytes to the file.
     */
    private static void copyStream(AssetFileDescriptor source, File destination) throws IOException {
        //get input and output streams
        InputStream inStream = null;
        OutputStream outStream = null;
        try {

            byte[] buffer = new byte[8192];
            int count;

            inStream = new BufferedInputStream(source.
                    createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(destination));

            // read returns -1 at end of stream and may fill only part of the buffer, so exactly
            // count bytes are written each time.
            while ((count = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, count);
            }

        } catch (IOException error) {
            error.printStackTrace();
            throw error;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path through photo_files, while the adapter draws from
     * photo_index_files. Both arrays must therefore have the same order and length. A blank entry
     * yields "", and the position must be inside the array.
     */
    private String photoPath(int position) {

        String paths[] = getResources().getStringArray(R.array.Gallery53750_photo_files);

        if (!"".equals(paths[position])) {
            return "Gallery53750/gallery_433481_451694_53750/" + paths[position];
        }

        return "";
    }

    /**
     * On Gingerbread and later, or when WallpaperHelper prefers a chooser, this offers the photo
     * to any "set as" handler. Older builds without that preference set the wallpaper directly
     * from the asset stream.
     */
    private void applyWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
            || WallpaperHelper.isChooserPreferred()) {
            if (wallpaperEnabled) {
                String source = photoPath(position);
                if (source != "") {
                    // wallpaperEnabled is always true at this point, so the copy is saved under
                    // the "wallpaper" base name.
                    Uri pictureUri = copyAssetToPictures(position, wallpaperEnabled);
                    File file = new File(pictureUri.getPath());
                    String picPath = file.getAbsolutePath();
                    String[] projection = new String[]{MediaStore.Images.Media._ID};
                    String selection = MediaStore.Images.Media.DATA + "=? ";
                    String[] selectArgs = new String[]{picPath};

                    Cursor image = getContentResolver().query
                            (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectArgs, null);
                    Uri uri = null;

                    if ((image != null) && image.moveToFirst()) {
                        int id = image.getInt(image.getColumnIndex(MediaStore.Images.Media._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues value = new ContentValues();
                        value.put(MediaStore.Images.Media.DATA, picPath);
                        uri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                value);
                    }
                    // The cursor is closed whether or not a row was found, before the chooser is
                    // started.
                    if (image != null) image.close();

                    if (uri != null) {
                        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAs.setDataAndType(uri, "image/*");
                        setAs.putExtra("mimeType", "image/*");
                        setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        setAs.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                        // The chooser runs in a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            // If no activity can handle the chooser, WallpaperHelper's fallback is
                            // used when it has one; otherwise the asset stream is written directly
                            // with WallpaperManager.
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            // No "set as" handler: fall back to setting the wallpaper directly
                            if (WallpaperHelper.hasFallbackHandler()) {
                                WallpaperHelper.handleFallback(this);
                            } else {
                                try {
                                    if (source != "") {
                                        try {
                                            // The flag must be set before setStream so the
                                            // resulting wallpaper-changed broadcast is recognised
                                            // and toasted.
                                            wallpaperSetInProgress = true;
                                            InputStream stream = getResources().getAssets().open(source);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(stream);
                                            stream.close();
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperSetInProgress = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException error) {
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Direct path for older builds: the asset stream goes straight to WallpaperManager,
            // with the same flag and failure toast as the fallback above.
            String source = photoPath(position);
            if (source != "") {
                try {
                    wallpaperSetInProgress = true;
                    InputStream stream = getResources().getAssets().open(source);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(stream);
                    stream.close();
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperSetInProgress = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Resolves the detail activity class by name at run time; if it cannot be found, the tap does
     * nothing. The tapped position goes in the "index_position" extra, and CLEAR_TOP reuses an
     * existing instance already on the stack.
     */
    @Override
    public final void onItemClick(int position) {

        Class detailClass = null;

        String className;
        Intent intent;

        try {
            className = "com.mivorio.dev451694.app433481.Gallery53750_Content";
            detailClass = Class.forName(className);
            intent = new Intent(this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException error) {
        }
    }

    /**
     * Holds the chosen position while a permission request or rationale dialog is pending, so
     * onRequestPermissionsResult can finish the action.
     */
    private int pendingPosition;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are adapter positions, so NO_POSITION means the holder had no position when the
        // menu was built; such items go to the superclass.
        switch (item.getItemId()) {
            case RecyclerView.NO_POSITION:
                return super.onContextItemSelected(item);
        }

        int position = item.getItemId();

        Intent intent;
        String source;

        // Group 1 is wallpaper and group 3 is share, as added in
        // PhotoViewHolder.onCreateContextMenu; group 2 is consumed without action.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    permissionRequestCode = 2;
                    pendingPosition = position;
                    // Without storage permission, the user sees either a rationale dialog whose OK
                    // button requests it or a direct request with code 2. Both end in
                    // onRequestPermissionsResult; if permission is already granted, the wallpaper
                    // is applied at once.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String rationale = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface di, int which) {
                                        switch (which) {
                                            // Only the positive answer goes on to request the
                                            // permission.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery53750.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                                return;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                            default:
                                                return;
                                        }
                                    }
                                };
                            new AlertDialog.Builder(this).setMessage(rationale)
                                    .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                        return true;
                    } else {
                        applyWallpaper(pendingPosition);
                        return true;
                    }
                }
                // The item counts as handled even when wallpaper is disabled.
                return true;
            case 2:
                return true;
            case 3:
                Intent result = null;

                if (shareEnabled) {

                    // Shares a content URI under the app's FileAssetProvider authority followed by
                    // the asset path. If the path is empty, no chooser is built and the item is
                    // still consumed.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    //pass data with intent
                    source = photoPath(position);
                    if (source != "") {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + source));

                        result = Intent.createChooser(intent, getString(R.string.share_using));
                    }
                }

                if (result != null) {
                    startActivity(result);
                    return true;
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Binds one square thumbnail per entry of photo_index_files, loaded through the shared
     * ImageCache, with view holders that forward taps and build the context menu.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private ImageCache imageCache = null;

        int photoArrayResId = R.array.Gallery53750_photo_index_files;

        private final LayoutInflater inflater;

        String[] photoFiles;

        Resources resources;

        private int thumbnailSize;
        private ItemClickListener clickListener;


        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            // One cache instance is shared through getInstance instead of being created per
            // adapter.
            imageCache = ImageCache.getInstance(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);

            this.thumbnailSize = thumbnailSize;

            clickListener = itemClickListener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

            if (photoViewHolder != null) {
                if (photoViewHolder.thumbnail != null) {
                    String pathName = "Gallery53750/gallery_433481_451694_53750/" + photoFiles[position];

                    ImageLoadCallback callback = new ImageLoadCallback(photoViewHolder.thumbnail, pathName);

                    photoViewHolder.thumbnail.setTag(pathName);

                    BitmapDrawable drawable = imageCache.loadDrawable(pathName, callback);

                    if (drawable != null) {
                        photoViewHolder.thumbnail.setImageDrawable(drawable);
                        photoViewHolder.thumbnail.setTag(null);
                    }

                }
            }
        }

        /**
         * Sizes each thumbnail as a square of the tile size and wires tap and long-press handling
         * for one grid cell.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener itemClickListener) {
                super(itemView);
                clickListener = itemClickListener;

                itemView.setOnClickListener(this);
                // With both actions disabled, no context menu listener is set, so a long press
                // shows nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // LinearLayout.LayoutParams fit a LinearLayout parent; the same size is used
                    // for width and height.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }


            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // The adapter position is read at tap time and passed to onItemClick
                    // unchanged.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo info) {
                // Each item uses the action as its group and the position as its id;
                // onContextItemSelected decodes them in that order.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // The count comes from photo_index_files, which also fixes the range of positions
            // passed to photoPath.
            return photoFiles.length;
        }
    }
}
