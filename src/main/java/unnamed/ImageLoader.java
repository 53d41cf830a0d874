/*
 * Loads images by URL, both for views and for callers that need a bitmap directly. All instances
 * share one static cache and one pool of three threads. displayImage shows a cached bitmap at
 * once; otherwise it clears the view, downloads on a worker and posts the result to the main
 * thread. loadBitmap blocks its caller until a worker returns. Both go through getBitmap: a cache
 * lookup, then AppState.download and a decode.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads images on worker threads and keeps them in a memory cache by url. */
public class ImageLoader {
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService workers = Executors.newFixedThreadPool(3);
	// The url each view waits for. A recycled view gets a new url, and an older download is not shown in it.
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler mainHandler;

	public ImageLoader(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	public void displayImage(final String url, final ImageView imageView) {
		wanted.put(imageView, url);
		Bitmap cached = cache.get(url);
		// When the URL is not cached this sets null, which clears whatever a recycled view showed
		// before.
		imageView.setImageBitmap(cached);
		if (cached != null) {
			return;
		}
		workers.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = getBitmap(url);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the main thread, where displayImage also writes to wanted,
							// so this check and the set below cannot interleave with a newer
							// request.
							if (url.equals(wanted.get(imageView))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (IOException e) {
					// A failed download leaves the view blank. Nothing was cached, so the next
					// displayImage for this URL tries again.
					e.printStackTrace();
				}
			}
		});
	}

	/** Downloads on a worker thread, as the main thread may not use the network, and waits for it. */
	public Bitmap loadBitmap(final String url) throws Exception {
		// get() blocks the caller, and a worker's IOException comes back wrapped in an
		// ExecutionException.
		return workers.submit(new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws IOException {
				return getBitmap(url);
			}
		}).get();
	}

	private static Bitmap getBitmap(String url) throws IOException {
		Bitmap bitmap = cache.get(url);
		// If two threads miss the same URL, both download it, and the later put replaces the
		// earlier bitmap.
		if (bitmap == null) {
			byte[] data = AppState.download(url);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// decodeByteArray returns null for bytes that are not an image. Turning that into an
			// IOException keeps null out of the cache.
			if (bitmap == null) {
				throw new IOException("Not an image: " + url);
			}
			cache.put(url, bitmap);
		}
		return bitmap;
	}
}
