package com.mivorio.dev451694.app433481;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Features that the device may turn off.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /**
     * True where the device doesn't support or allow setting a wallpaper.
     */
    public static boolean isWallpaperDisabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
