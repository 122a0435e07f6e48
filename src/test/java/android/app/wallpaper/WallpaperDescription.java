package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its method signatures,
 * and the Android 15 jar that sdk=35 runs on lacks it: without this empty stand-in, the first use
 * of WallpaperManager in a test throws NoClassDefFoundError.
 */
public final class WallpaperDescription {
}
