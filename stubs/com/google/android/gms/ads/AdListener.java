// Stand-in for Google Mobile Ads' AdListener. Callers override either the plain names or the
// scrambled ones (a = onAdLoaded, a(int) = onAdFailedToLoad, b = onAdOpened, c = onAdClosed,
// d = onAdLeftApplication); the AdView stand-in never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}

	public void a() {
	}

	public void a(int errorCode) {
	}

	public void b() {
	}

	public void c() {
	}

	public void d() {
	}
}
