/*
 * Holds helpers that the other tests share, plus one test that starts the app the way a launcher
 * does. startSite must run before any network use, so that Java's HTTP reaches the local WebSite
 * as a proxy. runUntil pumps the main looper, so results posted from background threads are
 * delivered while the test waits.
 */
package com.garreza.flowerwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.WebSite;

/**
 * The host's part, with Robolectric as the host: starts the web-site stand-in, launches the app's
 * launcher activity and prints what its first screen shows. Run it with mvn -q test -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	/** Starts the web-site stand-in once and points Java's HTTP at it. */
	public static void startSite() throws IOException {
		// The proxy port property doubles as the started flag, so the server starts once per JVM
		// and later calls do nothing; a test that changes the port must restore it.
		if (System.getProperty("http.proxyPort") == null) {
			System.setProperty("http.proxyPort", String.valueOf(WebSite.start(new File("stubs/site"))));
			// Every http URL, whatever its host, goes to the local server, which serves by path
			// alone.
			System.setProperty("http.proxyHost", "127.0.0.1");
		}
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 checks 20 ms apart make the ten seconds. The condition is checked first, so one that
		// is already true returns without waiting.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 500) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			// Idling runs everything queued on the paused main looper, such as ImageLoader's
			// posted results.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		startSite();
		Context context = RuntimeEnvironment.getApplication();
		// Uses the manifest's launcher intent, so the test follows whichever activity is declared
		// as the entry point.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		// The first screen's grid fills only once its data arrives, so the test waits for at least
		// one cell.
		runUntil(() -> grid.getChildCount() > 0);
		System.out.println(((TextView) activity.findViewById(R.id.textview)).getText());
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println("  " + ((TextView) grid.getChildAt(i).findViewById(R.id.app_name)).getText());
		}
	}
}
