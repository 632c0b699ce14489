// Stand-in for Google Mobile Ads' AdRequest: a request that carries nothing, since no ad is ever
// loaded. Builder has both the plain names and the scrambled ones (b = addTestDevice, a = build).
package com.google.android.gms.ads;

public final class AdRequest {
	/** The error code an ad network reports when it has no ad to serve. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder b(String deviceId) {
			return addTestDevice(deviceId);
		}

		public AdRequest build() {
			return new AdRequest();
		}

		public AdRequest a() {
			return build();
		}
	}
}
