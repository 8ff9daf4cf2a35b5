/*
 * Shows a grid of thumbnails listed in a string-array resource, opens a detail screen on tap, and
 * offers a long-press menu to set an image as wallpaper or share it. onCreate sizes the grid from
 * the display width, and PhotoAdapter loads each cell from assets through ImageCache. Each
 * ThumbnailHolder sends taps and context-menu choices back to this activity. Setting a wallpaper
 * first ensures storage write permission, keeping the position in pendingPosition so the
 * permission callback can resume. It then either streams the asset into WallpaperManager or copies
 * it to public storage and offers a "set as" chooser. The wallpaperPending flag, set before
 * streaming, lets WallpaperReceiver show a success toast when the system reports the change.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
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

public class Gallery53748 extends MivorioActivity implements ItemClickListener {
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * -1 means not yet resolved; onCreate fills it in once from AppIdProvider.
	 */
	int themeId = -1;
	private int lastIndex = -1;
	/**
	 * Static and computed once when the class loads, because ThumbnailHolder reads it with no
	 * activity instance to decide whether to attach a context menu at all.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	/**
	 * True from the start of a direct WallpaperManager stream until the next wallpaper-changed
	 * broadcast. It is reset on IOException so a failed attempt never produces a later success
	 * toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
	 * unregisterReceiver throws.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private static boolean shareEnabled = true;
	private static ActivityHelper parentChecker = new ActivityHelper();
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value gives a single-column list.
	 */
	private int layoutMode = 1;
	/**
	 * Position whose wallpaper waits on the storage permission result; onRequestPermissionsResult
	 * reads it back.
	 */
	private int pendingPosition;
	final static int WRITE_WALLPAPER_PERMISSION_REQUEST_CODE = 2;
	PhotoAdapter adapter;
	/**
	 * Read by the rationale dialog's listener when it finally requests the permission.
	 */
	int permissionRequestCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered for the whole activity lifetime, not just while resumed, so the broadcast is
		// still caught while a chooser or the system wallpaper app is in front.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);

		if (themeId == -1) {
			themeId = AppIdProvider.getId(this);
		}
		setToolbarTitle(R.string.Gallery53748_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			// First guess is a third of the shorter screen side.
			Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Let's guess a reasonable grid space size
			thumbnailSize = Math.min(disp.getWidth() / 3, disp.getHeight() / 3);
			// Now calculate column count and then re-calculate grid space size
			columnCount = (disp.getWidth() / thumbnailSize);
			// Rounds the column count up so the columns always span the full width. Example: width
			// 1000 and height 1920 give a guess of 333, so 1000/333 = 3 but 3 < 3.003, so 4
			// columns. Width 1080 gives a guess of 360 and exactly 3 columns with no round-up.
			if (columnCount < (double) disp.getWidth() / thumbnailSize) {
				columnCount++;
			}
			// Recomputed so the cells fill the width. In the example above, 1000/4 = 250 pixels
			// per square thumbnail, passed to the adapter.
			thumbnailSize = disp.getWidth() / columnCount;

			// The item count comes from a fixed resource array, so adapter content never changes
			// the RecyclerView's own size.
			recyclerView.setHasFixedSize(true);
			switch (layoutMode) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}

			recyclerView.setLayoutManager(layoutManager);
			// The activity is passed as the click listener, so holder taps end in onItemClick.
			adapter = new PhotoAdapter(this, thumbnailSize, this);
			if (layoutMode == 1) {
				// Spacing is added only in grid mode; the list layout gets none.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Reloads into the same container that onCreate used.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		return super.onOptionsItemSelected(mi);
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery53748_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[],
										   @NonNull int[] grantResults) {
		// Only the wallpaper code is handled here. A grant resumes with pendingPosition; a denial
		// or cancellation (empty arrays) does nothing. Other codes go to the superclass.
		switch (requestCode) {
			case WRITE_WALLPAPER_PERMISSION_REQUEST_CODE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pendingPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Maps a grid position to an assets path, e.g. entry "a.jpg" to the folder path plus "/a.jpg".
	 * An empty array entry yields "", which callers treat as "no image". The grid's positions
	 * index both this array and the adapter's thumbnail array, so the two arrays must keep the
	 * same order and length.
	 */
	private String getAssetPath(int index) {
		String assetPath = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery53748_photo_files);
		if (!"".equals(photoFiles[index])) {
			assetPath = "Gallery53748/gallery_433481_451694_53748/" + photoFiles[index];
		}
		return assetPath;
	}

	private void setWallpaper(int index) {
		if (wallpaperEnabled) {
			// Two paths. On very old releases, when no chooser is preferred, the asset bytes go
			// straight to WallpaperManager. Otherwise the file is copied to shared storage and
			// handed to another app through a chooser.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
				String assetPath = getAssetPath(index);
				if (assetPath != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast, which may
						// arrive at once, finds it true.
						wallpaperPending = true;
						InputStream assetStream = getResources().getAssets().open(assetPath);
						WallpaperManager wm = WallpaperManager.getInstance(this);
						wm.setStream(assetStream);
						assetStream.close();
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (wallpaperEnabled) {
					String assetPath = getAssetPath(index);
					if (assetPath != "") {
						// Copied to public storage so a MediaStore content URI can be given to
						// other apps, which cannot read this app's assets.
						Uri destUri = copyAssetToStorage(index, wallpaperEnabled);
						File copiedFile = new File(destUri.getPath());
						String copiedFilePath = copiedFile.getAbsolutePath();
						ContentResolver cr = getContentResolver();
						// Looks up an existing MediaStore row whose DATA column equals the copied
						// file's path. A hit gives a content URI ending in the row id, e.g. id 42
						// becomes EXTERNAL_CONTENT_URI/42. On a miss, a row is inserted for the
						// file when it exists on disk.
						Cursor cursor = cr
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{copiedFilePath}, null
								);

						Uri pathToSet = null;
						if (cursor != null && cursor.moveToFirst()) {
							int idx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							int mediaId = cursor.getInt(idx);
							pathToSet = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));

						} else if (copiedFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, copiedFilePath);
							pathToSet = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) cursor.close();
						if (pathToSet != null) {
							// ATTACH_DATA with an image type lets the user pick a "set as" target.
							// The grant flags let that target read the content URI, and the
							// "mimeType" extra repeats the type for handlers that read it there.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(pathToSet, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// The chooser is started in a new task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooserIntent);
							} catch (ActivityNotFoundException e) {
								// When no app handles the chooser, a registered fallback handler
								// is used if there is one; otherwise the direct WallpaperManager
								// stream is used, as on old releases.
								if (WallpaperHelper.hasFallbackHandler()) {
									WallpaperHelper.handleFallback(this);
								} else {
									try {
										if (assetPath != "") {
											try {
												wallpaperPending = true;
												InputStream assetStream = getResources().getAssets().open(assetPath);
												WallpaperManager wm = WallpaperManager.getInstance(this);
												wm.setStream(assetStream);
												assetStream.close();
												getActivityTitleForAnalytics();
											} catch (IOException e1) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException e1) {
										return;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private Uri copyAssetToStorage(int index, boolean isWallpaper) {
		String assetPath = getAssetPath(index);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				String filename = assetUri.getLastPathSegment();
				String extension = filename.substring(filename.lastIndexOf("."));
				String localFilenameBase;
				String localFilenameExt;
				if (isWallpaper) {
					if (filename == null || "".equals(filename)) {
						localFilenameBase = "wallpaper";
						localFilenameExt = ".jpg";
					} else {
						localFilenameBase = "wallpaper";
						localFilenameExt = filename.substring(filename.lastIndexOf("."));
					}
				} else {
					if (filename == null || "".equals(filename)) {
						localFilenameBase = "image";
						localFilenameExt = ".jpg";
					} else {
						localFilenameBase = filename;
						localFilenameExt = extension;
					}
				}
				File destFile = null;
				File destFolder = null;
				Uri destUri = null;
				// Newer releases use the public Pictures directory API; older ones build the same
				// location by hand. Both use one named subfolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
				} else {
					destFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Watercolor Wallpapers");
				}
				if (!destFolder.exists()) {
					destFolder.mkdirs();
				}
				String destUriStr = destFolder.getAbsolutePath();
				if (destUriStr != null) {
					destUriStr = uniqueFileUri(destUriStr, localFilenameBase, localFilenameExt);
				}
				if (destUriStr != null) {
					destUri = Uri.parse(destUriStr);
					if (destUri != null) {
						destFile = new File(destUri.getPath());
					}
				}
				if (destFile != null) {
					try {
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
						copyStream(afd, destFile);
						// The scan broadcast is handled asynchronously, so the immediate
						// MediaStore query in setWallpaper can find no row yet; its insert branch
						// covers that case.
						Intent scanFileIntent
								= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
						sendBroadcast(scanFileIntent);
					} catch (IOException e) {
						// The copy error is only printed, and the URI is still returned to the
						// caller.
						e.printStackTrace();
					}
				}
				return destUri;
			}
		}
		return null;
	}

	private static String uniqueFileUri(String dirPath, String filenameBase, String filenameExt) {
		String destFilename = filenameBase + filenameExt;
		File file = new File(dirPath, destFilename);
		int number = 0;
		while (file.exists()) {
			destFilename = filenameBase + ++number + filenameExt;
			file = new File(dirPath, destFilename);
		}
		return "file://" + dirPath + File.separator + destFilename;
	}

	/**
	 * Copies the asset in 8 KB chunks until read returns -1, then closes both streams in finally.
	 * Any IOException, including one from close, is printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor src, File destFile) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[8192];
			is = new BufferedInputStream(src.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destFile));
			int count = -1;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Opens the detail activity, looked up by class name, and passes the tapped position as
	 * "index_position". CLEAR_TOP reuses an existing instance of that activity in the task. If the
	 * class cannot be found, the tap does nothing.
	 */
	@Override
	public void onItemClick(int position) {
		try {
			Class<?> childClass = Class.forName("com.mivorio.dev451694.app433481.Gallery53748_Content");
			Intent photoGalleryDetail = new Intent(this, childClass);
			photoGalleryDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			photoGalleryDetail.putExtra("index_position", position);
			Navigator.startActivity(this, photoGalleryDetail);
		} catch (ClassNotFoundException e) {
			// Ignore
		}
	}

	/**
	 * The menu item's id carries the adapter position and its group id carries the action, both
	 * set in ThumbnailHolder.onCreateContextMenu: 1 is wallpaper, 3 is share, 2 is consumed with
	 * no action. NO_POSITION goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(@NonNull MenuItem item) {
		int index = item.getItemId();
		if (index != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						this.permissionRequestCode = WRITE_WALLPAPER_PERMISSION_REQUEST_CODE;
						pendingPosition = index;
						// Without the storage permission, a rationale dialog is shown when Android
						// asks for one, and only its OK button requests the permission; otherwise
						// the request is made directly. The result arrives in
						// onRequestPermissionsResult. With the permission already held, the
						// wallpaper is set at once.
						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery53748.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												break;
										}
									}
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage(message)
										.setPositiveButton(android.R.string.ok, onClickListener)
										.setNegativeButton(android.R.string.cancel, onClickListener)
										.create().show();
							} else {
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										WRITE_WALLPAPER_PERMISSION_REQUEST_CODE);
							}

						} else {
							setWallpaper(index);
						}
					}
					return true;
				case 2:
					return true;
				case 3:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String imagePath = getAssetPath(index);
							if (imagePath != "") {
								// The asset path is appended to the provider authority, and the
								// type is fixed to image/jpeg whatever the file's extension.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + imagePath));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
							return true;
						}
					}
					// The event is reported as handled even when sharing is off or the path is
					// empty and no chooser starts.
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * The item count is the length of the thumbnail array. Each cell shows the asset at that
	 * position, loaded through the shared ImageCache at the square size computed in onCreate.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private ImageCache imageLoader = null;
		private ItemClickListener itemClickListener;
		private int thumbSize;
		int photoArrayRes = R.array.Gallery53748_photo_index_files;
		Resources r;
		String[] photoFiles;

		public PhotoAdapter(Context context, int size, ItemClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
			r = context.getResources();
			photoFiles = r.getStringArray(photoArrayRes);
			thumbSize = size;
			itemClickListener = clickListener;
		}

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
			if (thumbHolder != null)
				if (thumbHolder.thumbnail != null) {
					String imagePath = "Gallery53748/gallery_433481_451694_53748" + "/" + photoFiles[position];
					ImageLoadCallback imageLoadCallback = new ImageLoadCallback(thumbHolder.thumbnail, imagePath);
					// The tag is set to the path on every bind, so a recycled view carries the
					// current path. A drawable already in the cache is applied at once and the tag
					// cleared; a null result leaves the tag set and the image to
					// imageLoadCallback.
					thumbHolder.thumbnail.setTag(imagePath);
					BitmapDrawable imageDrawable = imageLoader.loadDrawable(imagePath, imageLoadCallback);
					if (imageDrawable != null) {
						thumbHolder.thumbnail.setImageDrawable(imageDrawable);
						thumbHolder.thumbnail.setTag(null);
					}
				}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			View picView = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(picView, thumbSize, itemClickListener);
		}

		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
				android.view.View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener clickListener;

			public ThumbnailHolder(View itemView, int thumbSize, ItemClickListener clickListener) {
				super(itemView);
				this.clickListener = clickListener;
				itemView.setOnClickListener(this);
				// The context menu listener is attached only when at least one of its entries can
				// appear.
				if (Gallery53748.wallpaperEnabled
						|| Gallery53748.shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Square cells of the width computed in onCreate. These params fit a
					// LinearLayout parent of the thumbnail view.
					LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
					thumbnail.setLayoutParams(thumbnailLayoutParams);
				}
			}

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onItemClick(getAdapterPosition());
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
											ContextMenu.ContextMenuInfo menuInfo) {
				// The position goes in as the item id, and groups 1 and 3 are the codes
				// onContextItemSelected switches on; a change here must match there.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (Gallery53748.wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (Gallery53748.shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}


	}

	/**
	 * Non-static so it can read and clear the activity's wallpaperPending. The toast appears only
	 * for changes this activity started with a direct stream, not for wallpaper changes made
	 * elsewhere.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
