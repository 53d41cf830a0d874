/*
 * Tests the resize and preview screens against the local site. The tests check which file
 * image_key loads, wrapping with left and right, setting the crop as the wallpaper, the preview,
 * sharing, saving to the save folder and the developer-page menu item. Files are told apart by
 * colour, since each site file is one plain colour and wallpaperColor reads it straight from the
 * file on disk. Save failures are forced by putting a plain file where the save folder goes, and
 * each test deletes it again before going on.
 */
package com.garreza.flowerwallpapers;

import static com.garreza.flowerwallpapers.RunApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;

@RunWith(RobolectricTestRunner.class)
public class FlowerWallpaperScreensTest {
	/**
	 * The folder the app is expected to save into, under external storage.
	 */
	private final File saveFolder = new File(Environment.getExternalStorageDirectory(), "Flower Wallpapers");

	/** The colour of the site's wallpaper file n, each a plain colour of its own. */
	static int wallpaperColor(int n) {
		// The path is relative to the working directory, so the tests must run from the project
		// root or decodeFile gives null.
		return BitmapFactory.decodeFile("stubs/site/Wallpapers/FlowerWallpapers/flowers_hd_" + n + ".jpg").getPixel(0, 0);
	}

	static int shownColor(ImageView view) {
		// Pixel (0,0) is enough, because each file is a single colour.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** Puts a plain file where the save folder goes, so that no image can be saved there. */
	private void blockSaveFolder() throws Exception {
		// listFiles returns null when the folder doesn't exist, so both callers first make a save
		// that creates it.
		for (File file : saveFolder.listFiles()) {
			file.delete();
		}
		saveFolder.delete();
		// An empty file with the folder's name makes creating the folder, and so any save into it,
		// fail.
		new FileOutputStream(saveFolder).close();
	}

	@Before
	public void setUp() throws Exception {
		RunApp.startSite();
	}

	private FlowerResizeWallpActivity startResize(Integer imageKey) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowerResizeWallpActivity.class);
		// Leaving the extra out, rather than passing -1, exercises the screen's path for a missing
		// key.
		if (imageKey != null) {
			intent.putExtra("image_key", imageKey);
		}
		return Robolectric.buildActivity(FlowerResizeWallpActivity.class, intent).setup().get();
	}

	/** Waits for the wallpaper task and checks that it set a wallpaper of the display's size. */
	private void assertWallpaperSet(Activity activity) throws Exception {
		// Setting the wallpaper runs asynchronously and reports by toast, so the test waits for
		// the toast before reading the wallpaper.
		runUntil(() -> "Wallpaper has been set".equals(ShadowToast.getTextOfLatestToast()));
		// FLAG_SYSTEM selects the home-screen wallpaper, whose size must equal the display's width
		// and height in pixels.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		DisplayMetrics display = activity.getResources().getDisplayMetrics();
		assertEquals(display.widthPixels, wallpaper.getWidth());
		assertEquals(display.heightPixels, wallpaper.getHeight());
	}

	@Test
	public void resizeLoadsTheWallpaperAfterImageKeyAndWithoutOneShowsToast() {
		// Keys are zero-based, so image_key 2 shows file 3.
		assertEquals(wallpaperColor(3), shownColor(startResize(2).cropImageView));
		startResize(null);
		assertEquals("Can't set Image, Please try other", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leftAndRightWrapAround() {
		FlowerResizeWallpActivity activity = startResize(0);
		// From key 0, left wraps to the last file, 20, and right then wraps back to 1.
		activity.findViewById(R.id.left_button).performClick();
		assertEquals(wallpaperColor(20), shownColor(activity.cropImageView));
		activity.findViewById(R.id.right_button).performClick();
		assertEquals(wallpaperColor(1), shownColor(activity.cropImageView));
		activity.findViewById(R.id.right_button).performClick();
		assertEquals(wallpaperColor(2), shownColor(activity.cropImageView));
	}

	@Test
	public void setMakesTheCropTheWallpaper() throws Exception {
		FlowerResizeWallpActivity activity = startResize(6);
		activity.findViewById(R.id.set_button).performClick();
		assertWallpaperSet(activity);
		// Setting the wallpaper also leaves the crop in AppState.currentBitmap, and with the
		// whole-image crop its colour is file 7's.
		assertEquals(wallpaperColor(7), AppState.currentBitmap.getPixel(0, 0));
	}

	@Test
	public void previewShowsTheCropAndItsSetMakesItTheWallpaper() throws Exception {
		FlowerResizeWallpActivity resize = startResize(9);
		resize.findViewById(R.id.preview_button).performClick();
		// Preview hands the crop over through AppState.currentBitmap, which has file 10's colour
		// for key 9.
		Intent started = shadowOf(resize).getNextStartedActivity();
		assertEquals(FlowerShowDemoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(wallpaperColor(10), AppState.currentBitmap.getPixel(0, 0));

		FlowerShowDemoActivity demo = Robolectric.buildActivity(FlowerShowDemoActivity.class, started).setup().get();
		// assertSame requires the demo screen to show that exact bitmap object.
		assertSame(AppState.currentBitmap, ((BitmapDrawable) ((ImageView) demo.findViewById(R.id.image_view)).getDrawable()).getBitmap());
		demo.findViewById(R.id.set_button).performClick();
		assertWallpaperSet(demo);
	}

	@Test
	public void shareSavesTheImageAndOffersItAndOfflineShowsToast() throws Exception {
		FlowerResizeWallpActivity activity = startResize(0);
		activity.findViewById(R.id.share_button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent, whose stream URI must point at a file saved in the
		// save folder with file 1's colour.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(saveFolder, shared.getParentFile());
		assertEquals(wallpaperColor(1), BitmapFactory.decodeFile(shared.getPath()).getPixel(0, 0));

		// With the folder blocked, a second share must fail with a toast and start nothing.
		blockSaveFolder();
		activity.findViewById(R.id.share_button).performClick();
		assertEquals("Image not saved, Try again", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Removing the blocking file lets later saves succeed again.
		saveFolder.delete();
		// With currentBitmap cleared and no image_key, the new screen has nothing to save, so
		// sharing must give the same toast.
		AppState.currentBitmap = null;
		FlowerResizeWallpActivity noImage = startResize(null);
		noImage.findViewById(R.id.share_button).performClick();
		assertEquals("Image not saved, Try again", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(noImage).getNextStartedActivity());

		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// Offline, sharing must show the network toast and start nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.findViewById(R.id.share_button).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network is not available!"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void menuOfBothScreensSavesToSdAndOpensTheDeveloperPage() throws Exception {
		FlowerResizeWallpActivity resize = startResize(0);
		Activity demo = Robolectric.buildActivity(FlowerShowDemoActivity.class).setup().get();
		// The same save, failed save and developer-page checks run on both screens.
		for (Activity activity : new Activity[] { resize, demo }) {
			shadowOf(activity).clickMenuItem(R.id.save_to_sd);
			String toast = ShadowToast.getTextOfLatestToast();
			// The toast names the saved path. Stripping its prefix leaves a path that must lie in
			// the save folder, start with wallpaper_ and exist.
			String saved = toast.replaceFirst("^Image has been saved to ", "");
			assertTrue(toast, saved.startsWith(saveFolder.getPath() + "/wallpaper_") && new File(saved).isFile());
			blockSaveFolder();
			shadowOf(activity).clickMenuItem(R.id.save_to_sd);
			assertEquals("Image not saved, Try again", ShadowToast.getTextOfLatestToast());
			saveFolder.delete();
			shadowOf(activity).clickMenuItem(R.id.more_apps);
			assertEquals("https://play.google.com/store/apps/developer?id=" + AppState.developerId,
					shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}
}
