/*
 * Shows a grid of photo thumbnails taken from bundled assets and lets the user open one, share it,
 * or set it as wallpaper. PhotoAdapter reads thumbnail file names from a string array and binds
 * them through ImageCache. Each ThumbnailHolder reports taps back to the activity through
 * ItemClickListener and builds a long-press menu whose item ids carry the adapter position.
 * onContextItemSelected then dispatches on the menu group: sharing sends a content URI, while the
 * wallpaper path first secures write-storage permission before applyWallpaper copies the full-size
 * asset to public storage, registers it with MediaStore and offers an attach-data chooser, falling
 * back to WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy
 * confirms wallpaper changes this screen started, using the shared wallpaperPending flag.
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

public class Gallery53746 extends MivorioActivity  implements ItemClickListener {
    /**
     * Theme id from AppIdProvider; -1 means not set yet, so onCreate fetches it only while it
     * still holds -1.
     */
    int themeId = -1;

    private int savedPosition = -1;

    /**
     * Set to true just before this screen hands a stream to WallpaperManager, and cleared on
     * IOException or after the receiver shows its toast, so the confirmation appears only for
     * wallpaper changes started here.
     */
    private boolean wallpaperPending = false;

    /**
     * Request code the rationale dialog passes to requestPermissions; onContextItemSelected sets
     * it to 2, the only code onRequestPermissionsResult handles itself.
     */
    int requestCode;
    /**
     * Adapter position of the photo waiting on the storage permission, kept across the
     * asynchronous request so the grant handler knows which image to apply.
     */
    private int pendingPosition;

    /**
     * Read once when the class loads; the static nested holder also reads it to decide whether to
     * add the wallpaper menu entry.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    /**
     * Never reassigned in this class, so the share entry is added to every context menu.
     */
    private static boolean shareEnabled = true;

    private static ActivityHelper activityHelper=new ActivityHelper();

    /**
     * One receiver instance, so the same object registered in onCreate can be unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED broadcasts are ignored unless this screen started the
            // change; resetting the flag keeps a later change made elsewhere silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with a fixed key.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same string resource is also used as the toolbar title in onCreate.
        return getString(R.string.Gallery53746_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Feeds the grid from the thumbnail file-name array, so item count and positions follow that
     * array. The same position later indexes the full-size array in getPhotoAssetPath, so the two
     * arrays have to stay parallel.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        String[] photoFiles;

        private int thumbSize;

        private final LayoutInflater inflater;
        int photoArrayRes = R.array.Gallery53746_photo_index_files;
        Resources resources;
        private ImageCache imageCache = null;
        private ItemClickListener listener;

        public PhotoAdapter(Context context, int thumbSize, ItemClickListener listener){
            this.inflater = LayoutInflater.from(context);

            // Obtained once per adapter; onBindViewHolder asks it for every thumbnail.
            imageCache = ImageCache.getInstance(context);

            resources = context.getResources();
            // Loaded only in the constructor, so a changed array needs a new adapter.
            photoFiles = resources.getStringArray(photoArrayRes);

            this.thumbSize = thumbSize;
            this.listener = listener;
        }
        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // The asset path is the gallery folder plus the thumbnail file name at this
                // position.
                final String imgAssetId = "Gallery53746/gallery_433481_451694_53746/" + photoFiles[position];

                ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail, imgAssetId);
                // The tag records which asset this recycled view is now waiting for, and it is set
                // before the load starts.
                thumbnailHolder.thumbnail.setTag(imgAssetId);

                final BitmapDrawable drawable = imageCache.loadDrawable(imgAssetId, callback);
                // A non-null result means the cache already held the image, so it is shown at once
                // and the pending tag is cleared.
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Each holder gets the precomputed square size, so every cell matches the column
            // width.
            return new ThumbnailHolder(view, thumbSize, listener);
        }

        /**
         * One grid cell: a tap forwards the adapter position to the listener, and a long press
         * builds the context menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailHolder(View view, int thumbSize, ItemClickListener listener){
                super(view);
                this.listener = listener;

                view.setOnClickListener(this);
                // The long-press menu is attached only when at least one of its entries would be
                // shown.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Square params of thumbSize pixels per side replace whatever size the layout
                    // declared.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null){
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter
                    // is updating; that value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the item id of each entry and is read back in
                // onContextItemSelected, while group 1 marks wallpaper and group 3 marks share.
                final int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery53746.wallpaperEnabled) {
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery53746.shareEnabled) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        // The item id holds the adapter position set in onCreateContextMenu; -1 means no position
        // was available, so such items go to the superclass.
        final int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Both values are stored before the permission check because the grant may
                        // only arrive later in onRequestPermissionsResult.
                        requestCode = 2;
                        pendingPosition = position;
                        // prepareImageUri writes the image into public Pictures storage, so write
                        // access is checked before any copy.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // When the system says a rationale is due, a dialog explains it; only
                            // its OK button triggers the request, and cancel leaves the wallpaper
                            // unchanged.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery53746.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                            default:
                                                break;
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();

                            } else {
                                // Uses the literal 2, the same code that
                                // onRequestPermissionsResult matches.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Permission already held, so the wallpaper flow runs at once.
                            applyWallpaper(pendingPosition);
                        }
                    }
                    break;
                case 2:
                    // Group 2 is never added by the shown context menu and is consumed without
                    // action.
                    break;
                case 3:
                    if (shareEnabled) {
                        intent = null;
                        if (shareEnabled) {
                            // Share sends the full-size image as a stream extra of type image/jpeg
                            // through a chooser.
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            final String imgAssetPath = getPhotoAssetPath(position);
                            if (imgAssetPath != "") {
                                // The URI is the provider authority followed by the asset path, so
                                // the receiving app reads the image through that content provider.
                                Uri assetUri = Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + imgAssetPath);
                                intent.putExtra(Intent.EXTRA_STREAM, assetUri);
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Handled groups return true so the menu event is consumed here.
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }


    protected RecyclerView recyclerView = null;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Edge length in pixels of each square thumbnail, worked out in onCreate along with
     * columnCount.
     */
    private int thumbnailSize = 0;

    private int columnCount = 0;

    PhotoAdapter adapter;

    // 0 = list, 1 = grid
    private int layoutMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(wallpaperReceiver, filter);

        // themeId is fetched only if nothing has set it yet.
        if (themeId == -1) {
            themeId = AppIdProvider.getId(this);
        }


        setToolbarTitle(R.string.Gallery53746_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null){

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Start from a third of the shorter side, then round the column count up and spread
            // the full width over it. Example 1000x1920: min(333, 640)=333, 1000/333=3, 3 is less
            // than 3.003 so 4 columns, size 1000/4=250. Example 1080x1920: 360, exactly 3 columns,
            // size 360.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth()/thumbnailSize)
                columnCount++;
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // Grid mode uses the computed column count; list mode and any other value fall back to
            // a single-column list.
            switch (layoutMode) {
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

            // The activity itself is the click listener, so taps on cells reach onItemClick.
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == 1) {
                // Spacing decoration only suits the grid, so it is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Loads an ad into the content ad container on each create; onDelayedAdLoad repeats this
        // for the same container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDelayedAdLoad(){
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called when a photo in the grid is selected
     *
     * @param position position of the clicked photo
     */
    @Override
    public final void onItemClick(final int position) {
        try {
            // The detail screen class is looked up by name at run time; if it cannot be found, the
            // click does nothing.
            Class intentClass = Class.forName("com.mivorio.dev451694.app433481.Gallery53746_Content");
            Intent intent = new Intent(this, intentClass);
            // CLEAR_TOP brings an existing instance of the detail screen forward and drops screens
            // above it, and index_position tells it which photo to show.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2 belongs to the wallpaper flow; other codes go to the superclass.
        switch (requestCode) {
            case 2:
                // An empty result array means the request was interrupted, so nothing is applied.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        // pendingPosition was stored when the wallpaper menu item was chosen.
                        applyWallpaper(pendingPosition);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Sets the photo at position as wallpaper. The chooser route copies the image to public
     * storage, finds or creates its MediaStore row and lets the user pick an app; the direct route
     * streams the asset into WallpaperManager, and the receiver then shows the success toast.
     */
    private void applyWallpaper(final int position) {
        if (wallpaperEnabled) {
            // The chooser route runs on Gingerbread and later, or when the helper prefers it;
            // otherwise the asset stream goes straight to WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperHelper.isChooserPreferred()) {
                final String imgAssetPath = getPhotoAssetPath(position);
                if (imgAssetPath != "") {
                    // The second argument makes prepareImageUri save the copy under a wallpaper
                    // base name; the result is a file URI.
                    Uri wallpaperUri = prepareImageUri(position, wallpaperEnabled);

                    File wpFile = new File(wallpaperUri.getPath());
                    String wpFilePath = wpFile.getAbsolutePath();
                    // Looks for an existing MediaStore row whose DATA column equals the copied
                    // file path, so its content URI can be reused.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.MediaColumns._ID },
                            MediaStore.MediaColumns.DATA + "=? ",
                            new String[] { wpFilePath }, null);
                    Uri qUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        qUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (wpFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, wpFilePath);
                        qUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed only after the id has been read from it.
                    if (cursor != null) cursor.close();

                    if (qUri != null){
                        // ACTION_ATTACH_DATA asks apps that accept an image to take the content
                        // URI; the read and write grants let the chosen app open it, and NEW_TASK
                        // is set on the chooser.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(qUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no app handles "set as": fall back to setting the wallpaper directly
                            if (WallpaperHelper.hasFallbackHandler()) {
                                // Used when no app can handle the chooser intent and the helper
                                // offers its own handling.
                                WallpaperHelper.handleFallback(this);
                            } else {
                                try {
                                    if (imgAssetPath != "") {

                                        try {
                                            // Set before setStream so the broadcast caused by the
                                            // change finds it true and shows the success toast.
                                            wallpaperPending = true;
                                            InputStream ins = getResources().getAssets().open(imgAssetPath);
                                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                                            wpm.setStream(ins);
                                            // The asset stream is closed only after
                                            // WallpaperManager has consumed it.
                                            ins.close();
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            // Failure clears the flag so a later unrelated
                                            // wallpaper change shows no toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e1) {
                                    //DoNothing
                                }
                            }
                        }
                    }
                }
            } else {
                // Direct route used on releases before Gingerbread when the chooser is not
                // preferred.
                if (wallpaperEnabled) {
                    try {
                        String asset = getPhotoAssetPath(position);
                        if (asset != "") {
                            wallpaperPending = true;
                            InputStream ins = getResources().getAssets().open(asset);
                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                            wpm.setStream(ins);
                            ins.close();
                            getActivityTitleForAnalytics();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }

        }
    }

    /**
     * Copies the full-size asset at position into a folder under public Pictures and returns the
     * destination file URI. With syncWallpaperAndSave set, the base name becomes wallpaper while
     * the extension is kept. Example: rose.png is saved as wallpaper.png, or as wallpaper1.png if
     * that already exists.
     */
    private Uri prepareImageUri(int position, boolean syncWallpaperAndSave){
        final String imgAssetPath = getPhotoAssetPath(position);
        if (imgAssetPath != "") {
            Uri imgAssetUri = Uri.parse(imgAssetPath);
            if (imgAssetUri != null) {
                String suggestedFileName = imgAssetUri.getLastPathSegment();
                // The extension runs from the last dot and includes it, so rose.png gives .png.
                String fileExtension=suggestedFileName.substring(suggestedFileName.lastIndexOf("."));
                if (syncWallpaperAndSave){
                    if ((suggestedFileName != null) && !("".equals(suggestedFileName))){
                        fileExtension=suggestedFileName.substring(suggestedFileName.lastIndexOf("."));
                        suggestedFileName = "wallpaper";
                    } else {
                        suggestedFileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    if ((suggestedFileName != null) && !("".equals(suggestedFileName))){
                        //do nothing
                    } else {
                        suggestedFileName = "image";
                        fileExtension = ".jpg";
                    }
                }
                File publicStorage = null;
                // On Froyo and later the system Pictures directory is used; earlier releases build
                // the same path under external storage by hand. Both place images in a fixed
                // subfolder that is created when missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    publicStorage = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Watercolor Wallpapers");
                } else {
                    publicStorage = new File(Environment.getExternalStorageDirectory() +
                            File.separator + Environment.DIRECTORY_PICTURES +
                            File.separator + "Watercolor Wallpapers");
                }
                if (!publicStorage.exists()) {
                    publicStorage.mkdirs();
                }
                String destFilePath = publicStorage.getAbsolutePath();
                String destUriString = null;
                if (destFilePath != null) {
                    // buildUniqueFileUri appends a counter until the name is free, so an existing
                    // file is never overwritten.
                    destUriString = buildUniqueFileUri(destFilePath, suggestedFileName, fileExtension);
                }
                Uri destUri = null;
                File destFile = null;
                if (destUriString != null) {
                    destUri = Uri.parse(destUriString);
                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        // The asset is opened as a file descriptor and copied; the media scanner
                        // broadcast then makes the new file visible to galleries.
                        copyAssetToFile(getResources().getAssets().openFd(imgAssetPath), destFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                    } catch (IOException e) {
                        // An IOException is only logged, and destUri is returned all the same.
                        e.printStackTrace();
                    }
                }
                return destUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String fileStub, String suggestedFileName, String fileExtension) {
        int duplicateCount = 0;
        String fileName = suggestedFileName + fileExtension;
        File destFile = new File(fileStub, fileName);
        while (destFile.exists()) {
            duplicateCount++;
            fileName = suggestedFileName + duplicateCount + fileExtension;
            destFile = new File(fileStub, fileName);
        }
        // Returns a file-scheme URI string rather than a plain path; prepareImageUri parses it and
        // uses getPath to get the file back.
        return "file://" + fileStub + File.separator + fileName;
    }

    /**
     * Streams the whole asset into destFile, logging and rethrowing any IOException so the caller
     * sees the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // The 8192-byte buffer is reused; each write covers only readSize bytes, so a short
            // final chunk is written at its true length.
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));

            int readSize;
            while ((readSize = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();

                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to the full-size asset path using the photo_files array. That array
     * needs at least as many entries as the thumbnail array, or an index past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int position){
        String asset="";
        int photoFileArray = R.array.Gallery53746_photo_files;
        String directory = "Gallery53746/";
        Resources resources;
        resources = getResources();
        String[] fileNameArray = resources.getStringArray(photoFileArray);
        if (!"".equals(fileNameArray[position])){
            asset = directory + "gallery_433481_451694_53746/" + fileNameArray[position];
        }
        return asset;
    }

    @Override
    protected void onPause() {
        super.onPause();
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
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so it does not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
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
    public void onBackPressed() {
        super.onBackPressed();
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
    protected String getActivityTypeForAnalytics() {
        // Fixed label reported to analytics for this screen.
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
