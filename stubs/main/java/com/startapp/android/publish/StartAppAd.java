// Stand-in for the StartApp ad SDK, which can't be had here: no ad ever loads or shows.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void loadAd() {
	}

	/**
	 * Empty; the SDK's shows a loaded interstitial.
	 */
	public void showAd() {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
