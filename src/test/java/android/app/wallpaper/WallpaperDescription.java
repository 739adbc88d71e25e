// Host gap, not app code: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which
// SDK 35's android-all lacks, so WallpaperManager fails to load without it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
