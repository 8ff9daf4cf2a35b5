/*
 * Shows a swipeable pager of gallery photos stored as app assets, and lets the user share the
 * current photo, set it as wallpaper or toggle its captions. Photo paths, titles and captions come
 * from parallel string arrays. PhotoPagerAdapter builds a PhotoViewerFragment per index and keeps
 * weak references to live fragments so caption changes can reach them. Setting a wallpaper first
 * passes a storage permission check, then either streams the asset into WallpaperManager or copies
 * it to a public Pictures folder, registers it with the MediaStore and offers a "set as" chooser.
 * A receiver registered in onCreate and unregistered in onDestroy turns a wallpaper-changed
 * broadcast into a success toast while a request is pending.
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

public class Gallery175844_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * A single helper shared by every instance of this activity; in this class only
	 * isParentReachable consults it.
	 */
	private static MivorioActivity.ActivityHelper sharedHelper = new MivorioActivity.ActivityHelper();

	PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    int savedIndex = -1;
    /**
     * When true, onCreate moves the pager to the index_position extra of the launching intent.
     */
    private boolean useIntentIndex = true;
    
    /**
     * Read once per instance from FeatureFlags; gates the wallpaper menu entries and both checks
     * in setAsWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Decides whether the captions options item stays in the menu, and is the starting caption
     * state on a fresh launch.
     */
    private boolean captionsEnabled = false;
    
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared by the receiver or by an
     * IOException, so the success toast appears only while a request from this activity is
     * outstanding.
     */
    private boolean wallpaperPending = false;
    
    /**
     * Caption visibility applied to every page; toggled by the captions item and saved under
     * CaptionState across recreation.
     */
    private boolean captionState = captionsEnabled;
	/**
	 * Obtained in onCreate, before the adapter exists, and handed to each fragment created by
	 * getItem.
	 */
	private ImageCache imageCache = null;
    
	private Uri copyPhotoToPictures(int index, boolean isWallpaper) {
		String src = getPhotoPath(index);
		if ( src == "" ) return null;
		
    	Uri uri = Uri.parse(src);
		if ( uri == null ) return null;

		String name = uri.getLastPathSegment();
		// The extension keeps its dot, so a segment such as sea.jpg yields .jpg.
		String extension = name.substring(name.lastIndexOf("."));
		
		if ( isWallpaper ) {
			if ( name == null || "".equals(name) ) {
				name = "wallpaper";
				extension = ".jpg";
			} else {
				extension = name.substring(name.lastIndexOf("."));
				name = "wallpaper";
			}
		} else {
			if ( name == null || "".equals(name) ) {
				name = "image";
				extension = ".jpg";
			}
		}

		/*
		 * getExternalStoragePublicDirectory() is used from API 8 onwards; older
		 * devices build the Pictures path from getExternalStorageDirectory().
		 */
		File pictureDirectory;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
			pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
		} else {
			pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Watercolor Wallpapers");
		}
		// If the folder doesn't exist, create it
		if ( !pictureDirectory.exists() ) {
			pictureDirectory.mkdirs();
		}
		
		String url = pictureDirectory.getAbsolutePath();
        if ( url != null ) {
        	// Create a unique name - which may append a number if there are multiple
        	// images of the same name or store it without a number if it is unique
        	url = uniqueFileUrl(url, name, extension);
		}

        // Create a URI to the unique file path so we can broadcast that the image
        // is now available to the MediaStore
        Uri fileUri = null;
        File photoFile = null;
        if ( url != null ) {
        	// One parsed URI serves as the return value and the scan broadcast's data, while its
        	// path gives the File to write.
        	fileUri = Uri.parse(url);
        	if ( fileUri != null ) {
                photoFile = new File(fileUri.getPath());
        	}
		}
        
        if ( photoFile != null ) {
			try {
				// src is a fake path since its relative to an asset manager
				// We need to get the input stream from an asset manager and
				// copy it to the specified file
				copyAssetToFile(getResources().getAssets().openFd(src), photoFile);
				
				// Asking the media scanner to scan the new file makes it visible to gallery apps
				// and to MediaStore queries.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
			} catch (IOException e) {
				// A failed copy is only logged; fileUri is still returned, and setAsWallpaper's
				// exists check decides whether a MediaStore row is inserted.
				e.printStackTrace();
			}
		}

        return fileUri;
	}

	private static String uniqueFileUrl(String directory, String name, String extension) {
		String filename = name + extension;
		File file = new File(directory, filename);
		int count = 0;
		while ( file.exists() ) {
			count++;
			filename = name + count + extension;
			file = new File(directory, filename);
		}
		return "file://" + directory + File.separator + filename;
	}
	
	private int permissionRequestCode;
	/**
	 * Gate for both wallpaper entry points. With WRITE_EXTERNAL_STORAGE granted it sets the
	 * current page as wallpaper at once; otherwise it requests the permission, after a rationale
	 * dialog if the user denied it before, and onRequestPermissionsResult resumes the flow.
	 */
	private void ensureStoragePermission() {
		// Must match the case 2 handled in onRequestPermissionsResult.
		permissionRequestCode = 2;
		int permissionCheck = ContextCompat.checkSelfPermission(Gallery175844_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if ( permissionCheck != PackageManager.PERMISSION_GRANTED ) {
			// Explain why the permission is needed before asking again.
			if ( ActivityCompat.shouldShowRequestPermissionRationale(this,
	                Manifest.permission.WRITE_EXTERNAL_STORAGE) ) { // Denied
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Cancel leaves the permission ungranted and no wallpaper is set.
						case DialogInterface.BUTTON_NEGATIVE: break;
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery175844_Content.this,
									new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
									permissionRequestCode);
							break;
						}
					}
				};
        		(new AlertDialog.Builder(Gallery175844_Content.this)).setMessage(message)
    					.setPositiveButton(android.R.string.ok, listener)
    					.setNegativeButton(android.R.string.cancel, listener)
    					.create().show();

			} else { // First challenge
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
		                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
		                permissionRequestCode);
			}
		} else {
			// Already allowed
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}
	
    /**
     * Inner receiver that reads and clears the activity's wallpaperPending flag; registered for
     * ACTION_WALLPAPER_CHANGED in onCreate.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
    	@Override
    	public final void onReceive(Context context, Intent intent) {
			if ( wallpaperPending ) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				// Clearing the flag stops later wallpaper changes made elsewhere from repeating
				// the toast.
				wallpaperPending = false;
			}
		}
    }
    
    /**
     * Applies a caption state to the page at index, ignoring indexes outside 0 to count-1, such as
     * index+1 while on the last page. instantiateItem returns the existing fragment for a live
     * page or creates one through getItem, and records it in fragmentRefs.
     */
    private void updateFragmentAt(int index, boolean state, boolean animate) {
    	if ( index >= 0 && index < pagerAdapter.getCount() ) {
    		PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
    		if ( frag != null ) {
    			frag.setCaptionsVisible(state, animate);
    		}
    	}
	}

	/**
	 * Streams the asset through an 8 KB buffer into the destination, overwriting it. IO failures
	 * are logged and rethrown to the caller, and the streams are closed in finally.
	 */
	private static void copyAssetToFile(AssetFileDescriptor source, File destination) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));

			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at end of stream; each pass writes only the len bytes actually read.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch(IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Wraps makeShareIntent in a titled chooser so the user picks the target app; returns null
	 * when sharing is off or the index has no photo, and callers skip startActivity on null.
	 */
	private Intent buildShareIntent(int position) {
		if ( !shareEnabled ) return null;

		Intent intent = makeShareIntent(position);

		if ( intent != null ) {
			return Intent.createChooser(intent, getString(R.string.share_using));
		} else {
			return null;
		}
	}
	
	/**
	 * Builds an ACTION_SEND for a JPEG whose stream is a content URI formed by appending the
	 * asset-relative path from getPhotoPath to the FileAssetProvider authority.
	 */
	private Intent makeShareIntent(int position) {
		if ( !shareEnabled ) return null;
		Intent intent = null;
		
		if ( shareEnabled ) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
	        String filename = getPhotoPath(position);
	        // An empty path means no photo at this index, so no intent is returned.
	        if ( filename != "" ) {
	        	// The asset is shared through the app's file asset content provider
	        	intent.putExtra(Intent.EXTRA_STREAM, 
	        			Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + filename));
	        } else {
	        	intent = null;
	        }
		}

		return intent;
	}

	/**
	 * Maps a pager index to an asset-relative path by prefixing the gallery's asset folder to the
	 * matching photo_files entry. Out-of-range indexes and blank entries give an empty string,
	 * which callers test for before use.
	 */
	private String getPhotoPath(int index) {
		Resources res = getResources();
		String[] photoPaths = res.getStringArray(R.array.Gallery175844_photo_files);
		return (index >= 0 && index < photoPaths.length && !"".equals(photoPaths[index])) ? 
				"Gallery175844/gallery_433481_451694_175844/" + photoPaths[index] : "";
	}
	
	/**
	 * Below API 9 the wallpaper is set directly through WallpaperManager.
	 * Otherwise the photo is copied to the Pictures folder, registered with
	 * the MediaStore and offered to a "set as" chooser.
	 */
	@SuppressWarnings("deprecation")
	private void setAsWallpaper(int index) {
		if ( !wallpaperEnabled ) return;

     	// The direct WallpaperManager path is taken below API 9 unless WallpaperHelper prefers the
     	// chooser.
     	if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred() ) {
     		String filename = getPhotoPath(index);
     		if ( filename != "" ) {
 		        try {
 			        // Set before the write so the wallpaper-changed broadcast it triggers finds
 			        // the flag and shows the success toast.
 			        wallpaperPending = true;
 			        WallpaperManager wm = WallpaperManager.getInstance(this);
 			        InputStream is = getResources().getAssets().open(filename);
 			        wm.setStream(is);
 			        is.close();
 			        getActivityTitleForAnalytics();
 		        } catch (IOException e) {
 		        	wallpaperPending = false;
 		        	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
 		        }
     		}
     	} else {

     		if ( !wallpaperEnabled ) return;
     		
     		String filename = getPhotoPath(index);
     		if ( filename == "" ) return;

     		// wallpaperEnabled is true here, so the copy is named wallpaper plus the asset's
     		// extension.
     		Uri uri = copyPhotoToPictures(index, wallpaperEnabled);
            File photoFile = new File(uri.getPath());
            String photoPath = photoFile.getAbsolutePath();
    		// Look up the MediaStore entry of the copied file
    		Cursor cursor = getContentResolver( ).query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					new String[] { MediaStore.Images.Media._ID }, 
					MediaStore.Images.Media.DATA + "=? ",
					new String[] { photoPath }, null);

    		Uri imageUri = null;
			// An existing row, for example one added by the scan broadcast, yields a content URI
			// ending in its _ID.
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int imageID = cursor.getInt(columnIndex);
				imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
						String.valueOf(imageID));
			} else {
				// The scan broadcast is asynchronous and may not have added a row yet, so a row is
				// inserted directly when the copy exists.
				if ( photoFile.exists() ) { // If there isn't a media store reference, add one
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, photoPath);
					imageUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
			}
			// Closed after either branch, once the id has been read.
			if (cursor != null) cursor.close();
			
			if ( imageUri != null ) {
				// ACTION_ATTACH_DATA with an image type is the "set as" action; the grant flags
				// let the chosen app access the MediaStore URI.
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA); 
				intent.setDataAndType(imageUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        getActivityTitleForAnalytics();
				try {
					// If nothing can handle the chooser, the catch uses WallpaperHelper's
					// fallback, or else the same direct WallpaperManager write as the pre-API 9
					// branch.
					startActivity(chooser);
				} catch(ActivityNotFoundException e) {
					// No chooser target: use the fallback helper or set the wallpaper directly
					if ( WallpaperHelper.hasFallbackHandler() ) {
						WallpaperHelper.handleFallback(this);
					} else {
						try {
			     			if ( filename != "" ) {
			 		        try {
			 			        wallpaperPending = true;
			 			        WallpaperManager wm = WallpaperManager.getInstance(this);
			 			        InputStream is = getResources().getAssets().open(filename);
			 			        wm.setStream(is);
			 			        is.close();
			 			        getActivityTitleForAnalytics();
			 		        } catch (IOException e2) {
			 		        	wallpaperPending = false;
			 		        	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			 		        }
			     			}
						} catch(NullPointerException ignored) {
							// Silently give up
						}
					}
				}
			}
     	}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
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
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery175844_activity_title);
	}

	@Override
	protected boolean isParentReachable() {
		return sharedHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return (getResources().getStringArray(R.array.activity_000_classes));
	}

    @Override
    protected boolean isDetailActivity() {
    	return true;
    }
    
    @Override
    protected boolean isToolbarEnabled() {
    	return true;
    }
    
    @Override
    protected int getDetailOverridesResId() {
    	// Unpinned detail styles are replaced by their pinned counterparts
    	int result = super.getDetailOverridesResId();
    	if ( result == R.style.DetailOverrides_UnpinnedWithBackgroundImage ) {
    		return R.style.DetailOverrides_PinnedWithBackgroundImage;
    	} else if ( result == R.style.DetailOverrides_UnpinnedNoImage ) {
    		return R.style.DetailOverrides_PinnedNoImage;
    	} else {
    		// Styles other than the two unpinned ones, pinned ones included, pass through
    		// unchanged.
    		return result;
    	}
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
    	return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
    	return "Photo";
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery175844_activity_title);
		
        // A recreated activity takes the saved flag, defaulting to true when the key is absent; a
        // fresh launch starts from captionsEnabled.
        captionState = (savedInstanceState != null) ? 
        		savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		// Fetched before the adapter is built so every fragment it creates shares this cache.
		imageCache = ImageCache.getInstance(this);
		
		// Listen for when wallpaper changed: we'll only receive this if we request
		// for the wallpaper to be applied, but if we do then we can use it as a confirmation
		// of a successful application.
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, filter);
		
		
       	// Create the adapter that will return a fragment for each photo.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (PhotoViewPager)findViewById(R.id.pager);
        // A 16 dp gap between pages, converted to pixels for the screen density, for example 32 px
        // at density 2.0.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));

        viewPager.setAdapter(pagerAdapter);
        
        viewPager.setOnPageChangeListener(this);

        if ( useIntentIndex ) {
        	Bundle extras = getIntent().getExtras();
        	// -1 is the no-extra sentinel; any other value is passed to setCurrentItem without a
        	// range check here.
        	int index = extras != null ? extras.getInt("index_position", -1) : -1; // -1 default, invalid, so if its this then don't change it!
        	if ( index != -1 ) {
        		viewPager.setCurrentItem(index, false);
        	}
        }

    	AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
	}

	/** 
	 * Override to return the resource ID of the content view.  This view
	 * will then be passed to the {@link android.app.Activity#setContentView(int)}
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
    	// Repeats the onCreate ad load when the superclass signals a delayed load.
    	AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacements.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregister for wallpaper changed messages
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    if ( savedInstanceState != null ) {
	        // Runs after onCreate and replaces its value with the saved one; the default true
	        // applies when the key is missing.
	        captionState = savedInstanceState.getBoolean("CaptionState", true);
	    }
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if ( savedInstanceState != null ) {
			// Save UI state changes to the savedInstanceState.
	        // This bundle will be passed to onCreate if the process is
	        // killed and restarted.
			savedInstanceState.putBoolean("CaptionState", captionState);
		}
    }
	
    /**
     * Supplies one PhotoViewerFragment per photo_files entry. FragmentStatePagerAdapter can
     * destroy off-screen fragments while keeping their state, so live ones are tracked in
     * fragmentRefs through weak references that do not keep them alive; the captions toggle walks
     * this map.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; an entry can hold a cleared reference after destroyItem.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        	WeakReference<Fragment> frag = fragmentRefs.get(position);
            if (frag != null) {
                // Clearing instead of removing leaves a key whose get() returns null, which the
                // caption loop skips.
                frag.clear();
            }
        }
        
		@Override
        public final Fragment getItem(int position) {
			// Reads the three parallel arrays at the same position, so titles and captions need at
			// least as many entries as photo_files. Each fragment starts with the current
			// captionState and the shared imageCache.
			Resources res = getResources();
			if ( res != null ) {
				String[] photoFiles = res.getStringArray(R.array.Gallery175844_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery175844_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery175844_photo_captions);
				if ( photoFiles != null && photoTitles != null && photoCaptions != null ) {
					return PhotoViewerFragment.newInstance("Gallery175844/gallery_433481_451694_175844/" + photoFiles[position], 
							photoTitles[position], photoCaptions[position], captionState, imageCache);
				}
			}
			
			// Something went wrong
			return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already held for this position or calls getItem;
            // either way the newest instance replaces the tracked reference.
            Object obj = super.instantiateItem(container, position);
            if ( obj != null ) {
                PhotoViewerFragment f = (PhotoViewerFragment) obj;
                WeakReference<Fragment> old = fragmentRefs.get(position);
                if (old != null) {
                    old.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
            return obj;
	    }
        
        @Override
        public final int getCount() {
        	// The page count is the length of photo_files, the same array getPhotoPath and getItem
        	// index.
        	Resources res = getResources();
        	String[] photoFiles = res.getStringArray(R.array.Gallery175844_photo_files);
        	return photoFiles.length;
        }
    }


	@Override
	public final void onPageScrollStateChanged(int index) {
	}

	@Override
	public final void onPageScrolled(int index, float offset, int offsetPixels) {
		// During a swipe both the page at index and the one entering from its right get the
		// current caption state without animation, so a revealed page matches.
		updateFragmentAt(index, captionState, false);
		updateFragmentAt(index + 1, captionState, false);
	}

	@Override
	public final void onPageSelected(int index) {
		
		viewPager.currentView = null;
		updateFragmentAt(index, captionState, false);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Actions are told apart by group: 1 is wallpaper and 3 is share. Every item uses id 0, so
		// onContextItemSelected dispatches on the group id.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if ( wallpaperEnabled ) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if ( shareEnabled ) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	

	@Override 
	public boolean onContextItemSelected(MenuItem item) {
		int position = viewPager.getCurrentItem();
		// -1 is treated as no current page and left to the superclass.
		if ( position == -1 ) return super.onContextItemSelected(item);

		switch(item.getGroupId()) {
		case 1:
			if ( wallpaperEnabled ) {
				ensureStoragePermission();
			}
			return true;
		case 2:
			return true;
		case 3:
			if ( shareEnabled ) {
				Intent intent = buildShareIntent(position);
				if ( intent != null ) {
					startActivity(intent);
				}
			}
			return true;
		default:
			break;
		}
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if ( menu != null ) {
			// The inflated menu is trimmed to the enabled features; share is added in code as an
			// action-bar item with an icon.
			if ( !captionsEnabled ) {
				menu.removeItem(R.id.captions);
			}
			if ( !wallpaperEnabled ) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if ( shareEnabled ) {
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if ( item != null ) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				if ( item != null ) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if ( id == R.id.set_as_wallpaper ) {
			// Same permission-gated path as the wallpaper context menu item.
			ensureStoragePermission();
			return true;
		} else if ( id == R.id.share ) {
			Intent intent = buildShareIntent(viewPager.getCurrentItem());
			if ( intent != null ) startActivity(intent);
			return true;
		} else if ( id == R.id.captions ) {
			// The current page is updated with animation. The other live pages are then updated
			// through the weak references without it.
			captionState = !captionState;
			
			// The current page is animated first; the loop below skips it so it is not set twice.
			int position = viewPager.getCurrentItem();
    		updateFragmentAt(position, captionState, true);
	
			// Update the other fragments that are still alive
			for ( int i = 0; i < pagerAdapter.getCount(); ++i ) {
				Fragment fragment = null;
				// Positions not yet instantiated have no entry and destroyed ones hold a cleared
				// reference; both yield null and are skipped.
				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
				if ( ref != null ) {
					fragment = ref.get();
				}
				PhotoViewerFragment f = (PhotoViewerFragment) fragment;
				if ( i != position && f != null ) {
					f.setCaptionsVisible(captionState, false);
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
		// Code 2 is the value ensureStoragePermission passes with its request.
		case 2:
			// An empty result array, as when the request is cancelled, sets no wallpaper.
			if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
				setAsWallpaper(viewPager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
}
