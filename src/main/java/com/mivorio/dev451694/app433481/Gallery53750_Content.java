/*
 * Shows a swipeable, full-screen photo viewer whose pages come from three parallel string-array
 * resources (file names, titles, captions), one PhotoViewerFragment per index. The pager adapter
 * builds fragments on demand and passes each one the shared caption flag and the ImageCache. Menus
 * offer sharing through a content URI and setting the current photo as wallpaper. Setting the
 * wallpaper first checks WRITE_EXTERNAL_STORAGE, then copies the asset into public Pictures, finds
 * or adds its MediaStore row and hands it to an ACTION_ATTACH_DATA chooser, with a direct
 * WallpaperManager path as fallback. Caption visibility lives in captionsVisible, survives
 * recreation through the saved Bundle and is pushed to live fragments when toggled.
 */
package com.mivorio.dev451694.app433481;

import android.Manifest;
import android.app.Activity;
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

/**
 * Registers itself as the pager's page-change listener so scrolling re-applies the current caption
 * state to the pages coming into view.
 */
public class Gallery53750_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Creates each page's fragment lazily and records a weak reference per position, so the
     * caption toggle can reach live fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps position to fragment; destroyItem only clears the reference and never removes the
         * key, so a lookup can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(android.support.v4.app.FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The base class removes and saves the fragment first; clearing the reference
            // afterwards stops the toggle loop from treating that fragment as live.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the file array alone, so the title and caption
            // arrays must be at least that long or getItem indexes past their end.
            return getResources().getStringArray(com.mivorio.dev451694.app433481.R.array.Gallery53750_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources == null) {
                return null;
            }
            String photoFiles[] = resources.getStringArray(com.mivorio.dev451694.app433481.R.array.Gallery53750_photo_files);
            String photoTitles[] = resources.getStringArray(com.mivorio.dev451694.app433481.R.array.Gallery53750_photo_titles);
            String photoCaptions[] = resources.getStringArray(com.mivorio.dev451694.app433481.R.array.Gallery53750_photo_captions);
            if (photoFiles == null || photoTitles == null || photoCaptions == null) {
                return null;
            } else {
                // The asset path is the fixed gallery folder plus the file name, and the current
                // captionsVisible is passed at creation so a newly built page matches the toggle
                // state.
                return PhotoViewerFragment.newInstance("Gallery53750/gallery_433481_451694_53750/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, photoLoader);
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already held by the manager or else calls
            // getItem; updateFragment relies on this to obtain the fragment at any position.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = fragmentRefs.get(position);
                if (reference != null) {
                    reference.clear();
                }
                // Any earlier reference for this slot was cleared above, so the map always holds
                // the most recent fragment for the position.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }

    /**
     * Reacts to the system wallpaper-changed broadcast but only shows the success toast while
     * wallpaperPending is set, which only the direct WallpaperManager paths do; the chooser path
     * never sets it.
     */
    private final class WallpaperChangeReceiver
            extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, com.mivorio.dev451694.app433481.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    /**
     * Static, so all instances of this activity share one helper.
     */
    private static ActivityHelper themeChecker = new ActivityHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 before every request, matching the literal 2 that onRequestPermissionsResult
     * checks.
     */
    private int permissionRequestCode;

    private android.net.Uri exportPhotoToPictures(int position, boolean pictureAsWallpaper) {
        File pictureFile;
        String assetPath = getPhotoPath(position);
        android.net.Uri result = null;
        pictureFile = null;
        if (assetPath == "")
            return  null;

        Uri assetPhotoUri = Uri.parse(assetPath);
        if (assetPhotoUri != null){
            String filename = assetPhotoUri.getLastPathSegment();
            // The extension keeps its dot: "sea.png" gives ".png".
            String extension = filename.substring(filename.lastIndexOf("."));
            if (pictureAsWallpaper) {
                if (filename != null && !"".equals(filename)) {
                    extension = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                } else {
                    extension = ".jpg";
                    filename = "wallpaper";
                }
            }else {
                if (filename != null && !"".equals(filename)) {
                } else {
                    extension = ".jpg";
                    filename = "image";
                }
            }


            File folder;
            // getExternalStoragePublicDirectory exists from API 8 on; older devices build the same
            // Pictures path by hand from the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
            }else{
                folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Watercolor Wallpapers");
            }
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The folder path is turned into a free file name here; the file itself is only
            // created when copyStream opens it.
            String filePath = folder.getAbsolutePath();
            if (filePath != null)
                filePath = uniqueFileUri(filePath, filename, extension);

            android.net.Uri newUri = null;
            if (filePath != null) {
                newUri = Uri.parse(filePath);
                if (newUri != null)
                    pictureFile = new File(Uri.parse(filePath).getPath());
            }

            if(pictureFile != null){
                // put the file bytes into the output stream
                try {
                    // openFd gives a descriptor for the asset's bytes inside the APK.
                    AssetFileDescriptor assetFD = getResources().getAssets().openFd(assetPath);

                    copyStream(assetFD, pictureFile);
                    // Asks the media scanner to index the new file so gallery apps and MediaStore
                    // can see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
                    result = newUri;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = newUri;
                }
            }
        }
        return result;
    }

    private static String uniqueFileUri(String filePath, String filename, String extension){
        // Use the current path as the target
        File test = new File(filePath, filename  + extension);
        int attempt = 0;
        while(test.exists()) {
            attempt ++;
            test = new File(filePath, filename + attempt + extension);
        }
        // Returned with the file scheme so it parses as a file Uri
        return  "file://" + filePath + File.separator + test.getName();
    }

    /**
     * With permission already granted it sets the current page as wallpaper at once; otherwise it
     * requests the permission and the result comes back through onRequestPermissionsResult, which
     * calls setWallpaper. When the system wants a rationale a dialog comes first, and only its OK
     * button goes on to request.
     */
    private void checkStoragePermissionAndSet(){
        permissionRequestCode = 2;

        final Activity currentActivity  = this;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                String prompt = getString(com.mivorio.dev451694.app433481.R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new  DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button is handled; Cancel, wired to the same listener,
                        // just closes the dialog.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(currentActivity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);

                                return;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(prompt).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

            }else{
                ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        }else {
            setWallpaper(pager.getCurrentItem());
        }

    }

    private void updateFragment(int currentPosition, boolean shouldShow, boolean animate){
        // Positions outside the adapter range are ignored, which matters because onPageScrolled
        // also passes position+1, past the last page.
        if(currentPosition >= 0 && currentPosition <pagerAdapter.getCount()){
            // May create the fragment through getItem if none exists at that position yet.
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager,currentPosition);
            if (fragment != null){
                fragment.setCaptionsVisible(shouldShow, animate);
            }
        }
    }

    /**
     * Copies the asset to outFile in 8 KB chunks until read returns -1, then closes both streams
     * in finally. IOExceptions are printed and rethrown, so exportPhotoToPictures sees the
     * failure.
     */
    private static void copyStream(AssetFileDescriptor assetFD, File outFile) throws IOException {
        InputStream in=null;
        OutputStream out=null;

        try {
            byte[] buf = new byte[8192];

            in=new BufferedInputStream(assetFD.createInputStream());
            out=new BufferedOutputStream(new FileOutputStream(outFile));

            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in!=null) {
                    in.close();
                }
                if (out!=null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Returns null when sharing is off or the position has no photo; otherwise an ACTION_SEND
     * chooser with an image/jpeg stream URI built from the app's file-asset provider authority
     * followed by the asset path.
     */
    private Intent createShareIntent(int position){
        if(!shareEnabled)
            return null;

        Intent result = null;

        if(shareEnabled){
            result = new Intent(Intent.ACTION_SEND);
            result.setType("image/jpeg");
            String path = getPhotoPath(position);
            // getPhotoPath returns the empty literal for positions without a photo, and then no
            // share intent is built.
            if (path != ""){
                result.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + path));
            }else{
                result = null;
            }

        }
        // Create the Intent for Sharing with the Context Menu and Options Menu
        if(result != null){
            result = Intent.createChooser(result, getString(com.mivorio.dev451694.app433481.R.string.share_using));
        }

        return result;

    }



    /**
     * Maps a page index to its asset path, e.g. an entry "a.jpg" at index 0 gives
     * "Gallery53750/gallery_433481_451694_53750/a.jpg"; a negative or out-of-range index or an
     * empty entry gives "".
     */
    private String getPhotoPath(int position){
        String[] photoFiles = getResources().getStringArray(com.mivorio.dev451694.app433481.R.array.Gallery53750_photo_files);
        String photoPath = "";
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])){
            photoPath = "Gallery53750/gallery_433481_451694_53750/" + photoFiles[position];
        }
        return photoPath;
    }

    protected String getActivityTitleForAnalytics(){
        return getString(com.mivorio.dev451694.app433481.R.string.Gallery53750_activity_title);
    }
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the two unpinned detail styles for their pinned forms and passes every other style
     * through unchanged.
     */
    protected int getDetailOverridesResId() {
        int baseResId = super.getDetailOverridesResId();
        if (baseResId == com.mivorio.dev451694.app433481.R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            return com.mivorio.dev451694.app433481.R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (baseResId == com.mivorio.dev451694.app433481.R.style.DetailOverrides_UnpinnedNoImage)
            return com.mivorio.dev451694.app433481.R.style.DetailOverrides_PinnedNoImage;
        else
            return baseResId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(com.mivorio.dev451694.app433481.R.array.activity_000_classes);
    }

    protected boolean isDetailActivity(){
            return true;
    }


    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" key.
        return themeChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }


    int selectedPosition = -1;
    /**
     * While true, onCreate opens the pager at the "index_position" extra from the launching
     * intent.
     */
    private boolean useIntentIndex = true;

    /**
     * Read once per instance when the field is initialised; it gates the wallpaper menu entries
     * and setWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * The caption state used on a fresh start; it also decides whether the options menu keeps its
     * captions item, and with false that item is removed.
     */
    private boolean captionsDefault = false;
    /**
     * Bundle key for captionsVisible in saved instance state.
     */
    private static final String captionState = "CaptionState";
    private final BroadcastReceiver wallpaperChangedReceiver;
    /**
     * True only between a direct WallpaperManager call and the wallpaper-changed broadcast, or
     * until that call fails.
     */
    private boolean wallpaperPending;
    private boolean captionsVisible = false;
    private ImageCache photoLoader;


    /**
     * photoLoader stays null until onCreate, since ImageCache.getInstance needs the activity as
     * context.
     */
    public Gallery53750_Content() {
            photoLoader = null;
            wallpaperChangedReceiver = new WallpaperChangeReceiver();
            wallpaperPending = false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(com.mivorio.dev451694.app433481.R.string.Gallery53750_activity_title);
        // A restored activity defaults to captions shown if the key is missing; a fresh one uses
        // captionsDefault.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean(captionState, true) : captionsDefault;
        photoLoader = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperChangedReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(com.mivorio.dev451694.app433481.R.id.pager);
        // The margin is 16dp, so at density 2.0 it is 32 px.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // Routes scroll and selection events to the caption refresh methods below.
        pager.setOnPageChangeListener(this);
        int index = -1;
        if(useIntentIndex){
            Bundle extras = getIntent().getExtras();
            if(extras != null)
            {
                // -1 means the extra is absent; a real index jumps straight to that page without
                // animation.
                index =  extras.getInt("index_position", -1);
            }
            if(index != -1){
                pager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }


    /**
     * Items are told apart by group id (1 wallpaper, 3 share) with item id 0, which is how
     * onContextItemSelected dispatches them.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(com.mivorio.dev451694.app433481.R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, com.mivorio.dev451694.app433481.R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, com.mivorio.dev451694.app433481.R.string.photo_context_menu_share);

    }

    /**
     * Reloads the same content ad placement into the same layout as onCreate does.
     */
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangedReceiver);
    }

    protected void onPause() {
        super.onPause();
    }


    /**
     * Sets the photo at position as wallpaper. Below Gingerbread, unless the helper prefers the
     * chooser, it streams the asset straight into WallpaperManager. Otherwise it exports the
     * photo, finds or inserts its MediaStore row and offers a "set as" chooser with that content
     * URI, falling back to the helper or the direct stream if nothing can handle the chooser.
     */
    private void setWallpaper(int position){
        if (!wallpaperEnabled)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()){
            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
                try {
                    // Set before the call so the wallpaper-changed broadcast can show the success
                    // toast; reset on failure.
                    wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(photoPath);
                    WallpaperManager.getInstance(this).setStream(stream);
                    stream.close();
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, com.mivorio.dev451694.app433481.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        if (wallpaperEnabled){
            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
                // The exported copy is named "wallpaper" with the asset's extension, as
                // wallpaperEnabled is true here.
                Uri pictureUri = exportPhotoToPictures(position, wallpaperEnabled);
                File pictureFile = new File(pictureUri.getPath());

                String filePath = pictureFile.getAbsolutePath();
                ContentResolver cr = getContentResolver();
                // Looks up an existing MediaStore row whose DATA column equals the exported file's
                // absolute path.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { filePath }, null);
                android.net.Uri uri = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    // Builds the row's content URI from its _ID, e.g. id 42 gives the external
                    // images URI ending in "/42".
                    uri = android.net.Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                } else if (pictureFile.exists()) {
                    // Adds a new row pointing at the file only when the copy exists on disk, so
                    // the chooser gets a content URI rather than a file path.
                    ContentValues values  = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                    uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) cursor.close();
                if (uri != null){
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(uri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // Lets the app chosen in the chooser read the MediaStore image.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(wallpaperIntent, getString(com.mivorio.dev451694.app433481.R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // Nothing handles the chooser: fall back to setting the wallpaper directly
                        if (WallpaperHelper.hasFallbackHandler()) {
                            // The helper's fallback handles this case, and the direct stream below
                            // is skipped.
                            WallpaperHelper.handleFallback(this);
                            return;
                        }
                        try {
                            if (photoPath != "") {
                                try {
                                    // Same direct WallpaperManager path as the pre-Gingerbread
                                    // branch, including the pending flag for the toast.
                                    wallpaperPending = true;
                                    InputStream stream = getResources().getAssets().open(photoPath);
                                    WallpaperManager.getInstance(this).setStream(stream);
                                    stream.close();
                                    getActivityTitleForAnalytics();
                                } catch (IOException ioException) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, com.mivorio.dev451694.app433481.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException nullPointerException) {
                            return;
                        }
                    }

                }

            }
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onRestoreInstanceState(Bundle state){
        if(state != null){
            // The caption flag is restored before super, so fragments rebuilt during restoration
            // read the saved value.
            captionsVisible = state.getBoolean(captionState, true);
        }
        super.onRestoreInstanceState(state);
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if(bundle != null){
            // Saved under captionState so onCreate and onRestoreInstanceState can read it back.
            bundle.putBoolean(captionState, captionsVisible);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, the page at position and the one to its right are both on screen, e.g.
        // swiping from 3 to 4 updates pages 3 and 4, without animation.
        updateFragment(position, captionsVisible, false);
        updateFragment(position+1, captionsVisible, false);

    }

    @Override
    public final void onPageSelected(int position) {
        pager.currentView = null;
        // The newly selected page gets the current caption state without animation.
        updateFragment(position, captionsVisible, false);
    }

    public boolean onContextItemSelected(MenuItem item) {

        // -1 means no page is selected, and the base class handles the item.
        int position = pager.getCurrentItem();
        if(position == -1)
            return super.onContextItemSelected(item);
        switch (item.getGroupId())
        {
            default:
                return super.onContextItemSelected(item);
            case 1:
                if(wallpaperEnabled)
                    checkStoragePermissionAndSet();
                break;
            // Group 2 has no action here but is still reported as handled.
            case 2:
                break;
            case 3:
                if(shareEnabled){
                    Intent shareIntent = createShareIntent(position);
                    if (shareIntent  != null){
                        startActivity(shareIntent);
                    }
                }
                break;

        }

        return true;
    }

    /**
     * Inflates the menu, removes the captions and wallpaper items when their flags are off, and
     * adds a share item that always shows in the action bar with the share icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.mivorio.dev451694.app433481.R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(com.mivorio.dev451694.app433481.R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(com.mivorio.dev451694.app433481.R.id.set_as_wallpaper);
            }
        }
        if(shareEnabled){
            MenuItem shareItem = menu.add(Menu.NONE, com.mivorio.dev451694.app433481.R.id.share, Menu.NONE, com.mivorio.dev451694.app433481.R.string.options_menu_share);
            if(shareItem != null){
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(com.mivorio.dev451694.app433481.R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Share and wallpaper return at once; the captions item breaks out of the switch into the
     * toggle code below. The toggle flips captionsVisible, animates the change on the current page
     * and applies it without animation to every other fragment still live in the weak-reference
     * map.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case com.mivorio.dev451694.app433481.R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) startActivity(shareIntent);
                return true;
            case com.mivorio.dev451694.app433481.R.id.set_as_wallpaper:
                checkStoragePermissionAndSet();
                return true;
            case com.mivorio.dev451694.app433481.R.id.captions:
                break;
        }
        captionsVisible = !captionsVisible;
        int currentPosition = pager.getCurrentItem();
        updateFragment(currentPosition, captionsVisible, true);
        // Pages never created or already collected have no live reference and are skipped; they
        // read captionsVisible when getItem builds them.
        for(int i=0; i<pagerAdapter.getCount(); i++){
            Fragment cachedFragment = null;
            WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
            if (reference != null){
                cachedFragment = reference.get();
            }
            PhotoViewerFragment fragment = (PhotoViewerFragment)cachedFragment;
            if (i != currentPosition && fragment != null){
                fragment.setCaptionsVisible(captionsVisible, false);
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 2, the storage request made by checkStoragePermissionAndSet, is
        // handled here.
        if(requestCode != 2)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // A denial or an empty result array, e.g. an interrupted request, does nothing.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            setWallpaper(pager.getCurrentItem());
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
        // onCreate casts R.id.pager to PhotoViewPager and R.id.contentAdLayout to LinearLayout, so
        // this layout must provide views of those types.
        setContentView(com.mivorio.dev451694.app433481.R.layout.photo_main);
    }

}
