/*
 * Shows one gallery's photos in a swipeable full-screen pager, with a caption toggle, sharing and
 * setting a photo as wallpaper. onCreate builds a PhotoPagerAdapter that makes one
 * PhotoViewerFragment per entry of three parallel string-array resources. It pushes the shared
 * captionState flag into the fragments through updateFragmentCaptions whenever pages scroll, are
 * selected or the menu toggles captions. Wallpaper requests go through ensureStoragePermission and
 * then applyWallpaper. applyWallpaper either streams the asset straight to WallpaperManager or
 * saves a copy under Pictures and hands a MediaStore Uri to an ATTACH_DATA chooser.
 * wallpaperPending links applyWallpaper to the broadcast receiver that shows the success toast.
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
 * Detail-style activity. It opts into the toolbar and pins the toolbar in the detail theme chosen
 * by getDetailOverridesResId.
 */
public class Gallery53747_Content
extends MivorioActivity
implements ViewPager.OnPageChangeListener {

 /**
  * Created in onCreate before the pager is wired up. The menu handlers and updateFragmentCaptions
  * read it, so they rely on onCreate having run first.
  */
 PhotoPagerAdapter adapter;

 @Override
 protected void setContentView() {
  setContentView(R.layout.photo_main);
 }

 PhotoViewPager pager;

 /**
  * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, because
  * unregistering a receiver that was never registered throws IllegalArgumentException.
  */
 private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
 /**
  * Set to true just before a wallpaper is streamed and back to false on failure. The next
  * wallpaper-changed broadcast that arrives while it is true shows the success toast and clears
  * it.
  */
 private boolean wallpaperPending = false;

 /**
  * Set to 2 by ensureStoragePermission and passed to the dialog's requestPermissions call.
  * onRequestPermissionsResult matches the literal 2, so both values must agree.
  */
 private int permissionRequestCode;

 /**
  * When false, the captions item is removed from the options menu, so captionState can no longer
  * be toggled there.
  */
 private boolean captionsDefault = false;

 /**
  * Current caption visibility shared by every page. It is saved and restored under the key
  * "CaptionState".
  */
 private boolean captionState = captionsDefault;

 private ImageCache imageCache = null;

 @Override
 protected boolean isToolbarEnabled() {
  return true;
 }

 @Override
 protected boolean isDetailActivity() {
  return true;
 }

 @Override
 protected boolean getHandleCustomWindowColor() {
  return false;
 }

 /**
  * Static, so one helper serves every instance of this activity.
  */
 private static ActivityHelper parentChecker = new ActivityHelper();

 @Override
 protected boolean isParentReachable() {
  return parentChecker.isReachable(this, "material");
 }

 /**
  * Swaps each unpinned detail style for its pinned counterpart. Any other style id is returned
  * unchanged.
  */
 @Override
 protected int getDetailOverridesResId() {
  int result = super.getDetailOverridesResId();

  if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
   return R.style.DetailOverrides_PinnedWithBackgroundImage;
  } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
   return R.style.DetailOverrides_PinnedNoImage;
  }

  return result;
 }

 @Override
 public String[] getParentClassNamesArray() {
  return getResources().getStringArray(R.array.activity_000_classes);
 }

 @Override
 protected String getActivityTypeForAnalytics() {
  return "Photo";
 }

 @Override
 protected String getActivityTitleForAnalytics() {
  return getString(R.string.Gallery53747_activity_title);
 }

 /**
  * Order matters here: captionState is restored before the adapter is built, so fragments created
  * by getItem start with the restored visibility. After a restore a missing key defaults to true;
  * a fresh start uses captionsDefault.
  */
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  setToolbarTitle(R.string.Gallery53747_activity_title);
  captionState = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

  imageCache = ImageCache.getInstance(this);

  IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
  registerReceiver(wallpaperChangedReceiver, wallpaperFilter);

  adapter = new PhotoPagerAdapter(getSupportFragmentManager());

  pager = (PhotoViewPager)findViewById(R.id.pager);
  // applyDimension converts 16dp to pixels using the display density. For example, at density 2.0
  // the margin is 32 pixels.
  pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
          16f, getResources().getDisplayMetrics()));  // Adds a 16dp gap between photos as you scroll
  pager.setAdapter(adapter);
  pager.setOnPageChangeListener(this);

  // The starting page comes from the "index_position" extra. -1 means no index was given, and the
  // pager then stays on page 0. Passing false jumps straight to the page without a scroll
  // animation.
  if (useIntentIndex) {
   int startIndex = -1;
   Bundle extras = getIntent().getExtras();
   if (extras != null) {
    startIndex = extras.getInt("index_position", startIndex);
   }

   if(startIndex !=-1) {
    pager.setCurrentItem(startIndex, false);
   }
  }

  // The ad is requested here and again in onDelayedAdLoad, into the same container.
  LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
  AdLoader.loadAd(this, adContainer, AdPlacements.CONTENT);
 }

 @Override
 public void onDelayedAdLoad() {
  super.onDelayedAdLoad();
  LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
  AdLoader.loadAd(this, adContainer, AdPlacements.CONTENT);
 }

 @Override
 public void onDestroy() {
  super.onDestroy();
  unregisterReceiver(wallpaperChangedReceiver);
 }

 int currentIndex = -1;

 @Override
 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
  super.onCreateContextMenu(menu, v, menuInfo);
  menu.setHeaderTitle(R.string.photo_context_menu_title);
  // Use group IDs to control ordering
  if (wallpaperEnabled) {
   menu.add(1, 0 ,0, R.string.photo_context_menu_wallpaper);
  }

  if (shareEnabled) {
   menu.add(3, 0 ,0, R.string.photo_context_menu_share);
  }
 }

 @Override
 public boolean onContextItemSelected(MenuItem item) {
  // The local variable shadows the field, so the action always uses the page that is on screen
  // when the item is chosen.
  int currentIndex = pager.getCurrentItem();
  if (currentIndex!=-1) {
   switch (item.getGroupId()) {
    case 1: // Set As
     if (wallpaperEnabled) {
      // Wallpaper goes through the permission check first because the chooser path writes a copy
      // of the photo to external storage.
      ensureStoragePermission();
     }
     return true;
    case 2:
     return true;
    case 3: // Share
     if (shareEnabled) {
      Intent shareIntent = createShareIntent(currentIndex);
      if (shareIntent != null) {
       startActivity(shareIntent);
      }
     }
     return true;
   }
  }
  return super.onContextItemSelected(item);
 }

 /**
  * Captions and wallpaper come from the XML menu and are removed when disabled. Share is added in
  * code with id R.id.share, which onOptionsItemSelected handles.
  */
 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
  MenuInflater inflater = getMenuInflater();
  inflater.inflate(R.menu.photo_viewer_options_menu, menu);

  if(menu!=null) {
   if (!captionsDefault) {
    menu.removeItem(R.id.captions);
   }

   if (!wallpaperEnabled) {
    menu.removeItem(R.id.set_as_wallpaper);
   }
  }

  if (shareEnabled) {
   MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
   if (shareItem != null) {
    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    if (shareItem != null) {
     shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
     shareItem.setIcon(R.drawable.ic_share_black_24dp);
    }
   }
  }
  return super.onCreateOptionsMenu(menu);
 }

 @Override
 protected void onStart() {
  super.onStart();
 }

 @Override
 protected void onRestoreInstanceState(Bundle savedInstanceState) {
  if(savedInstanceState!=null) {
   captionState = savedInstanceState.getBoolean("CaptionState", true);
  }
  super.onRestoreInstanceState(savedInstanceState);
 }

 @Override
 protected void onResume() {
  super.onResume();
 }

 // Save the current caption decision
 @Override
 public void onSaveInstanceState(Bundle savedState) {
  // The key must match the one read in onCreate and onRestoreInstanceState.
  super.onSaveInstanceState(savedState);
  if (savedState!=null) {
   savedState.putBoolean("CaptionState", captionState);
  }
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
 public void onBackPressed() {
  super.onBackPressed();
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  switch (item.getItemId()) {
   case R.id.share:
    Intent shareIntent = createShareIntent(pager.getCurrentItem());
    if (shareIntent != null) startActivity(shareIntent);
    return true;
   case R.id.captions:
    captionState = !captionState;
    int currentIndex = pager.getCurrentItem();
    // Update the current caption immediately
    updateFragmentCaptions(currentIndex, captionState, true);
    // Now update the others
    for (int i = 0; i < adapter.getCount(); i++) {
     Fragment fragment = null;
     // fragmentRefs is keyed by page position. destroyItem clears the entries of destroyed pages
     // and the collector may clear others, so a null here just skips that page.
     WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
     if (fragmentRef != null) {
      fragment = fragmentRef.get();
     }
     PhotoViewerFragment pageFragment = (PhotoViewerFragment) fragment;
     if (i != currentIndex && pageFragment!=null) {
      pageFragment.setCaptionsVisible(captionState, false);
     }
    }
    return true;
   case R.id.set_as_wallpaper:
    ensureStoragePermission();
    return true;
   default:
    return super.onOptionsItemSelected(item);
  }
 }

 @Override
 public void onPageScrollStateChanged(int state) {
 }

 /**
  * Called repeatedly while the user drags. position is the left-hand page of the two visible ones,
  * so updating position and position + 1 keeps both in step. Passing false for force lets each
  * fragment decide how to apply the change.
  */
 @Override
 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  // When we scroll between two pages, update the caption state of both
  updateFragmentCaptions(position, captionState, false);
  // On the last page position + 1 equals the page count, and updateFragmentCaptions ignores it.
  updateFragmentCaptions(position + 1, captionState, false);
 }

 @Override
 public void onPageSelected(int position) {
  // Resets the pager's currentView reference before the newly selected page is updated.
  pager.currentView = null;
  // Update the caption state of the page that we have just scrolled to
  updateFragmentCaptions(position, captionState, false);
 }

 /**
  * Request code 2 comes from ensureStoragePermission. On a grant, the wallpaper is taken from the
  * page that is current when the result arrives, not when the request was made.
  */
 @Override
 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  switch (requestCode) {
   case 2:
    // If request is cancelled, the result arrays are empty.
    if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
     applyWallpaper(pager.getCurrentItem());
    }
    break;
   default:
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
 }

 /**
  * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state.
  * fragmentRefs therefore holds weak references by position so the activity can reach whichever
  * fragments still exist.
  */
 public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

  Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

  public PhotoPagerAdapter(FragmentManager fm) {
   super(fm);
  }

  /**
   * Builds the fragment from the same index in three parallel arrays. The titles and captions
   * arrays must be at least as long as the files array, which sets getCount. For example, an entry
   * "a.jpg" becomes "Gallery53747/gallery_433481_451694_53747/a.jpg". It returns null only if the
   * resources or arrays are unavailable.
   */
  @Override
  public Fragment getItem(int position) {

   String photoFile = null;
   String photoTitle = null;
   String photoCaption = null;

   Resources res = getResources();
   if (res!=null) {
    String[] photoJpgFiles = res.getStringArray(R.array.Gallery53747_photo_files);
    String[] photoTitles = res.getStringArray(R.array.Gallery53747_photo_titles);
    String[] photoCaptions = res.getStringArray(R.array.Gallery53747_photo_captions);
    if (photoJpgFiles != null && photoTitles != null && photoCaptions != null) {
     String prefix = "Gallery53747/gallery_433481_451694_53747";
     photoFile = prefix + '/' + photoJpgFiles[position];
     photoTitle = photoTitles[position];
     photoCaption = photoCaptions[position];
     return PhotoViewerFragment.newInstance(photoFile, photoTitle, photoCaption, captionState, imageCache);
    }
   }
   return null;
  }

  /**
   * Re-reads the files array on every call. The page count is its length.
   */
  @Override
  public int getCount() {
   return getResources().getStringArray(R.array.Gallery53747_photo_files).length;
  }

  /**
   * super returns the fragment already attached at this position, or creates one through getItem.
   * The old weak reference is cleared and replaced, so the map always points at the latest
   * instance.
   */
  @Override
  public Object instantiateItem(ViewGroup container, int position) {

   Object obj = super.instantiateItem(container, position);

   if (obj != null) {
    PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
    WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);

    if(fragmentRef != null) {
     fragmentRef.clear();
    }
    fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
   }

   return obj;
  }

  /**
   * Clears the reference but keeps the map entry. instantiateItem replaces it if the page comes
   * back.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
   super.destroyItem(container, position, object);

   WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
   if(fragmentRef != null) {
    fragmentRef.clear();
   }
  }
 }

 /**
  * Shows the toast only while a set started by this activity is pending, then clears the flag, so
  * later unrelated wallpaper changes stay silent.
  */
 private final class WallpaperChangeReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
   if (wallpaperPending) {
    Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
    wallpaperPending = false;
   }
  }
 }

 /**
  * Read once, when the activity instance is created.
  */
 private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
 private boolean shareEnabled = true;

 private boolean useIntentIndex = true;

 private Uri saveImageToPictures(final int itemIndex, boolean asWallpaper) {
  Uri savedUri = null;

  String assetPath = getPhotoAssetPath(itemIndex);
  if (!assetPath.equals("")) {
   Uri assetUri = Uri.parse(assetPath);
   if (assetUri != null) {
    String fileName = assetUri.getLastPathSegment();
    // The extension includes the dot, so "a.jpg" gives ".jpg".
    String extension = fileName.substring(fileName.lastIndexOf("."));

    if (asWallpaper) {
     if ((fileName == null) || ("".equals(fileName))) {
      fileName = "wallpaper";
      extension = ".jpg";
     } else {
      extension = fileName.substring(fileName.lastIndexOf("."));
      fileName = "wallpaper";
     }
    } else {
     if ((fileName == null) || ("".equals(fileName))) {
      fileName = "image";
      extension = ".jpg";
     }
    }

    File fileDir = null;
    // From Froyo on, the directory sits in the public Pictures folder. Earlier versions build the
    // same path by hand from the storage root.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
     fileDir = new File(Environment.getExternalStoragePublicDirectory(
             Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
    } else {
     fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Watercolor Wallpapers");
    }
    if (!fileDir.exists()) {
     fileDir.mkdirs();
    }
    String fileDirUri = fileDir.getAbsolutePath();
    if (fileDirUri != null) {
     fileDirUri = uniqueFileUri(fileDirUri, fileName, extension);
    }

    File savedFile = null;
    if (fileDirUri != null) {
     savedUri = Uri.parse(fileDirUri);
     if (savedUri != null) {
      savedFile = new File(savedUri.getPath());
     }
    }
    if (savedFile != null) {
     try {
      // An IOException while copying is only logged. The method still returns the Uri computed
      // above.
      AssetFileDescriptor assetFD = getResources().getAssets().openFd(assetPath);
      copyStream(assetFD, savedFile);
      // The scan lets MediaStore index the new file. applyWallpaper then looks the file up there
      // by path.
      Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      sendBroadcast(mediaScanIntent.setData(savedUri));
     } catch (IOException e) {
      e.printStackTrace();
     }
    }
   }
  }
  return savedUri;
 }

 private final static String uniqueFileUri(String path, String baseName, String extension) {
  String separator = File.separator;
  String fileNameWithoutExtension = baseName;
  String fileNameWithExtension = fileNameWithoutExtension + extension;
  File file = new File(path, fileNameWithExtension);
  int count = 0;
  while (file.exists()) {
   count++;
   fileNameWithoutExtension = baseName + count;
   fileNameWithExtension = fileNameWithoutExtension + extension;
   file = new File(path, fileNameWithExtension);
  }
  return "file://" + path + separator + fileNameWithExtension;
 }

 /**
  * If the permission is already granted, it applies the wallpaper at once. If a rationale is due,
  * a dialog is shown and only its OK button requests the permission; Cancel does nothing.
  * Otherwise it requests directly. In both request cases the answer arrives in
  * onRequestPermissionsResult with code 2.
  */
 private void ensureStoragePermission() {
  permissionRequestCode = 2;
  if (ContextCompat.checkSelfPermission(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
   // Should we show an explanation?
   if (ActivityCompat.shouldShowRequestPermissionRationale(this,
           Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    // Show an explanation to the user *asynchronously* -- don't block
    // this thread waiting for the user's response! After the user
    // sees the explanation, try again to request the permission.
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

     @Override
     public void onClick(DialogInterface dialog, int which) {
      switch (which) {
       case DialogInterface.BUTTON_POSITIVE:
        ActivityCompat.requestPermissions(Gallery53747_Content.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                permissionRequestCode);
        break;
      }
     }
    };
    AlertDialog.Builder builder = new AlertDialog.Builder(this).
            setMessage(getString(R.string.file_save_permission_request)).
            setPositiveButton(android.R.string.ok, listener).
            setNegativeButton(android.R.string.cancel, listener);
    AlertDialog dialog = builder.create();
    dialog.show();
   } else {
    ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            2);
    // No explanation needed, we can request the permission.
   }
  } else {
   applyWallpaper(pager.getCurrentItem());
  }
 }

 /**
  * Out-of-range indexes are ignored. For example, with 5 pages, index 5 returns at once.
  * instantiateItem returns the existing fragment for the index, or creates one, so a page that is
  * not yet attached still gets the state.
  */
 private void updateFragmentCaptions(int index, boolean state, boolean force) {
  int pages = adapter.getCount();
  // Do nothing if the page index is out of range
  if ((index<0) || (index>=pages)) {
   return;
  }

  if (index >= 0) {
   PhotoViewerFragment pageFragment = (PhotoViewerFragment) adapter.instantiateItem(pager, index);
   if (pageFragment != null) {
    // Ask the fragment to make its required changes
    pageFragment.setCaptionsVisible(state, force);
   }
  }
 }

 /**
  * Must stay equal to the prefix in PhotoPagerAdapter.getItem, so paged, shared and saved photos
  * all resolve to the same asset.
  */
 private final static String assetFolder = "Gallery53747/gallery_433481_451694_53747";

 /**
  * Returns "" for an index outside the array or an empty entry. Every caller treats "" as "no
  * photo" and does nothing.
  */
 private String getPhotoAssetPath(int itemIndex) {
  String assetPathName = "";
  String[] imageAssetNames = getResources().getStringArray(R.array.Gallery53747_photo_files);
  if ( (itemIndex >= 0) && (itemIndex < imageAssetNames.length) ) {
   if (!"".equals(imageAssetNames[itemIndex])) {
    assetPathName = assetFolder + '/' + imageAssetNames[itemIndex];
   }
  }
  return assetPathName;
 }

 /**
  * Uses one of two strategies. Before Gingerbread, unless the chooser is preferred, the asset is
  * streamed straight into WallpaperManager. Otherwise a copy is saved under Pictures, mapped to a
  * MediaStore content Uri and offered to an ATTACH_DATA chooser. If no activity can handle it, the
  * fallback handler or the direct stream is used instead.
  */
 private void applyWallpaper(int itemIndex) {
  if (wallpaperEnabled) {
   if  (  (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isChooserPreferred()  ) {
    String assetPath = getPhotoAssetPath(itemIndex);
    if (!assetPath.equals("")) {
     try {
      // Set before setStream so that the wallpaper-changed broadcast triggered by this set finds
      // the flag on and shows the toast.
      wallpaperPending = true;
      InputStream ims = getResources().getAssets().open(assetPath);
      WallpaperManager.getInstance(this).setStream(ims);
      ims.close();
      getActivityTitleForAnalytics();
     } catch (IOException e) {
      wallpaperPending = false;
      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
     }
    }
   } else {
    if (wallpaperEnabled) {
     String assetPath = getPhotoAssetPath(itemIndex);
     if (!assetPath.equals("")) {
      Uri pictureUri = saveImageToPictures(itemIndex, true);

      //Find the entry for the saved file
      File pictureFile = new File(pictureUri.getPath());
      String pictureFilePath = pictureFile.getAbsolutePath();

      // Looks up an existing MediaStore row by its DATA path. When one is found, its id gives a
      // content Uri. Otherwise, if the file exists, a new row is inserted for it; if not, the Uri
      // is dropped and nothing is launched.
      Cursor cursor = getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[] { MediaStore.Images.Media._ID },
              MediaStore.Images.Media.DATA + "=? ",
              new String[] { pictureFilePath }, null);
      if (cursor != null && cursor.moveToFirst()) {
       int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
       pictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      } else if (pictureFile.exists()) {
       ContentValues values = new ContentValues();
       values.put(MediaStore.Images.Media.DATA, pictureFilePath);
       pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
       pictureUri = null;
      }
      if (cursor != null) cursor.close();

      if (pictureUri != null) {
       Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
       intent.setDataAndType(pictureUri, "image/*");
       intent.putExtra("mimeType", "image/*");
       // The grant flags let the chosen app open the content Uri through this activity's
       // permissions.
       intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

       Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

       chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

       getActivityTitleForAnalytics();
       try {
        startActivity(chooserIntent);
       } catch (ActivityNotFoundException ex) {
        // Used only when no installed activity accepts ATTACH_DATA. Without a fallback handler,
        // the photo is streamed directly, as on old versions.
        if (WallpaperHelper.hasFallbackHandler()) {
         WallpaperHelper.handleFallback(this);
        } else {
         // Try again
         try {
          if (!assetPath.equals("")) {
           try {
            wallpaperPending = true;
            InputStream ims = getResources().getAssets().open(assetPath);
            WallpaperManager.getInstance(this).setStream(ims);
            ims.close();
            getActivityTitleForAnalytics();
           } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
           }
          }
         } catch (NullPointerException e) {
          // Ignored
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
  * Copies in 8192-byte chunks until read returns -1. Closing the buffered output in finally
  * flushes its last partial buffer to the file. Errors are logged and rethrown to the caller.
  */
 private static void copyStream(AssetFileDescriptor assetFD, File savedFile) throws IOException {
  final byte[] buffer = new byte[8192];
  int read;
  InputStream in = null;
  OutputStream out = null;
  try {
   in = new BufferedInputStream(assetFD.createInputStream());
   out = new BufferedOutputStream(new FileOutputStream(savedFile));
   while ((read = in.read(buffer)) != -1) {
    out.write(buffer, 0, read);
   }
  } catch (IOException e) {
   e.printStackTrace();
   throw e;
  } finally {
   try {
    if(in != null) {
     in.close();
    }
    if(out != null) {
     out.close();
    }
   } catch (IOException e) {
    e.printStackTrace();
    throw e;
   }
  }
 }

 /**
  * Wraps an image/jpeg ACTION_SEND in a chooser. Its stream is a content Uri under the
  * FileAssetProvider authority followed by the asset path, so the receiving app reads the photo
  * through that provider rather than a file copy. It returns null when sharing is off or the index
  * has no asset.
  */
 private Intent createShareIntent(int itemIndex) {
  Intent resultIntent = null;
  if (shareEnabled) {
   Intent shareIntent = null;
   if (shareEnabled) {
    shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/jpeg");
    String assetPath = getPhotoAssetPath(itemIndex);
    if (!assetPath.equals("")) {
     shareIntent.putExtra(Intent.EXTRA_STREAM,
             Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + assetPath));
    } else {
     shareIntent = null;
    }
   }
   if (shareIntent != null) {
    resultIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
   }
  }
  return resultIntent;
 }

}
