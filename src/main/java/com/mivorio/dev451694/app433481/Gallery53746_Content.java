/*
 * Shows the photos of one gallery as a horizontally swiping pager and lets the user toggle
 * captions, share the current photo or set it as wallpaper. Photo file names, titles and captions
 * come from parallel string-array resources; PhotoPagerAdapter builds one PhotoViewerFragment per
 * entry and keeps weak references by position so caption changes can reach live pages. Wallpaper
 * requests from either menu go through ensureStoragePermission, then applyWallpaper, which copies
 * the asset to public storage, finds or creates a MediaStore row and offers an ACTION_ATTACH_DATA
 * chooser, with a direct WallpaperManager fallback. The wallpaperPending flag links applyWallpaper
 * to WallpaperReceiver, and captionState survives recreation under the "CaptionState" key.
 */
package com.mivorio.dev451694.app433481;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

/** Master Content Activity
 * Displays a horizontal swipe pager for individual detail views, including support for sharing and displaying the photo caption
*/
public class Gallery53746_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity uses the same helper; in this class only
     * isParentReachable uses it.
     */
    private static MivorioActivity.ActivityHelper sharedHelper = new MivorioActivity.ActivityHelper();

    /**
     * Both are assigned in onCreate, and every menu, pager and permission callback below
     * dereferences them without a null check, so they assume onCreate has finished.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    int pendingPosition = -1;

    /**
     * Set to 2 before each request; onRequestPermissionsResult only reacts to request code 2,
     * which the direct request also passes as a literal.
     */
    private int permissionRequestCode;
    // Whether to automatically update the index position to the one starting the activity (upon creation)
    private boolean useIntentPosition = true;
    // Whether the Wallpaper feature is enabled
    private boolean wallpaperAllowed = !FeatureFlags.isWallpaperDisabled();
    // Whether the Share feature is enabled
    private boolean shareAllowed = true;
    // Whether captions will be displayed by default
    private boolean captionsDefault = false;

    // Used to receive notification after setting the wallpaper
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream and cleared on an IOException or
     * by WallpaperReceiver after its success toast; the chooser path never sets it, so no toast
     * follows a chooser hand-off.
     */
    private boolean wallpaperPending = false;
    // The current captioning state (on or off)
    private boolean captionState = captionsDefault;
    /**
     * Obtained once in onCreate and passed to every fragment that getItem creates.
     */
    private ImageCache imageCache = null;

    private Uri prepareImageUri(int index, boolean asWallpaper) {
        final String asset = getPhotoAssetPath(index);
        Uri newUri = null;
        // An empty path means the index is out of range or its array entry is blank.
        if (asset != "") {
            final Uri assetUri = Uri.parse(asset);
            if (assetUri != null) {
                File destFile = null;
                String fileExtension;
                // For a wallpaper, the copy is named "wallpaper" with the asset's extension
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, for example "sunset.png" gives ".png".
                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                if (asWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        // With asWallpaper the base name becomes "wallpaper". buildUniqueFileUri
                        // still adds a number on a clash, so an earlier copy is kept: a second
                        // copy becomes "wallpaper1.png".
                        fileName = "wallpaper";
                    }
                    else {
                        // A blank last segment still yields a usable wallpaper name, "wallpaper"
                        // with ".jpg".
                        fileExtension = ".jpg";
                        fileName = "wallpaper";
                    }
                }
                else {
                    // Outside wallpaper mode the asset's own name is kept, and only a blank one
                    // falls back to "image" with ".jpg".
                    if (fileName == null || "".equals(fileName)) {
                        fileExtension = ".jpg";
                        fileName = "image";
                    }
                }
                // From FROYO on the public Pictures directory comes from the platform; on older
                // versions the same path is built by hand from the external storage root plus
                // "Pictures", and both end in the same fixed subfolder.
                File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Watercolor Wallpapers");
                if (!dir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    dir.mkdirs();
                }
                String finalUri = dir.getAbsolutePath();
                if (finalUri != null) {
                    // Picks a name that does not yet exist in the folder, so no earlier copy is
                    // overwritten.
                    finalUri = buildUniqueFileUri(finalUri, fileName, fileExtension);
                }
                if (finalUri != null) {
                    newUri = Uri.parse(finalUri);
                    if (newUri != null) {
                        destFile = new File(newUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the APK; otherwise
                        // it throws, and the catch below only logs, leaving no file behind.
                        copyAssetToFile(getResources().getAssets().openFd(asset), destFile);
                        // Ask the media scanner to index the new file
                        sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return newUri;
    }

    private static String buildUniqueFileUri(final String baseFolder, final String fileName, final String extension) {
        String finalFilename = fileName + extension;
        int n = 0;
        File newFile = new File(baseFolder, finalFilename);
        while (newFile.exists()) {
            n++;
            finalFilename = fileName + n + extension;
            newFile = new File(baseFolder, finalFilename);
        }
        return "file://" + baseFolder + File.separator + finalFilename;
    }

    /**
     * Entry point for both wallpaper menu items: with storage write permission granted it applies
     * the wallpaper at once, otherwise it asks, and the answer continues in
     * onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale is shown first when the platform reports the user has already
                // declined once.
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends the request; Cancel just dismisses the
                        // dialog and nothing else happens.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery53746_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener)
                        .create()
                        .show();
            }
            else {
                // Request the permission directly
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else {
            // Permission already granted
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Positions outside 0..count-1 are ignored, so onPageScrolled can pass position + 1 on the
     * last page without harm.
     */
    private void updateFragmentCaption(final int position, final boolean state, final boolean smooth) {
        if (position < 0 || position >= pagerAdapter.getCount()) return;

        // Goes through the adapter's instantiateItem, which also refreshes the weak reference
        // stored for that position; the cast requires every page to be a PhotoViewerFragment.
        final PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
        if (frag != null) {
            frag.setCaptionsVisible(state, smooth);
        }
    }

    /**
     * Streams the asset to the destination in 8 KB chunks through buffered streams, logs and
     * rethrows any IOException, and closes both streams in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File destination) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(descriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destination));
            int length;
            // read returns -1 at end of stream, and only the bytes actually read are written; a
            // 20000-byte asset is copied as 8192, 8192 and 3616 bytes.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent for the photo at index, wrapped in a chooser, or returns null
     * when sharing is off or the index has no asset; callers start it only when it is non-null.
     * The MIME type is always image/jpeg, whatever the file's extension.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;
        if (shareAllowed) {
            if (shareAllowed) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/jpeg");
                String asset = getPhotoAssetPath(index);
                if (asset != "") {
                    // The stream Uri is the asset path appended to the app's provider authority,
                    // so the receiving app reads the photo through that provider and no copy is
                    // written to storage.
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + asset));
                    shareIntent = share;
                }
            }
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Re-reads the file array on every call and returns "" for a negative or out-of-range index or
     * a blank entry; otherwise the entry is prefixed with the gallery's asset folder, so an entry
     * "a.jpg" gives "Gallery53746/gallery_433481_451694_53746/a.jpg".
     */
    private String getPhotoAssetPath(final int index) {
        String path = "";
        String [] fileArray = getResources().getStringArray(R.array.Gallery53746_photo_files);
        if (index >= 0 && index < fileArray.length && !"".equals(fileArray[index])) {
            path = "Gallery53746/" + "gallery_433481_451694_53746" + "/" + fileArray[index];
        }
        return path;
    }

    /**
     * Below API 9, and unless WallpaperHelper prefers the chooser, the asset stream is handed
     * straight to WallpaperManager. Otherwise, and on later versions, the photo is
     * copied to storage, given a MediaStore entry and offered through an ACTION_ATTACH_DATA
     * chooser.
     */
    private void applyWallpaper(int index) {
        // Checked here too because the options-menu item and the permission callback reach this
        // method without testing the flag.
        if (wallpaperAllowed) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                // Set the wallpaper directly from the asset
                String asset = getPhotoAssetPath(index);
                if (asset != "") {
                    try {
                        // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast,
                        // which can arrive once the stream is applied, finds the flag true and
                        // shows the success toast.
                        wallpaperPending = true;
                        InputStream image = getResources().getAssets().open(asset);
                        WallpaperManager.getInstance(this).setStream(image);
                        image.close();
                        getActivityTitleForAnalytics();
                    }
                    catch (java.io.IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                if (wallpaperAllowed) {
                    String asset = getPhotoAssetPath(index);
                    if (asset != "") {
                        // Copy the asset to external storage so other apps can use it
                        Uri newUri = prepareImageUri(index, wallpaperAllowed);
                        File newFile = new File(newUri.getPath());
                        String filePathString = newFile.getAbsolutePath();
                        // Looks up the MediaStore row whose DATA column equals the copy's absolute
                        // path, such as <folder>/wallpaper2.jpg.
                        String selectClause = MediaStore.Images.Media.DATA + "=? ";
                        String[] selectArgs = {filePathString};
                        Uri uriToSetAs = null;

                        ContentResolver resolver = getContentResolver();
                        String idColumn = BaseColumns._ID;
                        Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{idColumn},
                                selectClause,
                                selectArgs,
                                null);
                        // moveToFirst returns false when no row matches, which sends control to
                        // the insert branch.
                        if (cur != null && cur.moveToFirst()) {
                            // Image exists in media store, so use its entry for the intent
                            int idColumnIndex = cur.getColumnIndex(idColumn);
                            int id = cur.getInt(idColumnIndex);
                            // Appending the row id gives the content Uri of that image in the
                            // external images table.
                            uriToSetAs = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else {
                            // No MediaStore entry yet, so create one if the file exists
                            if (newFile.exists()) {
                                // The new row stores only the file path; the scan broadcast sent
                                // by prepareImageUri can fill in the rest later.
                                ContentValues newMediaEntry = new ContentValues();
                                newMediaEntry.put(MediaStore.Images.Media.DATA, filePathString);
                                uriToSetAs = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newMediaEntry);
                            }
                        }
                        // The cursor is closed on both the found and the inserted branch before
                        // the intent is built.
                        if (cur != null) cur.close();
                        // With no Uri, from a failed copy or insert, the method ends silently with
                        // no toast.
                        if (uriToSetAs != null) {
                            Intent setAs = new Intent(android.content.Intent.ACTION_ATTACH_DATA);
                            setAs.setDataAndType(uriToSetAs, "image/*");
                            // The extra repeats the MIME type for receivers that read it from the
                            // extras instead of the intent type.
                            setAs.putExtra("mimeType", "image/*");
                            // Grant read/write access to the receiving app
                            setAs.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(setAs,
                                    getString(R.string.set_as_chooser_title));
                            // NEW_TASK makes the chooser start in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                                // Returning here skips the fallback; wallpaperPending stays false,
                                // so the receiver shows no toast for the chooser path.
                                return;
                            }
                            catch (ActivityNotFoundException e) {
                                // When no app handles ACTION_ATTACH_DATA, a fallback handler takes
                                // over if one is available, before any direct attempt.
                                if (WallpaperHelper.hasFallbackHandler()) {
                                    WallpaperHelper.handleFallback(this);
                                    return;
                                }
                                // Fall back to setting the wallpaper directly
                                try {
                                    // Same direct setStream as the pre-GINGERBREAD branch, used
                                    // when no app took the chooser intent and no fallback handler
                                    // exists.
                                    if (asset != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream image = getResources().getAssets().open(asset);
                                            WallpaperManager.getInstance(this).setStream(image);
                                            image.close();
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (java.io.IOException ioe) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException npe) {
                                    // Ignored
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * While dragging, the page at position and the one after it are both visible, so both receive
     * the current caption state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Refresh the captions of the visible pages
        updateFragmentCaption(position , captionState, false);
        updateFragmentCaption(position + 1, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Do nothing
    }

    /**
     * Clears the pager's currentView before syncing the newly selected page's caption.
     */
    @Override
    public final void onPageSelected(int position) {
       pager.currentView = null;
       updateFragmentCaption(position, captionState, false);
    }

    /**
     * Returns the gallery's title string; the wallpaper paths also call it after each attempt.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery53746_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles from the base class to their pinned counterparts, for
     * example UnpinnedNoImage becomes PinnedNoImage; any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int overridesResId = super.getDetailOverridesResId();
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The array of parent class names is read from resources on each call.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is delegated to the shared helper under the key "material".
        return sharedHelper.isReachable(this, "material");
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
     * Group ids match those added in onCreateContextMenu: 1 means wallpaper and 3 means share,
     * while 2 is consumed with no action; any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperAllowed) {
                        // Goes through the permission check rather than applyWallpaper, so the
                        // file copy only runs with write access.
                        ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareAllowed) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    // Call through to the superclass if none of the above groups matched
                    return super.onContextItemSelected(item);
            }
            // Return true if one or more of the above groups matched
            return true;
        }
        else {
            // Call through to the superclass if the position is invalid
            return super.onContextItemSelected(item);
        }
    }

    /**
     * The order matters: the adapter must be attached before setCurrentItem so the pager knows the
     * page count, and the receiver is registered here to pair with onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery53746_activity_title);

        // A restored state with no saved key turns captions on, while a fresh start uses
        // captionsDefault, which is false.
        captionState = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault);
        imageCache = ImageCache.getInstance(this);

        // Register wallpaper change notification receiver
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = ((PhotoViewPager) findViewById(R.id.pager));
        // Converts a 16 dp gap between pages to pixels; at a density of 2.0 that is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // Set the OnPageChangeListener
        pager.setOnPageChangeListener(this);
        if (useIntentPosition) {
            int startPosition = -1;
            // Check if an index_position was specified via the intent extras
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The "index_position" extra picks the first page; -1, whether absent or passed,
                // leaves the pager on page 0.
                startPosition = extras.getInt("index_position", -1);
            }
            // ViewPager clamps out-of-range positions to the first or last page, and false jumps
            // there without a scroll animation.
            if (startPosition != -1) {
                // Set the position
                pager.setCurrentItem(startPosition, false);
            }
        }

        // Add content ad
        AdLoader.loadAd(Gallery53746_Content.this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }

    /**
     * Items are told apart by group id (1 for wallpaper, 3 for share), since every item id is 0;
     * onContextItemSelected switches on those groups.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // With captionsDefault false the caption toggle is removed, so it appears only when
            // captions are on by default.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }

        }

        // Add the Share action
        if (shareAllowed) {
            // The share item is added in code with the R.id.share id so that
            // onOptionsItemSelected's share case handles it, and it is always shown as an action
            // button.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
        // Loads the content ad into the same layout that onCreate used.
        super.onDelayedAdLoad();

        // Add content ad
        AdLoader.loadAd(Gallery53746_Content.this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        // Unregister the Wallpaper change notification receiver
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver is unregistered after the
        // superclass's onDestroy has run.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The caption toggle flips captionState, animates the change on the current page, then applies
     * it without animation to every other fragment still held by the adapter; with 10 pages and
     * page 3 current, page 3 animates and the other live pages switch at once.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // XOR with true flips the boolean.
                captionState ^= true;
                int position = pager.getCurrentItem();
                updateFragmentCaption(position, captionState, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // A reference can be missing or cleared after destroyItem or garbage
                    // collection; such pages pick up the new state when getItem rebuilds them or
                    // when onPageScrolled refreshes them.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (i != position && frag != null) {
                        frag.setCaptionsVisible(captionState, false);
                    }
                }
                return true;

            case R.id.share: {
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) startActivity(shareIntent);
                return true;
            }

            // This item is only in the menu when wallpaperAllowed is true, since
            // onCreateOptionsMenu removes it otherwise.
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request code 2 is handled here and not passed to the superclass; a cancelled request has
     * empty arrays, and a denial simply does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());
                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restores captionState from the bundle, defaulting to true when the key is absent, before the
     * superclass restores the views.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes under the same "CaptionState" key that onCreate and onRestoreInstanceState read.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", captionState);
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
        // The photo_main layout must contain the pager and contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }

    /**
     * Runs on every ACTION_WALLPAPER_CHANGED broadcast, but shows its toast only while a direct
     * set is pending and then clears the flag, so each direct attempt gets at most one toast and
     * wallpaper changes made elsewhere are ignored.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

    }

    /**
     * A FragmentStatePagerAdapter, so pages far from the current one are destroyed with their
     * state saved; fragmentRefs records the fragment most recently instantiated at each position
     * without keeping it alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

         /**
          * Package-private so the activity's caption toggle can walk it; entries are never
          * removed, only cleared or replaced.
          */
         Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Release the reference to the destroyed fragment
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // Re-read from resources on each call; the titles and captions arrays need at least
            // this many entries because getItem indexes all three with the same n.
            return getResources().getStringArray(R.array.Gallery53746_photo_files).length;
        }

        @Override
        public final Fragment getItem(int n) {
            Resources resources = Gallery53746_Content.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery53746_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery53746_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery53746_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // Passing the current captionState means a page created after a toggle starts
                    // with the new setting.
                    return PhotoViewerFragment.newInstance("Gallery53746/" + "gallery_433481_451694_53746" + "/" + files[n], titles[n], captions[n], captionState, imageCache);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the existing fragment or a new one from getItem; any earlier reference
            // at this position is cleared before the new one is stored.
            Object fragment =  super.instantiateItem(container, position);

            if (fragment != null) {
                PhotoViewerFragment viewerFrag = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(viewerFrag));
            }
            return fragment;
        }
    }
}
