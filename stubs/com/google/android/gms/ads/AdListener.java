// Stand-in for Google Mobile Ads' AdListener. Callers override either the plain names or the
// scrambled ones (a = onAdLoaded, a(int) = onAdFailedToLoad, b = onAdOpened, c = onAdClosed,
// d = onAdLeftApplication); each plain method hands on to its scrambled twin, so an event reaches
// whichever one a caller overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
		a();
	}

	public void onAdFailedToLoad(int errorCode) {
		a(errorCode);
	}

	public void onAdOpened() {
		b();
	}

	public void onAdClosed() {
		c();
	}

	public void onAdLeftApplication() {
		d();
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
