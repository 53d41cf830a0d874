// Stand-in for the Appnext ad SDK's full-screen video ad, which can't be had here: no ad ever
// loads, so the callback is never called and nothing shows.
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.callbacks.OnAdLoaded;

public class FullScreenVideo {
	public FullScreenVideo(Context context, String placementId) {
	}

	public void loadAd() {
	}

	public void setOnAdLoadedCallback(OnAdLoaded callback) {
	}

	public boolean isAdLoaded() {
		// Fixed false; the SDK's turns true once an ad loads.
		return false;
	}

	public void showAd() {
	}
}
