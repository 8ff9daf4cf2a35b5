/*
 * Shows a swipeable pager of photos bundled as app assets, with titles and captions taken from
 * parallel string arrays, and lets the user set the current photo as wallpaper or share it. The
 * wallpaper path runs from a menu or context-menu pick, through a storage-permission check, to
 * applyWallpaper. applyWallpaper copies the asset into the public Pictures folder, finds or
 * inserts its MediaStore row and opens a "set as" chooser, or writes the asset straight to
 * WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy reports
 * success only while wallpaperPending is set. Caption visibility is one activity-wide flag that is
 * kept across recreation and pushed into the page fragments on toggles and page changes.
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

public class Gallery53748_Content extends MivorioActivity
	implements ViewPager.OnPageChangeListener {
	/**
	 * Built in onCreate; onOptionsItemSelected also reads its fragments map directly to reach
	 * every cached page.
	 */
	PhotoPagerAdapter adapter;
	PhotoViewPager viewPager;

	/**
	 * Toasts only when this activity set wallpaperPending, then clears it so one change gives one
	 * toast; wallpaper changes made while the flag is false pass silently.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Gallery53748_Content.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery53748_Content.this.wallpaperPending = false;
			}
		}
	}
			
	/**
	 * Static, so one helper is shared by every instance; here it is used only by
	 * isParentReachable.
	 */
	private static MivorioActivity.ActivityHelper appHelper = new MivorioActivity.ActivityHelper();

	int initialIndex = -1;

	/**
	 * Gates the "index_position" lookup in onCreate; nothing in this class sets it to false.
	 */
	private boolean restoreIndex = true;
	
	/**
	 * Read once when the activity is constructed; when false, the wallpaper menu entries are left
	 * out and applyWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	
	private boolean shareEnabled = true;
	
	private boolean defaultCaptionState = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	
	/**
	 * Set to true just before a WallpaperManager.setStream call, and cleared either on IOException
	 * or by the receiver once the change broadcast arrives.
	 */
	private boolean wallpaperPending = false;

	// Current photo state
	private boolean captionState = defaultCaptionState;
	
	/**
	 * Always 2 once set, which must match the literal case 2 in onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	/**
	 * Null until onCreate fills it, which happens before the adapter can create any fragment; each
	 * fragment gets it from getItem.
	 */
	private ImageCache imageCache = null;

	private Uri copyAssetToStorage(int position, boolean forWallpaper) {
		Uri result = null;

		String assetPath = getAssetPath(position);
		Uri sourceUri = (!assetPath.equals("")) ? Uri.parse(assetPath) : null;
		if (sourceUri != null) {
			String name = sourceUri.getLastPathSegment(), extension = name.substring(name.lastIndexOf("."));
			if (forWallpaper) {
				if ((name == null) || ("".equals(name))) {
					name = "wallpaper";
					extension = ".jpg";
				}
				else {
					extension = name.substring(name.lastIndexOf("."));
					name = "wallpaper";
				}
			}
			else if ((name == null) || ("".equals(name))) {
				name = "image";
				extension = ".jpg";
			}
			File dir;
			// Froyo and later ask the platform for the public Pictures directory; older builds put
			// together the same location by hand under the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				dir = new File(Environment.getExternalStoragePublicDirectory (
					Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
			}
			else {
				dir = new File(Environment.getExternalStorageDirectory() + File.separator + 
					"Pictures" + File.separator + "Watercolor Wallpapers");
			}
			// Creates the whole folder chain on first use so uniqueFileUri and the copy have a
			// directory to work in.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String dirPath = dir.getAbsolutePath();
			String filePath = (dirPath != null) ? uniqueFileUri(dirPath, name, extension) : null;
			if (filePath != null) {
				result = Uri.parse(filePath);
				File file = (result != null) ? new File(result.getPath()) : null;
				if (file != null) {
					try {
						copyStream(getResources().getAssets().openFd(assetPath), file);
						// Asks the media scanner to index the new file so MediaStore can find it
						// by path in applyWallpaper.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
			
	private static String uniqueFileUri(String dirPath, String name, String extension) {
		int attempt = 0;
		String nextFile = name + extension;
		File f = new File(dirPath, nextFile);
		while (f.exists()) {
			attempt++;
			nextFile = name + attempt + extension;
			f = new File(dirPath, nextFile);
		}
		return "file://" + dirPath + File.separator + nextFile;
	}

	/**
	 * When permission is already granted, the wallpaper is applied to the current page at once.
	 * Otherwise the user sees a rationale dialog or the system prompt, and the flow carries on in
	 * onRequestPermissionsResult.
	 */
	private void checkPermissionAndSetWallpaper() {
		permissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The rationale is shown when the platform reports that the user already denied this
			// permission once.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Display an explanation to the user why this permission is needed and ask user for approval
				new android.support.v7.app.AlertDialog.Builder(this)
					.setMessage(getString(R.string.file_save_permission_request))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						// Only the OK button reaches this listener, so only OK leads to the
						// permission request.
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								// Ok was pressed
								case DialogInterface.BUTTON_POSITIVE: {
									ActivityCompat.requestPermissions(Gallery53748_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										Gallery53748_Content.this.permissionRequestCode);
									break;
								}
								// Cancel was pressed
								case DialogInterface.BUTTON_NEGATIVE: {
									break;
								}
								default: {
									break;
								}
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						// Cancel delivers BUTTON_NEGATIVE here, so the dialog closes without
						// asking for the permission.
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								// Ok was pressed
								case DialogInterface.BUTTON_POSITIVE: {
									ActivityCompat.requestPermissions(Gallery53748_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										Gallery53748_Content.this.permissionRequestCode);
									break;
								}
								// Cancel was pressed
								case DialogInterface.BUTTON_NEGATIVE: {
									break;
								}
								default: {
									break;
								}
							}
						}
					})
					.create().show();
			}
			else {
				// No explanation needed--we can request permission
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					Gallery53748_Content.this.permissionRequestCode);
			}
		}
		else {
			// Permission previously granted so just set the wallpaper
			applyWallpaper(viewPager.getCurrentItem()); 
		}
	}

	/** Adapts the photo data for the ViewPager and keeps weak references to the
		instantiated PhotoViewerFragments, keyed by position.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps position to a weak reference. Destroyed pages are cleared but not removed, so
		 * readers must check both the entry and the referent for null.
		 */
		Map<Integer, WeakReference<Fragment>>   fragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count comes from the file array alone; the titles and captions arrays must
			// be at least as long, since getItem indexes all three at the same position.
			return getResources().getStringArray(R.array.Gallery53748_photo_files).length;
		}

		/** Instantiates the fragment, allowing the parent to manage it */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			Resources resources = getResources();
			if (resources != null) {
				String[] photoPaths = resources.getStringArray(R.array.Gallery53748_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery53748_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery53748_photo_captions);
				if ((photoPaths != null) && (titles != null) && (captions != null)) {
					// Uses the same asset prefix as getAssetPath and passes the current
					// captionState, so newly created pages open with the shared caption setting.
					fragment = PhotoViewerFragment.newInstance("Gallery53748/gallery_433481_451694_53748/" + photoPaths[position], titles[position], captions[position], captionState, imageCache);
				}
			}

			return fragment;
		}

		/** Destroys the fragment and clears its cached reference */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Release the reference and give the object to the garbage collector
			WeakReference<Fragment> ref = fragments.get(position);
			if (ref != null) {
				// Clearing lets the fragment be collected; the stale map entry then yields null
				// from get().
				ref.clear();
			}
		}

		/** Caches a weak reference to the instantiated fragment */
		@SuppressWarnings("RedundantCast")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the already attached fragment when one exists, so
			// applyCaptionState can call this as a lookup; any older reference for the position is
			// replaced.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				WeakReference<Fragment> ref = fragments.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return obj;
		}
	}

	/**
	 * Returns "" for a position out of range or a blank array entry, so -1 gives "", and callers
	 * test for "" before using the result.
	 */
	private String getAssetPath(int position) {
		String[] photoPaths = getResources().getStringArray(R.array.Gallery53748_photo_files);
		return ((position >= 0) && (position < photoPaths.length) &&
						    !"".equals(photoPaths[position])) ? "Gallery53748/gallery_433481_451694_53748/" + photoPaths[position] : "";
	}

	/**
	 * On Gingerbread and later, or when WallpaperHelper prefers the chooser, this goes through a
	 * MediaStore content URI and an ACTION_ATTACH_DATA chooser. When no activity can take the
	 * intent, it uses WallpaperHelper's fallback or writes the asset straight to WallpaperManager.
	 * Older builds only take the direct route.
	 */
	private void applyWallpaper(int position) {
		Uri copyUri = null;
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
				if (wallpaperEnabled) {
					String assetPath = getAssetPath(position);
					if (assetPath != "") {
						// wallpaperEnabled is true at this point, so the copy is named "wallpaper"
						// plus the source extension.
						copyUri = copyAssetToStorage(position, wallpaperEnabled);
						File f = new File(copyUri.getPath());
						String abspath = f.getAbsolutePath();
						// Search MediaStore for path
						ContentResolver contentResolver = getContentResolver();
						String[] projection = new String[] { MediaStore.Images.Media._ID };
						String selection = MediaStore.Images.Media.DATA + "=? ";
						String[] selArgs = new String[] { abspath };
						// Looks up the copied file's MediaStore row by its absolute path stored in
						// the DATA column.
						Cursor q = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selArgs, null);
						Uri content_uri = null;
						// If found, authority will be 'media'
						if (q != null && q.moveToFirst()) {
							int idIndex = q.getColumnIndex(MediaStore.Images.Media._ID);
							int id = q.getInt(idIndex);
							content_uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						// If not, insert into MediaStore if the file exists
						else if (f.exists()) {
							ContentValues values = new ContentValues(1);
							values.put(MediaStore.Images.Media.DATA, abspath);
							content_uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						// Closed after both branches, because the cursor may exist even when
						// moveToFirst found nothing.
						if (q != null) q.close();
						// Now, the URI should start with content://media/
						if (content_uri != null) {
							String mimetype = "image/*";
							// ATTACH_DATA lists "set as" handlers. The grant flags let the chosen
							// app open the content URI, and the "mimeType" extra repeats the type
							// for handlers that read it there.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(content_uri, mimetype);
							intent.putExtra("mimeType", mimetype);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// A chooser started with this flag opens in a new task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							}
							catch (ActivityNotFoundException e) {
								if (WallpaperHelper.hasFallbackHandler()) {
									WallpaperHelper.handleFallback(this);
								}
								else {
									try {
										if (assetPath != "") {
											try {
												// Set before setStream so the change broadcast, if
												// it comes, finds the flag and shows the success
												// toast.
												wallpaperPending = true;
												InputStream ins = getResources().getAssets().open(assetPath);
												WallpaperManager manager = WallpaperManager.getInstance(this);
												manager.setStream(ins);
												ins.close();
												getActivityTitleForAnalytics();
											}
											catch (IOException e1) {
												// The failure toast replaces the success path, and
												// clearing the flag keeps a later unrelated change
												// from showing success.
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException npe3) {
										// swallow
									}
								}
							}
						}
					}
				}
			}
			else {
				// The direct route streams the asset itself into WallpaperManager without making a
				// copy in storage first.
				String assetPath = getAssetPath(position);
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						InputStream ins = getResources().getAssets().open(assetPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						manager.setStream(ins);
						ins.close();
						getActivityTitleForAnalytics();
					}
					catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/** Copies an asset file to the given target file */
	private static void copyStream(AssetFileDescriptor afd, File targetFile) throws IOException {
		// Copies in 8192-byte chunks until read returns -1; a 20000-byte asset takes reads of
		// 8192, 8192 and 3616 bytes.
		byte[] buffer = new byte[8192];
		int read;
		InputStream ins = null;
		OutputStream ots = null;
		try {
			ins = new BufferedInputStream(afd.createInputStream());
			ots = new BufferedOutputStream(new FileOutputStream(targetFile));
			while ((read = ins.read(buffer)) != -1) {
				ots.write(buffer, 0, read);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			// Rethrown after printing so copyAssetToStorage sees the failure in its own catch.
			throw(e);
		}
		finally {
			// Closing the buffered output flushes its last partial chunk to the file, so the copy
			// is only complete after this runs.
			try {
				if (ins != null)
					ins.close();
				if (ots != null)
					ots.close();
			}
			catch (IOException e) {
				e.printStackTrace();
				throw(e);
			}
		}
	}

	/**
	 * Builds an image/jpeg ACTION_SEND whose stream is the app's own content provider URI with the
	 * asset path appended, wrapped in a chooser. Returns null when sharing is off or the position
	 * has no asset.
	 */
	private Intent createShareIntent(int position) {
		Intent shareIntent = null, result = null;
		if (shareEnabled) {
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String assetPath = getAssetPath(position);
				if (assetPath != "") {
					Uri imageUri = Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + assetPath);
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				}
				else {
					shareIntent = null;
				}
			}
			if (shareIntent != null) {
				result = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return result;
	}

	/** Changes caption state on the PhotoViewerFragment at the specified position */
	private void applyCaptionState(int position, boolean state, boolean animate) {
		// The bounds check lets callers pass position + 1 past the last page without effect;
		// instantiateItem either returns the existing fragment or creates it.
		if ((position >= 0) && (position < adapter.getCount())) {
			PhotoViewerFragment pvf = (PhotoViewerFragment) adapter.instantiateItem(viewPager, position);
			if (pvf != null) {
				pvf.setCaptionsVisible(state, animate);
			}
		}
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() { return false; }
	
	@Override
	protected boolean isToolbarEnabled() { return true; }
		
	@Override
	protected int getDetailOverridesResId() {
		int result = super.getDetailOverridesResId();
		// Unpinned detail styles are swapped for their pinned counterparts, and any other style
		// passes through unchanged.
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		return result;
	}
	
	@Override
	protected boolean isParentReachable() {
		return appHelper.isReachable(this, "material");
	} 
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * captionState and imageCache are set before the adapter exists, so the first pages it creates
	 * get the restored caption setting and the shared cache.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery53748_activity_title);

		// Restore the caption state
		captionState = savedInstanceState != null ?
				savedInstanceState.getBoolean("CaptionState", true) : defaultCaptionState;
		
		imageCache = ImageCache.getInstance(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the receiver stays active for the
		// activity's whole lifetime, including while it is paused.
		registerReceiver(wallpaperReceiver, filter);
		
		// Adapts to the photo data
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		// Sets up the layout
		Resources r = getResources();
		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16dp to pixels for the current screen, so at density 2.0 the gap between pages
		// is 32px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		// set to display a specific image from the intent extras
		if (restoreIndex) {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			// A missing extra reads as -1, which keeps the pager on its first page; a given index
			// is jumped to without a scroll animation.
			int index = (extras != null) ? extras.getInt("index_position", -1) : -1;
			if (index != -1) {
				viewPager.setCurrentItem(index, false);
			}
		}
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentLayout, AdPlacements.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  	super.onSaveInstanceState(savedInstanceState);
		// Stores the flag under "CaptionState", the key read back in onCreate and
		// onRestoreInstanceState.
		if (savedInstanceState != null) {
	  		savedInstanceState.putBoolean("CaptionState", captionState);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Group ids 1 and 3 are what onContextItemSelected switches on, since both items use
			// item id 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		int pos = viewPager.getCurrentItem();
		if (pos != -1) {
			switch (item.getGroupId()) {
				case 1: {
					if (wallpaperEnabled) {
						checkPermissionAndSetWallpaper();
					}
					result = true;
					break;
				}
				case 2: {
					// Group 2 is consumed without any action.
					result = true;
					break;
				}
				case 3: {
					if (shareEnabled) {
						Intent shareIntent = createShareIntent(pos);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					result = true;
					break;
				}
				default: {
					result = super.onContextItemSelected(item);
					break;
				}
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);	
		if (menu != null) {
			// The captions toggle is removed whenever defaultCaptionState is false, which is its
			// initial value here.
			if (!defaultCaptionState) {
				menu.removeItem(R.id.captions);		// Removes toggle captions button		
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper); // Removes set wallpaper button
			}
		}
		if (shareEnabled) {
			// Added in code with id R.id.share so onOptionsItemSelected handles it like the
			// inflated items.
			MenuItem shareItem = menu.add(Menu.NONE, 
					R.id.share, 
					Menu.NONE,
					R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
   	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.captions: {
				// The current page animates the change, cached pages switch instantly, and pages
				// not yet created pick up the new state from getItem.
				captionState = !captionState;
				int viewPagerPageIndex = viewPager.getCurrentItem();
				applyCaptionState(viewPagerPageIndex, captionState, true);	// 'true' indicates animation should occur
				for (int i = 0; i < adapter.getCount(); i++) {
					Fragment fragment = null;
					WeakReference<Fragment> ref = adapter.fragments.get(i);
					if (ref != null) {
						fragment = ref.get();
					}
					PhotoViewerFragment pvf = (PhotoViewerFragment) fragment;
					if (i != viewPagerPageIndex && pvf != null) {
						pvf.setCaptionsVisible(captionState, false);
					}
				}
				result = true;
			}
			break;
			case R.id.set_as_wallpaper: {
				checkPermissionAndSetWallpaper();
				result = true;
			}
			break;
			case R.id.share: {
				final int position = viewPager.getCurrentItem();
				Intent shareIntent = createShareIntent(position);
				if (shareIntent != null) startActivity(shareIntent);
				result = true;
			}
			break;
			default: {
				result = super.onOptionsItemSelected(item);
			}
			break;
		}
		return(result);
	 }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restores the flag from "CaptionState", falling back to true when that key is absent.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Unused
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// During a swipe both visible pages, position and position + 1, are kept in step with the
		// shared caption state.
		applyCaptionState(position, captionState, false);		// 'false' indicates animation should not occur
		applyCaptionState(position + 1, captionState, false);	// 'false' indicates animation should not occur
	}

	@Override
	public void onPageSelected(int position) {
		viewPager.currentView = null;
		applyCaptionState(position, captionState, false);		// 'false' indicates animation should not occur
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery53748_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// An empty grantResults array, as when the request is interrupted, is treated as a
				// denial, and nothing happens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission granted, so set the wallpaper
					applyWallpaper(viewPager.getCurrentItem());
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads a content ad into the same layout that onCreate fills.
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentLayout, AdPlacements.CONTENT);
	}
}
