package android.app.wallpaper;

// Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 type, which android-all 15 lacks.
public class WallpaperDescription {
}
