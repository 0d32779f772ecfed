// Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: no ads are fetched.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
