// Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: no ads are fetched.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	/** The SDK's internal "loaded" callback; ll runs it on the main thread. */
	public void zzago() {
		onAdLoaded();
	}
}
