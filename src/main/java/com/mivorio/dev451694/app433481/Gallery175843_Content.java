/*
 * Shows a fixed set of bundled photos in a swipeable pager, one PhotoViewerFragment per entry in
 * the photo file, title and caption string arrays, with the files read from one asset folder.
 * PhotoPagerAdapter keeps a weak reference to each live page so the caption toggle and the
 * page-change callbacks can push captionsVisible into pages already on screen. Menus start either
 * sharing, through a content URI built from the asset path, or setting the wallpaper, which first
 * checks the storage write permission. The wallpaper path either streams the asset to
 * WallpaperManager or copies it to public Pictures, registers it in MediaStore and offers an
 * attach-data chooser. A receiver registered in onCreate and removed in onDestroy shows the
 * success toast only when this activity set wallpaperSetPending.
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

public class Gallery175843_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Read once when the activity is constructed; it gates both menus and every wallpaper path,
	 * including setAsWallpaper itself.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Because this is false, onCreateOptionsMenu always removes the captions item, and a fresh
	 * launch starts with captions hidden.
	 */
	private boolean captionsAvailable = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared by the receiver or by a failed
	 * write, so a wallpaper change made elsewhere shows no toast.
	 */
	private boolean wallpaperSetPending = false;

	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;

	int selectedPosition = -1;

    /**
     * Always 2 when used; it must match the case 2 in onRequestPermissionsResult or the granted
     * result would fall through to super.
     */
    private int permissionRequestCode;

    /**
     * Field initialisers run in order, so this copies the captionsAvailable value set above;
     * onCreate and onRestoreInstanceState overwrite it.
     */
    private boolean captionsVisible = captionsAvailable;

	/**
	 * Always true here, so onCreate always honours an index_position extra.
	 */
	private boolean restorePosition = true;

	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();

    private ImageCache imageCache = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
    }

    /**
     * An inner class so it can read and reset the activity's wallpaperSetPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, android.widget.Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery175843_activity_title);
		// A saved state without the key defaults to visible captions, while a fresh launch uses
		// captionsAvailable.
		captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;

		imageCache = ImageCache.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the receiver stays active for the whole
		// life of the activity, including while it is stopped.
		registerReceiver(wallpaperReceiver, filter);

		// The adapter must exist before setAdapter below and before any page callback calls
		// refreshFragment.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);
        // 16 dp converted to pixels for the gap between pages, e.g. 32 pixels on a screen with
        // density 2.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (restorePosition) {
			Bundle extras = getIntent().getExtras();
			// -1 means the extra is absent, and the pager then stays on page 0; the jump uses no
			// animation.
			int index = (extras != null) ? extras.getInt("index_position", -1) : -1;
			if (index != -1) {
		    	pager.setCurrentItem(index, false);
		    }
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// The same placement is loaded again in onDelayedAdLoad.
		AdLoader.loadAd(this, adLayout, AdPlacements.CONTENT);
    }

    @Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
    protected int getDetailOverridesResId() {
    	// Only the two unpinned styles are swapped for their pinned forms; any other style ID is
    	// returned unchanged.
    	int resId = super.getDetailOverridesResId();
    	if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    	else if (resId == R.style.DetailOverrides_UnpinnedNoImage) resId = R.style.DetailOverrides_PinnedNoImage;
    	return resId;
    }

	@Override
	protected boolean isParentReachable() {
		return themeHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
    }

	@Override
	protected boolean isToolbarEnabled() { return true; }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery175843_activity_title);
	}

	@Override
    public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// The "CaptionState" key must match the one read in onCreate and
			// onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restored before super so the value is in place before the base class restores the
			// view state.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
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
		// Must pair with the registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(wallpaperReceiver);
  	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
    	// Each item gets ID 0, so onContextItemSelected tells them apart only by group: 1 for
    	// wallpaper and 3 for share.
    	if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    	if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group 2 is consumed without action, and any other group falls through to super.
		int index = pager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
		    case 1:
        		if (wallpaperEnabled) checkPermissionAndSetWallpaper();
		    	return true;
		    case 2:
		    	return true;
		    case 3:
		    	if (shareEnabled) {
		    		Intent shareIntent = createShareIntent(index);
		    		if (shareIntent != null) startActivity(shareIntent);
	            }
		    	return true;
    		}
	    }
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// Items are inflated first and then removed when their feature is off; with
			// captionsAvailable false the captions item never shows.
			if (!captionsAvailable) menu.removeItem(R.id.captions);
			if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
		}
		if (shareEnabled) {
			// Added in code with the R.id.share ID, so onOptionsItemSelected handles it the same
			// way as an inflated item.
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
			    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			    if (item != null) {
			    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			    	item.setIcon(R.drawable.ic_share_black_24dp);
			    }
            }
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:
			// The visible page is refreshed with animation, then every other live page is updated
			// without animation so swiping shows the new state at once.
			captionsVisible = !captionsVisible;
			int current = pager.getCurrentItem();
			refreshFragment(current, captionsVisible, true);
			for (int index = 0; index < pagerAdapter.getCount(); index++) {
				Fragment fragment = null;
				// Only pages instantiated so far have entries, and a cleared or collected
				// reference yields null, which the loop skips.
				WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(index);
				if (fragmentRef != null) fragment = fragmentRef.get();
				PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
				if ((index != current) && (photoFragment != null)) photoFragment.setCaptionsVisible(captionsVisible, false);
			}
            return true;
        case R.id.set_as_wallpaper:
			checkPermissionAndSetWallpaper();
            return true;
        case R.id.share:
			Intent shareIntent = createShareIntent(pager.getCurrentItem());
			if (shareIntent != null) startActivity(shareIntent);
            return true;
		}
        return super.onOptionsItemSelected(item);
	}

	private void checkPermissionAndSetWallpaper() {
        permissionRequestCode = 2;
        // Three outcomes: already granted sets the wallpaper at once; previously denied shows a
        // rationale dialog whose OK requests the permission; otherwise the permission is requested
        // directly. A request's answer arrives in onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery175843_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                // Both buttons share one listener, but only BUTTON_POSITIVE acts; cancel just
                // dismisses the dialog.
                android.support.v7.app.AlertDialog dialog = builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create();
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied; the page used is the one current when the result arrives.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keyed by page index; entries are cleared in destroyItem but never removed.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
	    	super(fragmentManager);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int index) {
			// The base class returns the fragment already attached for this index or else calls
			// getItem, so refreshFragment can call this again and again for the same page.
			Object instance = super.instantiateItem(container, index);
			if (instance != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) instance;
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(index);
				// The old reference for this index is cleared before it is replaced, so the map
				// holds one live reference per page.
				if (fragmentRef != null) fragmentRef.clear();
				fragmentRefs.put(index, new WeakReference<Fragment>(fragment));
			}
			return instance;
		}

		@Override
		public void destroyItem(ViewGroup container, int index, Object object) {
			super.destroyItem(container, index, object);
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(index);
			if (fragmentRef != null) fragmentRef.clear();
		}

		@Override
		public int getCount() {
    		// The page count is the length of the file array alone, so getItem needs the title and
    		// caption arrays to be at least as long.
    		return getResources().getStringArray(R.array.Gallery175843_photo_files).length;
		}

		@Override
		public Fragment getItem(int index) {
			Resources resources = getResources();
			if (resources != null) {
	    		String[] photoFiles = resources.getStringArray(R.array.Gallery175843_photo_files);
	    		String[] photoTitles = resources.getStringArray(R.array.Gallery175843_photo_titles);
	    		String[] photoCaptions = resources.getStringArray(R.array.Gallery175843_photo_captions);
	    		if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
	    			// This folder prefix is the same one built in getPhotoPath, and the two must
	    			// stay in step.
	    			String photoFilename = "Gallery175843/gallery_433481_451694_175843/" + photoFiles[index];
	    			String photoTitle = photoTitles[index];
	    			String photoCaption = photoCaptions[index];
	    			// A new page takes the current captionsVisible, so pages created after a
	    			// toggle match the pages already on screen.
	    			return PhotoViewerFragment.newInstance(photoFilename, photoTitle, photoCaption, captionsVisible, imageCache);
	    		}
			}
			return null;
		}
    }

	private void setAsWallpaper(int index) {
		if (!wallpaperEnabled) return;
		// Before Gingerbread, unless WallpaperHelper prefers the chooser, the asset is streamed
		// straight to WallpaperManager; otherwise the copy-and-chooser path below runs.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isChooserPreferred()) {
			String photoFile = getPhotoPath(index);
			if (photoFile != "") {
		    	try {
		    		// Set before setStream, because the wallpaper-changed broadcast that the write
		    		// triggers is what shows the success toast.
		    		wallpaperSetPending = true;
	    			InputStream stream = getResources().getAssets().open(photoFile);
	    			WallpaperManager.getInstance(this).setStream(stream);
	    			stream.close();
	    			getActivityTitleForAnalytics();
	    		} catch (IOException ex) {
	    			wallpaperSetPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, android.widget.Toast.LENGTH_LONG).show();
	    		}
			}
		} else if (wallpaperEnabled) {
			String photoFile = getPhotoPath(index);
			if (photoFile != "") {
			    // The asset is copied to shared storage so MediaStore and the app chosen later can
			    // reach it through a real file.
			    Uri uri = copyImageToPictures(index, wallpaperEnabled);
                File file = new File(uri.getPath());
                String filename = file.getAbsolutePath();
				Uri imageUri = null;
                // Looks up an existing MediaStore row by file path; a match becomes a content URI
                // from its _ID, e.g. ID 42 gives the images URI ending in /42, and a file with no
                // row is inserted as a new row.
                Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[]{ filename }, null);
                if ((c != null) && (c.moveToFirst())) {
					int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
					imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				} else if (file.exists()) {
                	ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, filename);
					imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (c != null) c.close();
				if (imageUri != null) {
                    // ATTACH_DATA with an image type lists the apps that can use the picture, such
                    // as wallpaper pickers; the grant flags let the chosen app open the content
                    // URI.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
                        startActivity(chooser);
						return;
                    } catch (android.content.ActivityNotFoundException ex) {
						// When no app can take the chooser, WallpaperHelper's fallback is tried
						// first, and only then a direct setStream of the asset.
						if (WallpaperHelper.hasFallbackHandler()) {
							WallpaperHelper.handleFallback(this);
							return;
						}
						// no chooser available, set the wallpaper directly
						try {
							if (photoFile != "") {
								try {
									wallpaperSetPending = true;
									InputStream stream = getResources().getAssets().open(photoFile);
									WallpaperManager.getInstance(this).setStream(stream);
									stream.close();
									getActivityTitleForAnalytics();
								} catch (IOException ex2) {
									wallpaperSetPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, android.widget.Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException ex3) {
							return;
						}
						return;
					}
	    		}
			}
		}
	}

    private Uri copyImageToPictures(int index, boolean forWallpaper) {
        Uri copiedUri = null;
        String photoFile = getPhotoPath(index);
        if (photoFile != "") {
            Uri uri = Uri.parse(photoFile);
            if (uri != null) {
                String name = uri.getLastPathSegment();
                String extension = name.substring(name.lastIndexOf("."));
                if (forWallpaper) {
					if ((name != null) && (!"".equals(name))) {
						extension = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					} else {
						name = "wallpaper";
						extension = ".jpg";
					}
                } else if ((name == null) || ("".equals(name))) {
                    name = "image";
					extension = ".jpg";
                }
				File directory;
				// The public Pictures directory API exists from Froyo on; older builds put the
				// same Pictures subfolder under the root of external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
				} else {
					directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Watercolor Wallpapers");
				}
                if (!directory.exists()) directory.mkdirs();
                String directoryPath = directory.getAbsolutePath();
                if (directoryPath != null) {
                    // Existing copies are never overwritten, because each call picks the next free
                    // file name.
                    directoryPath = uniqueFileUri(directoryPath, name, extension);
                    if (directoryPath != null) {
						copiedUri = Uri.parse(directoryPath);
						File outputFile = null;
						if (copiedUri != null) outputFile = new File(copiedUri.getPath());
						if (outputFile != null) {
							try {
								AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoFile);
								copyAssetToFile(assetFd, outputFile);
								// Asks the media scanner to index the new file so gallery apps can
								// see it.
								sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copiedUri));
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
				return copiedUri;
			}
		}
        return null;
    }

	private static String uniqueFileUri(String directory, String title, String extension) {
        String fileName = title + extension;
		File imageFile = new File(directory, fileName);
		int index = 0;
		while (imageFile.exists()) {
			index++;
			fileName = title + index + extension;
			imageFile = new File(directory, fileName);
		}
		return "file://" + directory + File.separator + fileName;
    }
	/**
	 * Copies the asset in 8 KB chunks until read returns -1, closes both streams in finally, and
	 * rethrows any IOException after logging it.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(assetFd.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(file));
            int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (input != null) input.close();
				if (output != null) output.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Builds a send intent whose stream is the asset's relative path appended to the provider's
	 * content authority, so the receiving app reads the photo through that provider. The type is
	 * always image/jpeg, and the method returns null when the index has no photo path.
	 */
	private Intent createShareIntent(int index) {
		if (shareEnabled) {
			Intent intent = null;
			if (shareEnabled) {
	    		intent = new Intent(Intent.ACTION_SEND);
	    		intent.setType("image/jpeg");
				String photoFile = getPhotoPath(index);
				if (photoFile != "") {
					Uri uri = Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + photoFile);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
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

	private String getPhotoPath(int index) {
		// An empty string is the result for an index outside the array, e.g. -1 or one equal to
		// the array length, and for an empty array entry.
		String photoPath = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery175843_photo_files);
    	if ((index >= 0) && (index < photoFiles.length)) {
    		String photoFile = photoFiles[index];
    		if (!"".equals(photoFile)) photoPath = "Gallery175843/gallery_433481_451694_175843/" + photoFile;
    	}
		return photoPath;
    }

    @Override
	public void onPageSelected(int index) {
		// Clears the pager's currentView before the newly selected page is refreshed.
		pager.currentView = null;
		refreshFragment(index, captionsVisible, false);
    }

	@Override
	public void onPageScrollStateChanged(int index) {}

	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		// During a swipe both visible pages, index and index + 1, are refreshed; refreshFragment
		// ignores index + 1 when it is past the last page.
		refreshFragment(index, captionsVisible, false);
		refreshFragment(index + 1, captionsVisible, false);
	}

	private void refreshFragment(int index, boolean enableCaptions, boolean enableAnimations) {
		// The bounds guard means a call for the last page plus one, which equals getCount(), does
		// nothing.
		if ((index < 0) || (index >= pagerAdapter.getCount())) return;
		// Returns the existing fragment for the page or has the adapter create one through
		// getItem, which then starts with the current caption state.
		PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
        if (f != null) f.setCaptionsVisible(enableCaptions, enableAnimations);
    }

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Reloads the same ad placement into the same layout used in onCreate.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdPlacements.CONTENT);
	}
}
