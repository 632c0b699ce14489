// Stand-in for Facebook Audience Network's InterstitialAd: never loads an ad, so it never calls
// its listener and show() has nothing to show.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener adListener) {
	}

	public void loadAd() {
	}

	/**
	 * Always false, where the library's show() returns true once a loaded ad is shown.
	 */
	public boolean show() {
		return false;
	}

	@Override
	public void destroy() {
	}
}
