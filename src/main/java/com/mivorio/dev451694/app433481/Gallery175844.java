/*
 * Shows the app's bundled asset photos in a grid and lets the user open one, set it as wallpaper,
 * or share it. onCreate sizes square thumbnails from the display and attaches a PhotoAdapter; its
 * view holders send taps to onItemClick, which opens the detail screen with the index. Long
 * presses build a context menu whose group id picks the action and whose item id carries the
 * adapter position, and onContextItemSelected decodes both. A wallpaper request first checks the
 * storage write permission, keeping the position in pendingPosition until
 * onRequestPermissionsResult resumes it. setAsWallpaper then exports the asset, registers it with
 * MediaStore and offers an attach-data chooser, and wallpaperPending lets WallpaperReceiver toast
 * the result once.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

public class Gallery175844 extends MivorioActivity
  implements ItemClickListener
{
  /**
   * Static so the static nested view holder can read it; it gates both the share menu entry and
   * the handling of group 3.
   */
  private static boolean shareEnabled = true;

  /**
   * Read once when the class loads; it controls the wallpaper menu entry and every wallpaper path
   * below.
   */
  private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

  PhotoAdapter adapter;
  protected RecyclerView.LayoutManager layoutManager;
  protected RecyclerView recyclerView;
  /**
   * -1 marks the theme id as not yet resolved; onCreate fills it from AppIdProvider.
   */
  int themeId = -1;

  private int cachedIndex = -1;
  /**
   * Adapter position of the photo whose wallpaper request waits for the permission answer.
   */
  private int pendingPosition;
  /**
   * Set just before a stream goes to WallpaperManager and cleared on failure or once the receiver
   * has toasted, so only changes started here show the success message.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();


  /**
   * Value passed to requestPermissions; 2 is the code that onRequestPermissionsResult turns back
   * into a wallpaper request.
   */
  int permissionRequestCode;
  private int thumbnailSize = 0;
  private int columnCount = 0;

  /**
   * 1 gives a grid with spacing; 0 or any other value gives a vertical list.
   */
  private int layoutType = 1;


  private Uri exportPhoto(int position, boolean setWallpaper) {
    Uri photoUrl = null;

    String assetPath = getPhotoPath(position);
    if ((assetPath == "") || ((photoUrl = Uri.parse(assetPath)) == null)) return null;
    String fileName = photoUrl.getLastPathSegment();
    // The extension keeps its dot, e.g. ".png", because buildUniqueFileUrl appends it directly to
    // the base name.
    String extension = fileName.substring(fileName.lastIndexOf("."));
    if (setWallpaper) {
      if ((fileName == null) || ("".equals(fileName))) {
        fileName = "wallpaper";
        extension = ".jpg";
      } else {
        extension = fileName.substring(fileName.lastIndexOf("."));
        fileName = "wallpaper";
      }
    } else if ((fileName == null) || ("".equals(fileName))) {
      fileName = "image";
      extension = ".jpg";
    }

    File path;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
    {
      // From Froyo on the public Pictures directory comes from the platform API; older versions
      // build the same path by hand.
      path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Watercolor Wallpapers");
    }
    else
    {
      path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"  + File.separator + "Watercolor Wallpapers");
    }

    if (!path.exists())
    {
      path.mkdirs();
    }
    String targetPath = path.getAbsolutePath();
    if (targetPath != null) {
      targetPath = buildUniqueFileUrl(targetPath, fileName, extension);
    }
    Uri targetUri = null;
    if (targetPath != null) {
      targetUri = Uri.parse(targetPath);
    }
    File targetFile = null;
    if (targetUri != null) {
      targetFile = new File(targetUri.getPath());
    }
    if (targetFile != null) {
      try {
        copyAsset(getResources().getAssets().openFd(assetPath), targetFile);
        // The scan makes the copy visible to the gallery and lets the MediaStore lookup in
        // setAsWallpaper find its row.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    
    return targetUri;
  }

  private static String buildUniqueFileUrl(String folderPath, String baseFilename, String extension)
  {
    String fileName = baseFilename + extension;
	File file = new File(folderPath, fileName);
    for (int idx = 1; file.exists(); ++idx) {
      fileName = baseFilename + idx + extension;
      file = new File(folderPath, fileName);
    }

    return "file://" + folderPath + File.separator + fileName;
  }

  /**
   * Streams the asset into the target file in 8 KB chunks. Both streams are closed in the finally
   * block, and an IOException is logged and then rethrown to the caller.
   */
  private static void copyAsset(AssetFileDescriptor sourceFd, File targetFile)
    throws IOException
  {
    InputStream in = null;
    OutputStream out = null;
    try
    {
      byte[] buffer = new byte[8192];

      in = new BufferedInputStream(sourceFd.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(targetFile));

      int bytesRead = 0;
      while ((bytesRead = in.read(buffer)) != -1)
      {
        out.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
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
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Turns a position into an asset path under the gallery folder, or "" when the array entry is
   * empty. The adapter lists names from Gallery175844_photo_index_files, while this reads
   * Gallery175844_photo_files at the same position, so both arrays must keep the same order and
   * length.
   */
  private String getPhotoPath(int index) {
    String[] photoFiles = getResources().getStringArray(R.array.Gallery175844_photo_files);
    String filename = photoFiles[index];

    String path = "";
    if (!"".equals(filename)) {
      path = "Gallery175844/gallery_433481_451694_175844/" + filename;
    }
    return path;
  }
  
  /**
   * Gingerbread and later, or a preferred chooser, take the export and chooser route; older
   * platforms write the asset stream straight to WallpaperManager.
   */
  private void setAsWallpaper(int position)  {
    if (!wallpaperEnabled) return;
    // Old platforms set the wallpaper directly unless a chooser is required
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.isChooserPreferred())) {
      if (!wallpaperEnabled) return;
      String path = getPhotoPath(position);
      
      if (path != "") {
    	Uri imageUri = exportPhoto(position, wallpaperEnabled);
        File file = new File(imageUri.getPath());
        String filePath = file.getAbsolutePath();
        // Looks for an existing MediaStore row with this file path so its _ID can form a content
        // URI. If there is none and the file exists, a new row is inserted instead.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] {
                filePath }, null);
        Uri photoUri = null;
        if ((cursor != null) && cursor.moveToFirst()) {
        	int photoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        	photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
        } else if (file.exists()) {
        	ContentValues values = new ContentValues();
        	values.put(MediaStore.Images.Media.DATA, filePath);
        	photoUri= getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) cursor.close();
        if (photoUri != null) {
        	// ACTION_ATTACH_DATA with an image type lets apps that accept photos, such as
        	// wallpaper pickers, receive it. The grant flags let the chosen app open the content
        	// URI.
        	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        	intent.setDataAndType(photoUri, "image/*");
        	intent.putExtra("mimeType", "image/*");
        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);  
        	Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        	chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	getActivityTitleForAnalytics();
        
            try {
        		startActivity(chooser);
        	} catch (ActivityNotFoundException ex) {
                // When no activity can take the chooser, a helper fallback is used if one exists;
                // otherwise the asset is applied directly.
                if (WallpaperHelper.hasFallbackHandler()) {
                  WallpaperHelper.handleFallback(this);
                } else {
		          try {
		            if (path != "") {
		              // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
		              // follows finds the flag and shows the success toast.
		              wallpaperPending = true;
		              InputStream stream = getResources().getAssets().open(path);
		              WallpaperManager.getInstance(this).setStream(stream);
		              stream.close();
		              getActivityTitleForAnalytics();
		            }
		          } catch (IOException ex2) {
		            wallpaperPending = false;
		            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		          } catch (NullPointerException ex3) {
		            // ignored
		          }
                }
        	}
        }
      }
    } else if (wallpaperEnabled) {
      // Direct path. No export, MediaStore entry or chooser is involved, only the asset stream.
      String assetPath = getPhotoPath(position);
      if (assetPath != "") {
        try {
          wallpaperPending = true;
          InputStream stream = getResources().getAssets().open(assetPath);
          WallpaperManager.getInstance(this).setStream(stream);
          stream.close();
          getActivityTitleForAnalytics();
        } catch (IOException ex) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  @Override
  public final void onItemClick(int index) {
    try {
      Class activityClass = Class.forName("com.mivorio.dev451694.app433481.Gallery175844_Content");
      Intent i = new Intent(this, activityClass);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.putExtra("index_position", index);
      Navigator.startActivity(this, i);
    } catch (ClassNotFoundException ex) {
    }
  }

  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery175844_activity_title);
  }

  protected String getActivityTypeForAnalytics()
  {
    return "Photo Index";
  }

  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  protected boolean isDetailActivity() {
    return false;
  }

  protected boolean isParentReachable() {
    // Delegates to the shared static helper with the "material" key.
    return parentChecker.isReachable(this, "material");
  }

  protected boolean isToolbarEnabled() {
    return true;
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Item ids carry the adapter position, and group ids pick the action: 1 is wallpaper, 2 is
   * consumed with no action, 3 is share. Anything else goes to the superclass.
   */
  public boolean onContextItemSelected(MenuItem item)
  {
    boolean result;
    int index = item.getItemId();
    if (index != -1)
        switch (item.getGroupId()) {
        case 1:
            if (!wallpaperEnabled) {
				result = true;
			} else {
				// The request code and position are stored before asking, so both the rationale
				// dialog and onRequestPermissionsResult can use them later.
				permissionRequestCode = 2;
				pendingPosition = index;
	            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	              // The rationale dialog is shown when the platform asks for it; only OK goes on
	              // to request the permission.
	              if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	                    String message = getString(R.string.file_save_permission_request);
	                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
	                    {
	                      public final void onClick(DialogInterface dialog, int which) {
	                        switch (which) {
	                        default:
	                        	return;
	                        // Cancel just closes the dialog without requesting.
	                        case DialogInterface.BUTTON_POSITIVE:
	                            ActivityCompat.requestPermissions(Gallery175844.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
	                            return;
	                        }
	                      }
	                    };
	                    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	              } else {
	            	    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
	                }
	              result = true;
	            } else {
	            	// The permission is already granted, so the wallpaper is set at once.
	            	setAsWallpaper(pendingPosition);
	                result = true;
                }
            }
    		break;
        case 2:
            result = true;
            break;
        case 3:
            if (!shareEnabled) {
				result = true;
			} else {
                Intent intent = null;
    		    if (shareEnabled) {
    	              // Shares through the app's asset content provider by appending the asset
    	              // path to its authority, so no file is copied. The chooser is built only for
    	              // a non-empty path.
    	              Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	              shareIntent.setType("image/jpeg");
    	              String assetPath = getPhotoPath(index);
    	              if (assetPath != "") {
    	            	shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/" + assetPath));
    	            	intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
    	              }
                }
                if (intent != null)
                  startActivity(intent);
                result = true;
            }
    		break;
        default:
            result = super.onContextItemSelected(item);
    		break;
        }
    else {
        // An item id of -1 comes from getAdapterPosition when the holder had no bound position;
        // such items are left to the superclass.
        result = super.onContextItemSelected(item);
    }
    return result;
  }

  public void onCreate(Bundle savedInstanceState) {
    // The wallpaper receiver is registered here and unregistered in onDestroy; the two calls must
    // stay paired.
    super.onCreate(savedInstanceState);

    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, filter);
    
    if (themeId == -1) {
      themeId = AppIdProvider.getId(this);
    }
    setToolbarTitle(R.string.Gallery175844_activity_title);
    recyclerView = ((RecyclerView) findViewById(R.id.recycler));

    if (recyclerView != null) {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Aims for about a third of the shorter side, then rounds the column count up so
        // thumbnails are never wider than that. For example, 1920x1080 gives min(640, 360) = 360,
        // and 1920 / 360 = 5 with a remainder, so 6 columns of 1920 / 6 = 320 px.
        int preferredWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
        columnCount = (display.getWidth() / preferredWidth);
        if (columnCount < ((double) display.getWidth() / preferredWidth)) {
			columnCount++;
		}
        preferredWidth = display.getWidth() / columnCount;
        thumbnailSize = preferredWidth;
        
        recyclerView.setHasFixedSize(true);
      switch (layoutType) {
      case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
      case 1:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
        layoutManager = new LinearLayoutManager(this);
        break;
      }
      recyclerView.setLayoutManager(layoutManager);
      adapter = new PhotoAdapter(this, thumbnailSize, this);
      if (layoutType == 1) {
		// Spacing is added only in grid mode.
		recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
	}
      recyclerView.setAdapter(adapter);
    }
    // Fills contentAdLayout; onDelayedAdLoad repeats the same call.
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }

  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }

  public void onDestroy()
  {
    super.onDestroy();

    unregisterReceiver(wallpaperReceiver);
    
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    return super.onOptionsItemSelected(item);
  }

  protected void onPause()
  {
    super.onPause();
  }

  /**
   * Only request code 2 is handled here, by resuming the stored wallpaper request; other codes go
   * to the superclass.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
    default:
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults); return;
    case 2:
      // grantResults is empty when the request was interrupted.
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
		setAsWallpaper(pendingPosition);
	}
    }
  }

  protected void onResume()
  {
    super.onResume();
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onStop()
  {
    super.onStop();
  }

  protected void setContentView()
  {
    setContentView(R.layout.photo_index_main);
  }

  /**
   * Inner class so it can read and clear the activity's wallpaperPending flag. Wallpaper changes
   * made outside this screen show no toast.
   */
  private final class WallpaperReceiver extends BroadcastReceiver
  {
    private WallpaperReceiver()
    {}

    public final void onReceive(Context context, Intent intent)
    {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Static adapter that reads the file names once in its constructor; the item count is the length
   * of that array.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter
  {
    String[] photoFiles;
    int photoFilesArrayId = R.array.Gallery175844_photo_index_files;
    private final LayoutInflater inflater;
    Resources resources;
    private ImageCache imageLoader = null;
    private int thumbnailSize;
    private ItemClickListener clickListener;

    public PhotoAdapter(Context context, int photoThumbnailSize, ItemClickListener listener)
    {
      inflater = LayoutInflater.from(context);

      imageLoader = ImageCache.getInstance(context);
      resources = context.getResources();
      photoFiles = resources.getStringArray(photoFilesArrayId);
      this.thumbnailSize = photoThumbnailSize;
      clickListener = listener;
    }

    public final int getItemCount() {
      return photoFiles.length;
    }

    /**
     * The view is tagged with its asset path before the load starts. When the cache already holds
     * the drawable, it is shown at once and the tag is cleared.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
		if ((holder != null) && (holder.thumbnail != null)) {
		  String assetPath = "Gallery175844/gallery_433481_451694_175844/" + photoFiles[position];
		  ImageLoadCallback loadCallback = new ImageLoadCallback(holder.thumbnail, assetPath);
		  holder.thumbnail.setTag(assetPath);
		  BitmapDrawable thumb = imageLoader.loadDrawable(assetPath, loadCallback);
		  if (thumb != null) {
		    holder.thumbnail.setImageDrawable(thumb);
		    holder.thumbnail.setTag(null);
		  }
		}
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      return new PhotoViewHolder(view, thumbnailSize, clickListener);
    }

    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
    {
      private ItemClickListener clickListener;
      ImageView thumbnail = null;

      public PhotoViewHolder(View v, int photoThumbnailSize, ItemClickListener listener) {
        super(v);
        clickListener = listener;
        v.setOnClickListener(this);
        // The context menu listener is attached only when at least one menu action is enabled.
        if ((wallpaperEnabled) || (shareEnabled)) {
		    v.setOnCreateContextMenuListener(this);
		}
        thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
        // Forces a square thumbnail with the size computed in onCreate.
        if (thumbnail != null)
          thumbnail.setLayoutParams(new LinearLayout.LayoutParams(photoThumbnailSize, photoThumbnailSize));
      }

      public final void onClick(View v)
      {
        if (clickListener != null) {
          int itemPosition = getAdapterPosition();
          clickListener.onItemClick(itemPosition);
        }
      }

      public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int itemPosition = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
          // The item id carries the position and group 1 marks the wallpaper action, matching the
          // switch in onContextItemSelected.
          menu.add(1, itemPosition, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          menu.add(3, itemPosition, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }
}
