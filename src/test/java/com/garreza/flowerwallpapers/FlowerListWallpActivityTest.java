/*
 * Checks the wallpaper grid end to end against the local site: the cell count, the first
 * thumbnail's colour, and that tapping cell 4 starts the resize screen with image_key 4 showing
 * file 5. Colours identify files because each site file is one plain colour, so pixel (0,0) tells
 * them apart.
 */
package com.garreza.flowerwallpapers;

import static com.garreza.flowerwallpapers.FlowerWallpaperScreensTest.shownColor;
import static com.garreza.flowerwallpapers.FlowerWallpaperScreensTest.wallpaperColor;
import static com.garreza.flowerwallpapers.RunApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowerListWallpActivityTest {
	@Test
	public void listShowsTheWallpapersAndOpensTheTappedOne() throws Exception {
		RunApp.startSite();
		FlowerListWallpActivity list = Robolectric.buildActivity(FlowerListWallpActivity.class).setup().get();
		GridView grid = list.gridView;
		assertEquals(20, grid.getAdapter().getCount());
		// Thumbnails arrive from worker threads, so the main looper is pumped until cell 0 has a
		// drawable.
		runUntil(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0)).getDrawable() != null);
		assertEquals(wallpaperColor(1), shownColor((ImageView) grid.getChildAt(0)));

		grid.performItemClick(null, 4, 4);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(FlowerResizeWallpActivity.class.getName(), started.getComponent().getClassName());
		// The key stays zero-based, and the resize screen built from this intent shows file 5.
		assertEquals(4, started.getIntExtra("image_key", -1));
		FlowerResizeWallpActivity resize = Robolectric.buildActivity(FlowerResizeWallpActivity.class, started).setup().get();
		assertEquals(wallpaperColor(5), shownColor(resize.cropImageView));
	}
}
