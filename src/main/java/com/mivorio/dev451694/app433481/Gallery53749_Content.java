/*
 * Shows the photos listed in a string-array resource as a swipeable pager of fragments, with
 * optional captions, sharing and set-as-wallpaper actions. The adapter builds one
 * PhotoViewerFragment per array entry and keeps weak references to them, so a caption toggle from
 * the options menu can reach every live page and not just the visible one. Both menus lead
 * wallpaper requests through requestStoragePermission, which calls setAsWallpaper at once or after
 * onRequestPermissionsResult reports a grant. setAsWallpaper either streams the asset to
 * WallpaperManager or exports it to the public Pictures folder and hands a media store Uri to a
 * chooser. A receiver registered in onCreate and unregistered in onDestroy shows a success toast
 * only while wallpaperPending is set.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev451694.app433481.ads.AdPlacements;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery53749_Content extends MivorioActivity implements
        ViewPager.OnPageChangeListener {

    /**
     * Static, so one instance is shared by every instance of this activity; it is used here only
     * by isParentReachable.
     */
    private static ActivityHelper helper = new ActivityHelper();

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int currentPage = -1;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean restorePosition = true;

    /**
     * Read once per activity instance; gates the wallpaper menu items, the context menu entry and
     * setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * False here, so onCreateOptionsMenu removes the captions item; captionState then changes only
     * through saved state.
     */
    private boolean captionsEnabled = false;

    /**
     * Kept in a final field so the same receiver object registered in onCreate is the one
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or after the receiver
     * shows its toast, so only writes made here produce the toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Live caption visibility handed to new fragments and synced to existing ones; onCreate and
     * onRestoreInstanceState overwrite it from saved state, defaulting to true when the key is
     * missing.
     */
    private boolean captionState = captionsEnabled;

    /**
     * Obtained in onCreate and passed to every fragment the adapter creates.
     */
    private ImageCache imageCache = null;

    private Uri exportPhotoToPictures(int position, boolean wallpaper) {
        Uri outputUri = null;
        final String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String fileName = photoUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "sunset.jpg" gives ".jpg"; for wallpaper
                // exports the name becomes "wallpaper", so the target is "wallpaper.jpg" or a
                // numbered variant.
                String ext = fileName.substring(fileName.lastIndexOf("."));

                if (wallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                File storageFolder;
                // FROYO is API 8, where getExternalStoragePublicDirectory first exists; the older
                // branch builds the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
                } else {
                    storageFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Watercolor Wallpapers");
                }

                if (!storageFolder.exists()) {
                    // mkdirs also creates any missing parent folders.
                    storageFolder.mkdirs();
                }

                String folderPath = storageFolder.getAbsolutePath();

                String fullPath = null;
                if (folderPath != null) {
                    // Picks a free name in the folder so an earlier export is never overwritten.
                    fullPath = uniqueFileUri(folderPath, fileName, ext);
                }

                File outFile = null;
                if (fullPath != null) {
                    outputUri = Uri.parse(fullPath);
                    if (outputUri != null) {
                        outFile = new File(outputUri.getPath());
                    }
                }

                if (outFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package; a
                        // compressed asset makes it throw, which lands in the catch below and
                        // leaves no copy.
                        AssetFileDescriptor imageFd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(imageFd, outFile);
                        // Asks the media scanner to index the new file; setAsWallpaper later looks
                        // the file up in the media store by its path, and because the scan runs
                        // asynchronously it may not be indexed yet.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return outputUri;
    }

    private static String uniqueFileUri(final String path, final String name, final String ext) {
        File f = new File(path, name + ext);
        int index = 0;
        while (f.exists()) {
            f = new File(path, name + (++index) + ext);
        }

        return "file://" + path + File.separator + f.getName();
    }

    /**
     * Holds 2, the same value as the literal request code below and the case in
     * onRequestPermissionsResult; all three must stay equal or a grant is never acted on.
     */
    private int permissionRequestCode;

    /**
     * Goes straight to setAsWallpaper for the current page when storage write permission is
     * already held. Otherwise it shows a rationale dialog or requests the permission directly, and
     * a grant resumes the flow in onRequestPermissionsResult. A denial or a cancelled dialog ends
     * the flow with no message.
     */
    private void requestStoragePermission() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener; only the positive button leads
                        // to a permission request, so cancel simply closes the dialog.
                        switch (which) {
                            case AlertDialog.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery53749_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener)
                        .create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Required by OnPageChangeListener; scroll state changes need no handling here.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    private void setFragmentCaptions(final int page, final boolean state, final boolean animate) {
        // The bounds check lets callers pass position + 1 on the last page without effect.
        if (page >= 0 && page < pagerAdapter.getCount()) {
            // instantiateItem returns the existing fragment for the page or creates one through
            // getItem, and records it in fragmentRefs either way.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, page);
            if (fragment != null) {
                fragment.setCaptionsVisible(state, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the left page and the one to its right are on screen, so both are
        // brought to captionState without animation.
        setFragmentCaptions(position, captionState, false);
        setFragmentCaptions(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        pager.currentView = null;
        // A page that was offscreen when captions were toggled gets the current state once it
        // becomes selected.
        setFragmentCaptions(position, captionState, false);
    }

    /**
     * Copies in 8192-byte blocks. Both streams are closed in finally. The last buffered block
     * reaches dest only when out is closed. An IOException thrown while closing replaces any
     * exception from the copy.
     */
    private static void copyAssetToFile(final AssetFileDescriptor src, final File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Reads and writes 8192 bytes at a time; read returns -1 at the end of the asset.
            byte[] block = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int len;
            while ((len = in.read(block)) != -1) {
                out.write(block, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so exportPhotoToPictures skips the media scan for a failed
            // copy.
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
     * Returns a chooser around an ACTION_SEND intent whose stream is a content Uri for the page's
     * asset. It returns null when sharing is off or the page has no photo; the MIME type is always
     * image/jpeg whatever the extension.
     */
    private Intent createShareIntent(final int pageNum) {
        Intent intent = null;

        if (shareEnabled) {
            if (shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                final String photoPath = getPhotoPath(pageNum);
                if (photoPath != "") {
                    // The part after the authority is exactly the asset path from getPhotoPath,
                    // e.g. ".../FileAssetProvider/Gallery53749/gallery_433481_451694_53749/a.jpg".
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + photoPath));
                } else {
                    intent = null;
                }
            }

            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Reloads the file array on each call and prefixes the gallery asset folder. For example,
     * position 0 with entry "a.jpg" gives "Gallery53749/gallery_433481_451694_53749/a.jpg"; an
     * out-of-range position or an empty entry gives "".
     */
    private String getPhotoPath(final int position) {
        final String[] photos = getResources().getStringArray(R.array.Gallery53749_photo_files);
        if (position >= 0 && position < photos.length && !"".equals(photos[position])) {
            return "Gallery53749/gallery_433481_451694_53749/" + photos[position];
        } else {
            return "";
        }
    }

    /**
     * Sets the photo at page as wallpaper in one of two ways. Before API 9, and only when
     * WallpaperHelper.isChooserPreferred() is false, the asset stream goes straight to WallpaperManager.
     * Otherwise the photo is exported to Pictures, given a media store Uri and offered to an
     * ATTACH_DATA chooser. If no app handles the chooser, wallpaper settings are opened when
     * available, else the direct stream path is used. wallpaperPending is set only on the direct
     * paths, so only they produce the success toast.
     */
    private void setAsWallpaper(final int page) {
        if (wallpaperEnabled) {
            // GINGERBREAD is API 9, so this direct branch runs only on API 8 and below.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isChooserPreferred()) {
                final String photoPath = getPhotoPath(page);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that the write
                        // triggers finds the flag already set.
                        wallpaperPending = true;
                        InputStream imageStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(imageStream);
                        imageStream.close();
                        // The returned title is discarded.
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Returns so the export-and-chooser path below never also runs on these devices,
                // even when the photo path is empty.
                return;
            }

            if (wallpaperEnabled) {
                final String photoPath = getPhotoPath(page);
                if (photoPath != "") {

                    // wallpaperEnabled is true here, so the export is saved under the name
                    // "wallpaper" plus the asset's extension.
                    Uri exportedUri = exportPhotoToPictures(page, wallpaperEnabled);

                    final File exportedFile = new File(exportedUri.getPath());
                    final String filePath = exportedFile.getAbsolutePath();

                    // Matches the exported file's absolute path against the DATA column; a hit
                    // yields the row's content Uri, e.g. id 42 gives EXTERNAL_CONTENT_URI/42.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    Uri mediaUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor
                                        .getColumnIndex(MediaStore.MediaColumns._ID)
                        );
                        mediaUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (exportedFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);

                        mediaUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed only after both the lookup and the insert branch, since the cursor
                    // may be null when the query fails.
                    if (cursor != null) cursor.close();

                    if (mediaUri != null) {
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(mediaUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        // Grants the chosen app access to the media store Uri, which it could not
                        // otherwise open.
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // When WallpaperHelper offers a fallback, it takes over and the direct
                            // stream write below is skipped.
                            if (WallpaperHelper.hasFallbackHandler()) {
                                WallpaperHelper.handleFallback(this);
                                return;
                            }
                            try {
                                // Same direct write as the pre-API-9 branch; reached only when no
                                // app can handle the chooser and no fallback exists.
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream imageStream = getResources().getAssets().open(photoPath);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        wm.setStream(imageStream);
                                        imageStream.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // ignored; the wallpaper simply stays unchanged
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery53749_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps each of the two unpinned detail styles to its pinned counterpart; any other style from
     * the superclass passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        final int origStyle = super.getDetailOverridesResId();

        int returnStyle = origStyle;
        if (origStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            returnStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (origStyle == R.style.DetailOverrides_UnpinnedNoImage) {
            returnStyle = R.style.DetailOverrides_PinnedNoImage;
        }

        return returnStyle;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names that the superclass can use to find this activity's parent screen.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the key "material".
        return helper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // INVALID_POSITION is -1; any real pager index passes this check.
        final int pageNum = pager.getCurrentItem();
        if (pageNum != GridView.INVALID_POSITION) {

            // Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share.
            // Group 2 is consumed without action, and every other group goes to the superclass.
            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    if (wallpaperEnabled) {
                        requestStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3: // Share
                    if (shareEnabled) {
                        Intent intent = createShareIntent(pageNum);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    // Fall back to super
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        // Fall back to super
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery53749_activity_title);

        if (savedInstanceState != null) {
            // The key is absent only when saving happened before onSaveInstanceState stored it, in
            // which case captions default to shown.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with unregisterReceiver in onDestroy; registering twice or never
        // unregistering would break that pairing.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // 16dp between pages converted to pixels, e.g. 32 px at a display density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restorePosition) {
            final Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            int position = -1;
            if (extras != null) {
                // A missing extra or the default -1 leaves the pager on page 0; the index is not
                // range-checked here.
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        // Load ad
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Group ids 1 and 3 are what onContextItemSelected switches on; changing one means
            // changing both.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Removes inflated items whose feature is off, so the handlers in
            // onOptionsItemSelected are only reachable for enabled features.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added in code with id R.id.share, which onOptionsItemSelected handles even
            // though it is not in the inflated menu.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Reloads the ad into the same content ad layout used in onCreate.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                return true;
            // Flips captionState, animates the visible page, then updates every other fragment
            // still held by a weak reference without animation. Pages whose reference was cleared
            // or collected are skipped; they pick up captionState when getItem recreates them.
            case R.id.captions:
                captionState = !captionState;
                final int currentItem = pager.getCurrentItem();
                setFragmentCaptions(currentItem, captionState, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(captionState, false);
                    }
                }
                return true;
            case R.id.share: {
                final int pageNum = pager.getCurrentItem();
                Intent shareIntent = createShareIntent(pageNum);
                if (shareIntent != null) startActivity(shareIntent);
                return true;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: { // Storage permission
                // grantResults can be empty when the request is interrupted, which is treated like
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before the superclass restore so the caption state is in place when restored
            // fragments come back.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Save UI state changes to the savedInstanceState.
        if (state != null) {
            // Saved under the same key that onCreate and onRestoreInstanceState read.
            state.putBoolean("CaptionState", captionState);
        }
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
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds fragments from three parallel string arrays indexed by page, so the titles and
     * captions arrays need at least as many entries as the files array. fragmentRefs maps each
     * page to a weak reference to its latest fragment, letting the activity reach live pages
     * without keeping destroyed ones alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Only the reference is cleared; the map entry stays, so later lookups for this page
            // get null from ref.get().
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array, read again on each call.
            return getResources().getStringArray(R.array.Gallery53749_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                final String[] photo_files = resources.getStringArray(R.array.Gallery53749_photo_files);
                final String[] photo_titles = resources.getStringArray(R.array.Gallery53749_photo_titles);
                final String[] photo_captions = resources.getStringArray(R.array.Gallery53749_photo_captions);
                if ((photo_files != null) && (photo_titles != null) && (photo_captions != null)) {
                    return PhotoViewerFragment.newInstance(
                            "Gallery53749/gallery_433481_451694_53749/" + photo_files[position],
                            photo_titles[position], photo_captions[position],
                            captionState,
                            imageCache
                    );
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this page or one built by
            // getItem; any older reference for the page is cleared and replaced.
            PhotoViewerFragment fragment = (PhotoViewerFragment) super.instantiateItem(container, position);
            if (fragment != null) {
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return fragment;
        }
    }

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(final Context context, Intent intent) {
            // Shows the toast only for wallpaper writes started here, then clears the flag so
            // later wallpaper changes made elsewhere stay silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
