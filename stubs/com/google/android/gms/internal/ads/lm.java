// Stand-in for the Google Mobile Ads SDK's internal holder that ll reads: a.d is the ad's listener.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.InterstitialAd;

public final class lm {
	final InterstitialAd a;

	public lm(InterstitialAd ad) {
		a = ad;
	}

	/** The runnable that tells the listener the ad has loaded. */
	public Runnable loaded() {
		return new ll(this);
	}
}
