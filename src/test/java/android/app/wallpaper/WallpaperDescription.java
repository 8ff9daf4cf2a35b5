package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which SDK 35 lacks; without
 * it WallpaperManager cannot even be initialised under the tests' sdk=35.
 */
public final class WallpaperDescription {
}
