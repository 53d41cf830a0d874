// Stand-in for the Appnext ad SDK's load callback, which can't be had here.
package com.appnext.core.callbacks;

public interface OnAdLoaded {
	void adLoaded();
}
