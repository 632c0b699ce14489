// Stand-in for Google Mobile Ads' AdRequest: a request that carries nothing, since no ad is ever
// loaded. Builder has both the plain names and the scrambled ones (b = addTestDevice, a = build).
package com.google.android.gms.ads;

public final class AdRequest {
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
