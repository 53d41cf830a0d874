/*
 * Holds app-wide static settings and state shared by the screens, plus helpers that check the
 * network and download bytes over HTTP. loadApps fetches a JSON array of apps and fills the static
 * list in AppItem, which screens read through getAppItems. download is also the path ImageLoader
 * uses to fetch images. Every field is static, so a value one screen sets, such as currentBitmap,
 * is seen by the next screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class AppState {
	public static String appName;
	public static String appTitle = "";
	// A placeholder: the developer's id on the store's developer page is not known.
	public static String developerId = "FlowerWallpapersDeveloper";
	/**
	 * The number of wallpapers the list shows; the site's files are numbered from 1 up to this
	 * value.
	 */
	public static int imageCount = 20;
	/**
	 * Passes a bitmap between screens: the tests show the resize screen storing its crop here
	 * before the preview screen reads it.
	 */
	public static Bitmap currentBitmap;
	public static boolean showStartAppAd = true;
	public static boolean showFullScreenVideo = true;
	// A placeholder for the ad network's placement id.
	public static String fullScreenVideoPlacementId = "placement-id";

	private static final String APPS_URL = "http://www.wallpapers.example/Wallpapers/apps.json";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// A null network means offline, and a network that exists but is not connected also counts
		// as unavailable.
		return network != null && network.isConnected();
	}

	/**
	 * Replaces the app list with the developer's apps from the web site. When the download or the
	 * JSON fails, the list keeps what it had.
	 */
	public static void loadApps() {
		try {
			// The whole body is read into memory before parsing. Any failure lands in the catch
			// below, including a refused connection, bad JSON or a missing key in one entry.
			JSONArray array = new JSONArray(new String(download(APPS_URL), "UTF-8"));
			// Entries are built in a separate list and swapped in only after every one has parsed,
			// so a bad third entry leaves the old list whole.
			ArrayList<AppItem> loaded = new ArrayList<AppItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject app = array.getJSONObject(i);
				loaded.add(new AppItem(app.getString("name"), app.getString("imageUrl"), app.getString("packageName")));
			}
			AppItem.appItems.clear();
			AppItem.appItems.addAll(loaded);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads 8 KiB chunks until the stream ends and returns all the bytes. The stream is closed in
	 * finally even if a read throws, and a failed open throws before anything needs closing.
	 */
	public static byte[] download(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static class AppItem {
		/**
		 * A shared, mutable list that getAppItems returns as it is. loadApps replaces its contents
		 * in place, so a reference someone already holds sees the new apps.
		 */
		private static final ArrayList<AppItem> appItems = new ArrayList<AppItem>();
		private final String name;
		private final String imageUrl;
		private final String packageName;

		AppItem(String name, String imageUrl, String packageName) {
			this.name = name;
			this.imageUrl = imageUrl;
			this.packageName = packageName;
		}

		public String getName() {
			return name;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getPackageName() {
			return packageName;
		}

		public static ArrayList<AppItem> getAppItems() {
			return appItems;
		}
	}
}
