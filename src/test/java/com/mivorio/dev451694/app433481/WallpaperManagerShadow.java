package com.mivorio.dev451694.app433481;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Robolectric 4.18.1's own WallpaperManager shadow, which names
 * android.app.wallpaper.WallpaperDescription: SDK 35's android-all lacks that class, so loading the
 * shadow fails as soon as WallpaperManager is touched.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

    @Implementation
    protected boolean isWallpaperSupported() {
        return true;
    }

    @Implementation
    protected boolean isSetWallpaperAllowed() {
        return true;
    }
}
