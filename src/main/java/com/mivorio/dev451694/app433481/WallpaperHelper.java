package com.mivorio.dev451694.app433481;

import android.app.Activity;
import android.content.Intent;

/**
 * How a photo becomes the wallpaper: through a "Set as" chooser, or, when no app takes
 * ACTION_ATTACH_DATA, through the system's wallpaper picker.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * True when an app takes an image through ACTION_ATTACH_DATA, so the chooser is used.
     */
    public static boolean isChooserPreferred() {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when a wallpaper picker exists.
     */
    public static boolean hasFallbackHandler() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void handleFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        return intent.resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }
}
