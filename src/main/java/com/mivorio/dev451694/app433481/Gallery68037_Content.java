/*
 * Shows a fixed set of bundled asset photos in a swipeable pager and lets the user share the
 * current photo or set it as wallpaper. The photo list comes from parallel string-array resources:
 * the adapter builds one viewer fragment per file entry and keeps weak references to them, so
 * caption visibility can be pushed to pages that already exist. Sharing hands a content URI for
 * the asset to a chooser. Setting a wallpaper first checks storage-write permission, then copies
 * the asset into a public Pictures folder, registers it with MediaStore and offers an attach-data
 * chooser, and in some cases writes the wallpaper stream directly instead. A broadcast receiver
 * registered in onCreate and removed in onDestroy turns a pending wallpaper request into a success
 * message, and caption visibility is carried across recreation in the saved instance state.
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
 * Photo gallery viewer activity. Handles the menu options and the 'set_as' and 'share' functionality
 */

public class Gallery68037_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Custom pager found in onCreate under R.id.pager; its current item is the photo that every
     * menu action works on.
     */
    PhotoViewPager pager;
    /**
     * Supplies and tracks the viewer fragments; created in onCreate before the pager is given it.
     */
    PhotoPagerAdapter pagerAdapter;
    /**
     * Static, so one helper is shared by every instance of this activity; only isParentReachable
     * uses it.
     */
    private static ActivityHelper parentHelper = new ActivityHelper();
    /**
     * Request code passed to the permission request made from the rationale dialog; it is set to 2
     * so that onRequestPermissionsResult recognises the answer.
     */
    private int permissionRequestCode;
    int selectedIndex = -1;
    private boolean useIndexExtra = true;

    /**
     * Read once when the activity object is built; when false, the wallpaper option is removed
     * from both the options and context menus.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;


    /**
     * Caption visibility used on a fresh start; while it is false, onCreateOptionsMenu also
     * removes the captions toggle.
     */
    private boolean captionsDefault = false;

    /**
     * Kept as a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before this activity writes a wallpaper stream; the receiver only shows its success
     * message while this is true, so changes made elsewhere stay silent.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption visibility; it is applied to every page and also passed to new fragments
     * when getItem builds them.
     */
    private boolean captionsShown = captionsDefault;
    /**
     * Shared image loader obtained in onCreate and handed to each PhotoViewerFragment the adapter
     * creates.
     */
    private ImageCache mediaLoader = null;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery68037_activity_title);

        // With saved state, the stored flag wins, and a missing key counts as shown; on a first
        // launch captionsDefault is used.
        captionsShown = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault);

        // Must be set before the adapter builds any page, because getItem passes it into every
        // fragment.
        mediaLoader = ImageCache.getInstance(this);

        // If the user changes the wallpaper (either via us or manually) we need to know about it
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks.
        registerReceiver(wallpaperReceiver, filter);

        // Create an adapter that supplies a PhotoViewerFragment for each photo
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Relies on the layout from setContentView containing a PhotoViewPager with this id.
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; for example, at a display density of
        // 2.0 this is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        // Set the adapter that will create the individual pages
        pager.setAdapter(pagerAdapter);
        // Routes scroll and selection events to this activity so captions can be applied as pages
        // move into view.
        pager.setOnPageChangeListener(this);

        // Opens on the photo chosen by the caller: the "index_position" extra is read, -1 means
        // absent and leaves the pager on page 0, and the jump is not animated.
        if(useIndexExtra)
        {
            Bundle extras = getIntent().getExtras();

            int initialPosition = -1;

            if(extras != null) initialPosition = extras.getInt("index_position", -1);

            if(initialPosition != -1) pager.setCurrentItem(initialPosition, false);
        }

        // Fills the contentAdLayout container with the ad for the CONTENT placement.
        AdLoader.loadAd(this,(LinearLayout) this.findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
        
	}

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Repeats the ad load when the base class reports a delayed load, using the same container
        // and placement.
        AdLoader.loadAd(this,(LinearLayout) this.findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                // Shares the photo on the visible page; createShareIntent returns null when
                // sharing is off or the position has no file, and in that case nothing starts.
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) startActivity(shareIntent);
                return true;
            case R.id.set_as_wallpaper:
                // Goes through the permission check because the wallpaper flow writes a copy of
                // the image to external storage.
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.captions:
                captionsShown = !captionsShown;

                // Now update the other pagers
                int currentPage = pager.getCurrentItem();
                // The visible page is switched with animation first; other pages that still exist
                // are updated without animation in the loop below.
                applyCaptionState(currentPage, captionsShown, true);
                for(int i = 0; i < pagerAdapter.getCount(); ++i)
                {
                    // Returns null for pages never created or already released, and those are
                    // skipped; they pick up captionsShown when getItem builds them again.
                    PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.getRegisteredFragment(i);
                    if(i != currentPage && fragment != null) fragment.setCaptionsVisible(captionsShown, false);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 2, the wallpaper storage request, is handled here; any other code goes
        // to the superclass.
        switch (requestCode) {
            // Write permission requested for setting the wallpaper
            case 2:
                // An empty results array means the request was interrupted. A denial does nothing,
                // and a grant continues with the page now on screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Copies the photo asset at the given position into the public "Watercolor Wallpapers"
     * Pictures folder and returns the file URI of the copy. If there is no asset path, the
     * returned URI is null. If the copy throws IOException, the trace is printed and the file URI
     * is still returned.
     */
    private Uri exportImage(int position, boolean renameForWallpaper)
    {
        String assetPath = getPhotoPath(position);

        Uri uri = null;
        File file = null;

        if (assetPath != ""){
            uri = Uri.parse(assetPath);

            if (uri != null){
                // The last path segment is the asset file name, for example "sunset.png" from
                // ".../gallery_433481_451694_68037/sunset.png", which gives the extension ".png".
                String fileName = uri.getLastPathSegment();
                String fileExt  = fileName.substring(fileName.lastIndexOf("."));

                // For a wallpaper the base name becomes "wallpaper" and the extension is kept, so
                // "sunset.png" is written as "wallpaper.png", or as a numbered variant when that
                // file exists.
                if(renameForWallpaper)
                {
                    if((fileName == null) || ("".equals(fileName))) {
                        fileName = "wallpaper";
                        fileExt  = ".jpg";
                    } else {
                        fileExt  = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if((fileName == null) || ("".equals(fileName))) {
                        fileName = "image";
                        fileExt  = ".jpg";
                    }
                }

                File dirPath = null;
                // getExternalStoragePublicDirectory exists only from API level 8, so older builds
                // put together the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dirPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
                }
                else {
                    dirPath = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Watercolor Wallpapers");
                }

                // Create the dir, if one does not already exist
                if (!dirPath.exists()) {
                    dirPath.mkdirs();
                }


                String exportedFilePath = dirPath.getAbsolutePath();


                if(exportedFilePath != null) exportedFilePath = uniqueFileUri(exportedFilePath, fileName, fileExt);

                if(exportedFilePath != null){
                    uri = Uri.parse(exportedFilePath);

                    if(uri != null) {
                        file = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if(file != null){
                    try {
                        // Export the image from the asset path to the file path
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);

                        // Asks the media scanner to index the new file so gallery and wallpaper
                        // apps can see it.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(uri);
                        this.sendBroadcast(mediaScanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Generates a unique file:// format uri using java.io.File
     */
    private static String uniqueFileUri(String parentPath, String fileName, String fileExt){

        String exportedFileName = fileName + fileExt;

        File exportedFile = new File(parentPath,exportedFileName);
        int attempt = 0;

        // If needed, generate a unique file name so that an existing file won't be overwritten
        // Try exportedpic.jpg, if that exists, try exportedpic1.jpg, etc, etc
        while(exportedFile.exists()){
            attempt = attempt + 1;

            exportedFileName = fileName + attempt + fileExt;

            exportedFile = new File(parentPath,exportedFileName);
        }

        return "file://" + parentPath + File.separator + exportedFileName;

    }

    /**
     * Sets the wallpaper at once when storage-write permission is already held. Otherwise it asks
     * for the permission, with an explanation dialog first if the system says one should be shown,
     * and onRequestPermissionsResult finishes the job once the permission is granted.
     */
    private void checkPermissionAndSetWallpaper()
    {
        // Must match the case handled in onRequestPermissionsResult, because the dialog listener
        // below reads this field when it makes the request.
        permissionRequestCode = 2;

        // Writing the exported image to external storage requires permission
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Show an explanation and a button to allow requesting permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String message = getString(R.string.file_save_permission_request);

                // One listener serves both dialog buttons: only OK makes the permission request,
                // and Cancel simply closes the dialog.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery68037_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };

                // Ask the user
                AlertDialog confirmDialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create();
                confirmDialog.show();

            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else { // Permission has already been granted

            // Uses the pager's current item, so the photo on screen is the one applied.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(outState != null) {
            // Saved under the same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the flag again here; missing data counts as shown, the same default onCreate
        // uses.
        if(savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }



    /**
     * Called for the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);


        // Items are removed after inflation, so the menu resource may declare every option while
        // the flags decide which ones stay.
        if(menu != null)
        {
            // Remove options that may not be in use
            if(!captionsDefault)
            {
                menu.removeItem(R.id.captions);
            }

            if(!wallpaperEnabled){
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add extra options that may have not been part of the resource
        if(shareEnabled)
        {
            // The share item is added in code rather than from the resource, always shown as an
            // action with a share icon, and handled by the R.id.share case in
            // onOptionsItemSelected.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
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
     * Called for the long press context menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Group 1 is the wallpaper option, group 3 the share option
        if(wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentPage = pager.getCurrentItem();

        // Group ids follow onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
        // without any action, and any other group goes to the superclass.
        if(currentPage != -1)
        {
            switch (item.getGroupId()) {
                case 1:
                    // The enable flags are checked again here as well, so a disabled action does
                    // nothing even if its group id arrives.
                    if(wallpaperEnabled) {
                        checkPermissionAndSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(shareEnabled) {
                        Intent shareIntent = createShareIntent(currentPage);
                        if(shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * These lifecycle overrides only pass the call on to the superclass.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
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




    /**
     * Out-of-range indexes are ignored, which keeps position+1 on the last page harmless.
     * instantiateItem returns the existing fragment, or creates one, so the caption state can be
     * applied.
     */
    private void applyCaptionState(int index, boolean captionShown, boolean animateTransition)    {
        if(index >= 0 && index < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if(fragment != null)
            {
                fragment.setCaptionsVisible(captionShown, animateTransition);
            }
        }
    }






    /**
     * During a swipe, both the current page and the next one can be on screen, so both get the
     * current caption state without animation.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        applyCaptionState(position, captionsShown, false);
        applyCaptionState(position+1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's stored view before the newly selected page gets its caption state.
        pager.currentView = null;

        applyCaptionState(position, captionsShown, false);



    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private String getPhotoPath(int position)
    {
        Resources res = getResources();
        String rootDir = "Gallery68037";

        String fullPath = "";

        String[] files = res.getStringArray(R.array.Gallery68037_photo_files);
        if(position >= 0 && position < files.length && !"".equals(files[position]))
        {
            fullPath = rootDir + "/" + "gallery_433481_451694_68037" + "/" + files[position];
        }

        return fullPath;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1, and writes only the count read each
     * time. Errors are printed and rethrown to the caller, and the streams are closed in the
     * finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            int count = 0;
            while((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        catch(IOException ioEx) {
            ioEx.printStackTrace();
            throw ioEx;
        }
        finally {
            try {
                if(in != null) in.close();
                if(out != null) out.close();
            }
            catch(IOException ioEx) {
                ioEx.printStackTrace();
                throw ioEx;
            }
        }
    }

    /**
     * Builds a send intent of type image/jpeg. Its stream extra is a content URI formed from the
     * asset provider authority followed by the asset path, and the intent is wrapped in a chooser.
     * The result is null when sharing is disabled or the position has no file, so callers must
     * check for null.
     */
    private Intent createShareIntent(int position)
    {
        Intent intent = null;

        if(shareEnabled)
        {
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            // Share the image through the app's asset content provider
            String photoPath = getPhotoPath(position);
            if (photoPath != ""){
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + photoPath));
            } else {
                intent = null;
            }

        }


        // Wrap it in a chooser so the user gets a choice of apps to share using a choose an image
        if(intent != null) intent = Intent.createChooser(intent, getString(R.string.share_using));

        return intent;
    }

    /**
     * Writes the asset directly with WallpaperManager, without showing a chooser.
     */
    private void setBackgroundImage(int position)
    {
        // Try to set as wallpaper directly
        String fullPath = getPhotoPath(position);

        if(fullPath != "") {
            AssetManager assetManager = getResources().getAssets();
            try {

                // Set before the stream is written so the receiver, once the wallpaper changes,
                // knows the change came from here. An IOException clears the flag and shows a
                // failure toast.
                wallpaperPending = true;
                InputStream ims = assetManager.open(""+fullPath);
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
                myWallpaperManager.setStream(ims);
                ims.close();
                getActivityTitleForAnalytics();

            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Sets the photo at the given position as wallpaper. Before Gingerbread, unless
     * WallpaperHelper prefers the chooser, the asset is written directly. Otherwise the exported
     * copy goes to a "set as" chooser, with WallpaperHelper's fallback or the direct write used
     * when no activity can handle it.
     */
    private void setAsWallpaper(int position)
    {

        if(wallpaperEnabled){
            // Without the "set as" chooser on older devices, set the wallpaper directly
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                setBackgroundImage(position);
                return;
            }

            String fullPath = getPhotoPath(position);

            File file = null;

            if(fullPath != ""){

                // Export the image to external storage
                Uri uri = exportImage(position, wallpaperEnabled);

                Intent setAsIntent = null;

                file = new File(uri.getPath());

                String absPath = file.getAbsolutePath();

                //Is the media is already in the MediaStore?
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.ImageColumns._ID},
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[] {absPath},
                        null);

                Uri mediaURI = null;

                //if it's already in MediaStore, use it.
                if (cursor != null && cursor.moveToFirst()) {
                    int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    mediaURI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
                }
                //If the media file exists, add it to the MediaStore & use it.
                else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, absPath);

                    mediaURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) cursor.close();

                if(mediaURI != null) {

                    String mimetype = "image/*";

                    // ACTION_ATTACH_DATA with an image type lists the apps that can use the image,
                    // for example as a wallpaper or a contact photo. The URI permission flags let
                    // the chosen app open the MediaStore entry.
                    setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(mediaURI, mimetype);
                    setAsIntent.putExtra("mimeType", mimetype);
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Show the set as applicable apps
                    Intent applicableAppChooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    applicableAppChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        // The chooser is started with FLAG_ACTIVITY_NEW_TASK.
                        // ActivityNotFoundException moves on to WallpaperHelper's fallback if it
                        // has one, and otherwise to the direct write.
                        startActivity(applicableAppChooserIntent);
                    } catch (ActivityNotFoundException activityEx) { // Attempt to set the image as background through an internal intent if possible
                        // Try the internal picker first
                        if (WallpaperHelper.hasFallbackHandler()) {
                            WallpaperHelper.handleFallback(this);
                        } else {
                            try {
                                setBackgroundImage(position);
                            } catch (NullPointerException npe) {
                                // Nothing more to try
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    protected void setContentView() {
        // Supplies the layout, which must contain the pager and contentAdLayout views that
        // onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    /**
     * Inner, non-static class, so it reads and clears the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // If the change in wallpaper was from us. Then yay!
            if(wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }

    /**
     * Creates one viewer fragment per entry in the photo file array. It also keeps a
     * position-to-fragment map of weak references, so the activity can reach pages that exist
     * without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {


        // Map to keep track of registered fragments in memory
        Map<Integer, WeakReference<Fragment>> pageRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Register the fragment when the item is instantiated
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either reuses a restored fragment or calls getItem. In both cases the
            // result replaces any earlier reference kept for that position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            if(fragment != null)
            {
                // Clear the previous fragment reference before storing the new one
                WeakReference<Fragment> previousFragment = pageRefs.get(position);
                if(previousFragment != null) previousFragment.clear();

                pageRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return fragment;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The fragment is handed to the superclass to remove. The stored reference is then
            // cleared, so getRegisteredFragment returns null for that position until the page is
            // built again.
            super.destroyItem(container, position, object);

            // Remove references to old fragments
            WeakReference<Fragment> reference = pageRefs.get(position);
            if(reference != null) reference.clear();
        }

        @Override
        public Fragment getItem(int position) {
            // Reads the file, title and caption arrays in parallel by position. The title and
            // caption arrays must have at least as many entries as the file array, or indexing
            // fails.
            Fragment fragment = null;

            Resources res = getResources();
            if(res != null)
            {
                String rootDir = "Gallery68037";

                String[] files = res.getStringArray(R.array.Gallery68037_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery68037_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery68037_photo_captions);

                if(files != null && titles != null && captions != null)
                    fragment = PhotoViewerFragment.newInstance(rootDir + "/" + "gallery_433481_451694_68037" + "/" + files[position], titles[position], captions[position], captionsShown, mediaLoader);
            }

            return fragment;
        }


        // Returns the fragment for the position (if instantiated)
        public Fragment getRegisteredFragment(int position) {
            // Null when the position was never created, has been destroyed, or its fragment has
            // been collected.
            WeakReference<Fragment> fragmentRef = pageRefs.get(position);
            return (fragmentRef != null ? fragmentRef.get() : null);
        }


        @Override
        public int getCount()
        {
            // The page count is the length of the file array, and that same array also drives
            // getPhotoPath.
            return getResources().getStringArray(R.array.Gallery68037_photo_files).length;
        }
    }



    @Override
    protected int getDetailOverridesResId()
    {
        // Swaps each unpinned detail style for its pinned counterpart, with or without a
        // background image. Any other style id is returned unchanged.
        int resId = super.getDetailOverridesResId();
        switch(resId)
        {
        case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
            break;
        case R.style.DetailOverrides_UnpinnedNoImage:
            resId = R.style.DetailOverrides_PinnedNoImage;
            break;
        }

        return resId;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

	@Override
	protected String getActivityTypeForAnalytics()
	{
		// Fixed type label reported for analytics.
		return "Photo";
	}

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery68037_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // Disabled. We should use theme background color.
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is decided by the shared static helper.
        return parentHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent class names come from a string-array resource.
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

}
