// Stand-in for Facebook Audience Network's InterstitialAd: never loads an ad. loadAd reports
// "no fill" to the listener's onError on the main looper, as the network does when it has no ad;
// show() then has nothing to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private InterstitialAdListener adListener;
	private boolean destroyed;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null && !destroyed) {
					adListener.onError(InterstitialAd.this, AdError.NO_FILL);
				}
			}
		});
	}

	public boolean show() {
		return false;
	}

	@Override
	public void destroy() {
		destroyed = true;
		adListener = null;
	}
}
