// An empty stand-in for an Android SDK 36 class that Robolectric 4.18.1's WallpaperManager shadow
// names and the SDK 35 android-all jar lacks; without it the first use of WallpaperManager throws
// NoClassDefFoundError. It is on the test class path only.
package android.app.wallpaper;

public class WallpaperDescription {
}
