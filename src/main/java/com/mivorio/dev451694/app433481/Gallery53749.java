/*
 * Shows the app's bundled photos as a thumbnail grid and lets the user open a photo, share it, or
 * set it as wallpaper from a long-press menu. Tapping a thumbnail starts a detail activity, looked
 * up by class name, with the tapped position. For wallpaper, the menu handler first makes sure
 * storage write permission is held; it may show a rationale dialog and resume in
 * onRequestPermissionsResult. setAsWallpaper then copies the asset to public storage, finds or
 * creates its media store row and offers a "Set as" chooser, or else writes the asset straight
 * through WallpaperManager. pendingPosition carries the chosen photo across the permission
 * round-trip, and wallpaperPending ties a direct write to the success toast shown by the receiver
 * registered in onCreate.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Gallery53749 extends MivorioActivity implements ItemClickListener {

	/* Whether the share and wallpaper entries are offered in the photo context menu. */
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once at class load, so later changes to what FeatureFlags.isWallpaperDisabled()
	 * reports are not seen.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	
	/**
	 * Shared by every instance; isParentReachable passes it this activity and the "material" key.
	 */
	private static MivorioActivity.ActivityHelper parentChecker = new ActivityHelper();

	/**
	 * Holds request code 2 so the rationale dialog's listener can pass it to requestPermissions;
	 * onRequestPermissionsResult handles only code 2.
	 */
	int pendingRequest;
	/**
	 * Photo index remembered while a permission request is pending, so a later grant can resume
	 * the wallpaper action for the same photo.
	 */
	private int pendingPosition;
	/**
	 * -1 means not yet fetched; onCreate fills it from AppIdProvider once.
	 */
	int themeId = -1;
	private int extraIndex = -1;
	/**
	 * True from a direct WallpaperManager write until the next wallpaper-changed broadcast, so the
	 * success toast appears once for our own write and not for outside changes.
	 */
	private boolean wallpaperPending = false;

	GalleryAdapter adapter;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private int thumbnailSize = 0;
	private int columnCount = 0;

	/**
	 * 0 selects a list and 1 a grid; any other value also gives a list. Only grid mode adds
	 * spacing between items.
	 */
	private int layoutMode = 1;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	private Uri exportWallpaper(int photoIndex, boolean forWallpaper) {
		String uriString = getPhotoPath(photoIndex);
		if (uriString != "") {
			Uri uri = Uri.parse(uriString);
			File file = null;

			if (uri != null) {
				String path = uri.getLastPathSegment();
				// The extension keeps its leading dot, from the last '.' to the end of the
				// segment.
				String ext = path.substring(path.lastIndexOf("."));
				String name = path;

				if (forWallpaper) {
					if (null != path && !"".equals(path)) {
						ext = path.substring(path.lastIndexOf("."));
						name="wallpaper";
					} else {

						ext=".jpg";
						name="wallpaper";
					}

				} else {
					if (null == path || "".equals(path)) {
						name="image";
						ext=".jpg";
					}
				}

				File sdCardWallpaperDir;
				// From Froyo on, the platform gives the public Pictures directory; older builds
				// build the same path by hand under the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					sdCardWallpaperDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
				} else {
					sdCardWallpaperDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Watercolor Wallpapers");
				}

				// If the folder can't be made, the later FileOutputStream throws an IOException,
				// which the catch below logs.
				if (!sdCardWallpaperDir.exists()) {
					sdCardWallpaperDir.mkdirs();
				}

				String destUriString = sdCardWallpaperDir.getAbsolutePath();
				if (null != destUriString) destUriString = uniqueFileUri(destUriString, name, ext);

				Uri wallpaperPathUri = null;
				if (null != destUriString) {
					wallpaperPathUri = Uri.parse(destUriString);
					if (wallpaperPathUri != null) {
						file = new File(wallpaperPathUri.getPath());
					}
				}

				// openFd works only for assets stored uncompressed in the package; otherwise it
				// throws, the copy is skipped, and the destination Uri is still returned.
				if (file != null) {
					try {
						copyAssetToFile(this.getResources().getAssets().openFd(uriString), file);
						// The scan broadcast gets the new file into the media store, so gallery
						// apps and the media query in setAsWallpaper can find it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperPathUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return wallpaperPathUri;
			}
		}

		return null;
	}

	private static String uniqueFileUri(final String dirPath, final String name, final String extension) {
		String filename = name + extension;
		File file = new File(dirPath, filename);

		/* Append a counter until the name is free */
		int i = 0;
		while (file.exists()) {
			filename = name + ++i + extension;
			file = new File(dirPath, filename);
		}

		return "file://" + dirPath + File.separator + filename;
	}

	/**
	 * Streams the asset into the destination in 8 KB chunks. Errors are printed and rethrown so
	 * the caller's catch decides what happens, and the finally block closes whichever streams were
	 * opened.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fileToCopy, File destination)
			throws IOException {

		InputStream in = null;
		OutputStream out = null;

		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(fileToCopy.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));
			int bytesRead = -1;

			// read returns -1 at end of stream; only bytesRead bytes are written because the last
			// chunk is usually partial.
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
		} catch (IOException cause) {
			cause.printStackTrace();
			throw cause;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException cause) {
				cause.printStackTrace();
				throw cause;
			}
		}
	}

	/**
	 * photoIndex must lie within the photo_files array. Grid positions index it directly, so it
	 * must list photos in the same order as the thumbnail array the adapter shows. An empty entry
	 * yields "", which callers treat as "no photo".
	 */
	private String getPhotoPath(int photoIndex) {
		String filename = getResources().getStringArray(R.array.Gallery53749_photo_files)[photoIndex];
		if (!"".equals(filename)) {
			return "Gallery53749/gallery_433481_451694_53749/" + filename;
		}
		return "";
	}

	/**
	 * Sets the photo at photoIndex as wallpaper. On Gingerbread and later, or when WallpaperHelper
	 * prefers a chooser, it exports the file, gets a media store Uri for it and lets the user pick
	 * an app. On older builds it streams the asset straight into WallpaperManager.
	 */
	private void setAsWallpaper(final int photoIndex) {

		if (!wallpaperEnabled) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
			if (wallpaperEnabled) {
				String uriString = getPhotoPath(photoIndex);
				Uri exportedUri;
				if (uriString != "") {
					exportedUri = exportWallpaper(photoIndex, wallpaperEnabled);
					Uri mediaUri = null;
					File image = new File(exportedUri.getPath());
					String imagePath = image.getAbsolutePath();

					// Looks for a media store row whose DATA column equals the exported file's
					// absolute path.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);

					// Already in the media store
					if (cursor != null && cursor.moveToFirst()) {

						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						// The content Uri is the table Uri plus the row id; for example, id 42
						// gives EXTERNAL_CONTENT_URI/42.
						mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					// Not yet in the media store
					else {
						// A row is inserted only for a file that actually exists. Otherwise
						// mediaUri stays null and nothing is launched.
						if (image.exists()) {

							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, imagePath);

							mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

						}
					}
					if (cursor != null) cursor.close();

					if (mediaUri != null) {
						// ATTACH_DATA with an image type lets wallpaper and contact apps offer to
						// use the image, and the grant flags let the chosen app open the content
						// Uri.
						Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
						setAs.setDataAndType(mediaUri, "image/*");

						setAs.putExtra("mimeType", "image/*");

						setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
						// NEW_TASK lets the chooser start as its own task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();

						// ActivityNotFoundException means no app handles the chooser. The code
						// then tries WallpaperHelper's fallback and, failing that, writes the
						// wallpaper itself.
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException ex) {

							if (WallpaperHelper.hasFallbackHandler()) {
								WallpaperHelper.handleFallback(this);
							} else {
								try {
								if (uriString != "") {
									// The flag is raised before the write so the wallpaper-changed
									// broadcast that follows produces the success toast; an
									// IOException lowers it again and shows the failure toast
									// instead.
									wallpaperPending = true;
									InputStream is = getResources().getAssets().open(uriString);
									WallpaperManager wm = WallpaperManager.getInstance(this);
									wm.setStream(is);
									is.close();
									getActivityTitleForAnalytics();
								}
								} catch (IOException ioe) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
								catch (NullPointerException ne) {
								}
							}
						}
					}
				}
			}
		} else {

			// Older path: no export, media store or chooser; the asset goes straight to
			// WallpaperManager.
			String uriString = getPhotoPath(photoIndex);
			if (uriString != "") {
				try {

					wallpaperPending = true;
					InputStream is = getResources().getAssets().open(uriString);
					WallpaperManager wm = WallpaperManager.getInstance(this);
					wm.setStream(is);
					is.close();
					getActivityTitleForAnalytics();
				} catch (IOException ioe) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public final void onItemClick(int position) {
		try {
			Class contentClass = Class.forName("com.mivorio.dev451694.app433481.Gallery53749_Content");
			Intent contentIntent = new Intent(this, contentClass);
			contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent.putExtra("index_position", position);
			Navigator.startActivity(this, contentIntent);
		} catch (ClassNotFoundException c) {
		}
	}

	/**
	 * Label reported as this screen's type.
	 */
	@Override
	protected String getActivityTypeForAnalytics() { return "Photo Index"; }

	@Override
	protected boolean isToolbarEnabled() { return true; }

	@Override
	protected boolean isDetailActivity() { return false; }

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }

	/**
	 * Runs the base delayed-load work, then loads an ad into the content ad layout.
	 */
	@Override
	public void onDelayedAdLoad() { super.onDelayedAdLoad(); AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout)); }

	@Override
	protected boolean isParentReachable() { return parentChecker.isReachable(this, "material"); }

	/**
	 * Adapter to display recycling grid of thumbnails
	 */
	public static final class GalleryAdapter extends RecyclerView.Adapter {
		String[] photoFiles;
		Resources resources;
		private final LayoutInflater inflater;
		/**
		 * Thumbnail file names; the full-size photos come from a separate array read by
		 * getPhotoPath.
		 */
		int photoArrayId = R.array.Gallery53749_photo_index_files;
		private ImageCache imageCache = null;
		private int thumbSize;
		private ItemClickListener clickListener;

		public GalleryAdapter(final Context context, int size, ItemClickListener itemClickListener) {
			inflater = LayoutInflater.from(context);
			// Thumbnails are loaded through a shared cache instance instead of being decoded here.
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoArrayId);
			thumbSize = size;
			clickListener = itemClickListener;
		}

		@Override
		public final int getItemCount() { return photoFiles.length; }

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder aHolder, final int position) {
			ThumbnailHolder holder = (ThumbnailHolder) aHolder;
			if (holder != null) {
				if (holder.thumbnail != null) {
					String filename = photoFiles[position];
					String uriString = "Gallery53749/gallery_433481_451694_53749/" + filename;

					final ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, uriString);
					// The view is tagged with the path while a load may still be pending. When the
					// cache already holds the bitmap, it is shown at once and the tag is cleared.
					holder.thumbnail.setTag(uriString);
					final BitmapDrawable cachedImage = imageCache.loadDrawable(uriString, callback);
					if (cachedImage != null) {
						holder.thumbnail.setImageDrawable(cachedImage);
						holder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(v, thumbSize, clickListener);
		}

		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			private ItemClickListener clickListener;

			ImageView thumbnail = null;

			public ThumbnailHolder(View view, int thumbSize, ItemClickListener itemClickListener) {

				super(view);
				this.clickListener = itemClickListener;

				view.setOnClickListener(this);

				// The long-press menu is hooked up only when at least one entry will be offered,
				// so a long press never opens an empty menu.
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}

				thumbnail = view.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}

			@Override
			public final void onClick(View v) {
				if (clickListener != null) {
					// getAdapterPosition can be NO_POSITION if the item is gone or layout is
					// pending; the value is passed on unchanged.
					clickListener.onItemClick(getAdapterPosition());
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position becomes the menu item id and the group id picks the action
				// (1 wallpaper, 3 share). onContextItemSelected decodes both.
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
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int adapterIndex = item.getItemId();
		int photoIndex = -1;

		if (adapterIndex != RecyclerView.NO_POSITION) {
			photoIndex = adapterIndex;
		} else {
			return super.onContextItemSelected(item);
		}

		Intent chooser = null;

		switch (item.getGroupId()) {
			case 1: //PHOTO_CONTEXT_MENU_GROUP_WALLPAPER
				if (wallpaperEnabled) {
					// Request code 2 matches the only case in onRequestPermissionsResult.
					pendingRequest = 2;
					pendingPosition = photoIndex;
					// Write permission is needed because the export writes into the public
					// Pictures folder.
					if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						// Shows the rationale first; OK sends the request and Cancel drops the
						// action, so pendingPosition is never used.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery53749.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequest);
											break;

										case DialogInterface.BUTTON_NEGATIVE:
											//No button clicked
											break;
									}
								}
							};
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
						} else {
							ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
					} else {
						// Permission already held, so the wallpaper is set at once.
						setAsWallpaper(pendingPosition);
					}
				}
				break;
			// No menu entry uses group 2, so such an item is just consumed.
			case 2:
				break;
			case 3: // PHOTO_CONTEXT_MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (shareEnabled) {
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String path = getPhotoPath(photoIndex);
						if (path != "") {
							// Shares through the app's FileAssetProvider content Uri with the
							// asset path appended. The type is always image/jpeg, whatever the
							// file's extension.
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + path));
							chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
						}
					}
					if (chooser != null) {
						startActivity(chooser);
					}
					// Returns true even when the path was empty and no chooser was started.
					return true;
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}

		return true;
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
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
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
	protected void onStart() {
		super.onStart();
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
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the whole activity lifetime and paired with unregisterReceiver in
		// onDestroy.
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		if (themeId == -1) themeId = AppIdProvider.getId(this);

		setToolbarTitle(R.string.Gallery53749_activity_title);

		// Set up recycler view
		recyclerView = findViewById(R.id.recycler);
		if (null != recyclerView) {

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Sizes the grid to fill the width exactly. For a 1000x1500 display: min(333, 500) =
			// 333, 1000/333 = 3 but 1000/333.0 is about 3.003, so 4 columns, and the thumbnail
			// becomes 1000/4 = 250. A 1080x1920 display gives 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			columnCount = display.getWidth()/thumbnailSize;
			if (columnCount < (double) display.getWidth() / thumbnailSize) columnCount++;

			thumbnailSize = display.getWidth()/columnCount;
			recyclerView.setHasFixedSize(true); // Let it know the grid size doesn't change


			switch (layoutMode) {
				case 0: // List mode
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1: // Grid mode
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);
			adapter = new GalleryAdapter(this, thumbnailSize, this);

			if (layoutMode == 1) {

			int spacing = 4;
			// Spacing is added only in grid mode.
			recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacing));
			}

			recyclerView.setAdapter(adapter);
		}

		// Loads an ad into the content ad layout whether or not the grid was found.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The result arrays are empty when the request is interrupted, so the length check keeps a
		// cancelled request from setting the wallpaper.
		switch (requestCode) {
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery53749_activity_title);
	}

	/**
	 * Inner class, so it can read and clear the activity's wallpaperPending flag. It receives
	 * every wallpaper change but shows a toast only while our own write is pending.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
