/*
 * Tests the app list screen against the local site. The tests cover loading and drawing three
 * apps, the offline dialog and its retry, and taps on cells and on the title. They also cover the
 * rating dialog on back, the menu, and a failed reload that keeps the old list. Every test starts
 * the site first, and startLoaded waits until all three cells exist. Offline paths are reached by
 * clearing the connectivity shadow's active network, and the saved online info lets a test switch
 * back.
 */
package com.garreza.flowerwallpapers;

import static com.garreza.flowerwallpapers.RunApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.AppState.AppItem;

@RunWith(RobolectricTestRunner.class)
public class FlowerMyAdsActivityTest {
	private final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(ConnectivityManager.class);
	/**
	 * Captured when the test object is built, before any test clears the network, so it can be
	 * restored later.
	 */
	private final NetworkInfo online = connectivity.getActiveNetworkInfo();

	@Before
	public void setUp() throws Exception {
		RunApp.startSite();
	}

	private FlowerMyAdsActivity startLoaded() throws Exception {
		FlowerMyAdsActivity activity = Robolectric.buildActivity(FlowerMyAdsActivity.class).setup().get();
		// Three because the site's list has three apps; loading finishes asynchronously, so the
		// main looper must be pumped until the cells appear.
		runUntil(() -> activity.gridView.getChildCount() == 3);
		return activity;
	}

	/**
	 * Returns the newest AlertDialog after failing the test if it is dismissed or has another
	 * title.
	 */
	private AlertDialog latestDialog(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	/** Clicks a dialog's button; the dialog hands the click on through the main looper. */
	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsEveryAppWithNameAndIcon() throws Exception {
		GridView grid = startLoaded().gridView;
		String[] names = { "Rose Wallpapers", "Tulip Wallpapers", "Lotus Wallpapers" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.app_name)).getText());
			ImageView icon = (ImageView) grid.getChildAt(i).findViewById(R.id.appicon);
			runUntil(() -> icon.getDrawable() != null);
			// The icons on the site are 64 pixels wide, so this shows that the downloaded bitmap
			// reached the cell.
			assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void offlineStartAsksForConnectionAndItsOkLoadsOnceOnline() throws Exception {
		// A null active network is what isNetworkAvailable treats as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		FlowerMyAdsActivity activity = Robolectric.buildActivity(FlowerMyAdsActivity.class).setup().get();
		AlertDialog dialog = latestDialog("No Working Internet Connection Found");
		// The dialog can't be cancelled by back or by a touch outside it, so its button is the
		// only way on.
		assertFalse(shadowOf(dialog).isCancelable());
		// No adapter yet shows that an offline start did not begin loading.
		assertNull(activity.gridView.getAdapter());

		// Still offline, so the button only brings the same dialog up again, as the next line
		// checks.
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		AlertDialog again = latestDialog("No Working Internet Connection Found");
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Holds the retry load back in the task queue until the title has been tapped.
		CountDownLatch held = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time in order, so this blocking task keeps the
		// retry's load, queued after it, from starting.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
		});
		click(again, AlertDialog.BUTTON_NEUTRAL);
		// While the retry load runs, the title shows the wait dialog instead of the list.
		activity.findViewById(R.id.textview).performClick();
		latestDialog("Processing Data");
		// Nothing may start while the load is pending.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Releases the queue, so the retry load runs and fills the grid.
		held.countDown();
		runUntil(() -> activity.gridView.getChildCount() == 3);
	}

	@Test
	public void tappingACellOpensThatAppsStorePage() throws Exception {
		FlowerMyAdsActivity activity = startLoaded();
		// Cell 1 must open its app's store page through a market: URI built from that app's
		// package name.
		activity.gridView.performItemClick(activity.gridView.getChildAt(1), 1, 1);
		assertEquals("market://details?id=com.example.tulipwallpapers",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// With nothing to handle market:, the web store page opens.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		// A browser activity that accepts http VIEW intents, so the web fallback has somewhere to
		// go.
		ComponentName browser = new ComponentName("com.example.browser", "Browser");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
		activity.gridView.performItemClick(activity.gridView.getChildAt(2), 2, 2);
		assertEquals("http://play.google.com/store/apps/details?id=com.example.lotuswallpapers",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void tappingTheTitleOpensTheWallpaperListAndOfflineAsksForConnection() throws Exception {
		FlowerMyAdsActivity activity = startLoaded();
		activity.findViewById(R.id.textview).performClick();
		assertEquals(FlowerListWallpActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Offline, the same title tap must show the connection dialog and start nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.findViewById(R.id.textview).performClick();
		latestDialog("No Working Internet Connection Found");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backShowsTheRatingPrompt() throws Exception {
		FlowerMyAdsActivity rated = startLoaded();
		// Back shows a rating dialog titled with the activity's title instead of closing at once.
		rated.onBackPressed();
		// The positive button opens this app's own store page and finishes the activity.
		click(latestDialog(rated.getTitle().toString()), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.garreza.flowerwallpapers",
				shadowOf(rated).getNextStartedActivity().getDataString());
		assertTrue(rated.isFinishing());

		FlowerMyAdsActivity later = startLoaded();
		later.onBackPressed();
		// The negative button finishes without opening anything.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(later).getNextStartedActivity());
		assertTrue(later.isFinishing());
	}

	@Test
	public void menuRatesAndOpensTheDeveloperPage() throws Exception {
		FlowerMyAdsActivity activity = startLoaded();
		// Rate opens this app's store page; the next item opens the developer page built from
		// AppState.developerId.
		shadowOf(activity).clickMenuItem(R.id.rate_us);
		assertEquals("market://details?id=com.garreza.flowerwallpapers",
				shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.more_app);
		assertEquals("https://play.google.com/store/apps/developer?id=" + AppState.developerId,
				shadowOf(activity).getNextStartedActivity().getDataString());

		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Offline, the rate item only shows a toast.
		shadowOf(activity).clickMenuItem(R.id.rate_us);
		assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedLoadKeepsTheListAsItWas() throws Exception {
		// Loads the three apps once, so there is a list for the failed reload to keep.
		AppState.loadApps();
		ArrayList<AppItem> before = new ArrayList<AppItem>(AppItem.getAppItems());
		assertEquals(3, before.size());
		String port = System.getProperty("http.proxyPort");
		// Sends requests to a proxy on port 1 so that the download fails and loadApps catches the
		// error.
		System.setProperty("http.proxyPort", "1");
		try {
			AppState.loadApps();
		} finally {
			// Restored in finally because later tests need the site proxy, and startSite won't set
			// it again once the property exists.
			System.setProperty("http.proxyPort", port);
		}
		// AppItem has no equals, so this compares by identity: the list must still hold the very
		// objects loaded before.
		assertEquals(before, AppItem.getAppItems());
	}
}
