/*
 * Callbacks for the activity's interstitial ad, each logging its event under tag "123". A load
 * sets the activity's adLoaded flag, and a close calls newInterstitialAd, which clears that flag
 * and requests a fresh ad.
 */
package com.melsalia.pig;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
	final PigActivity activity;
	InterstitialAdListener(PigActivity activity) { this.activity = activity; }
	@Override
	public final void onAdClosed() {
		Log.v("123","onAdClosed");
		activity.newInterstitialAd();
	}
	@Override
	public final void onAdFailedToLoad(int errorCode) {
		Log.v("123","onAdFailedToLoad");
	}
	@Override
	public final void onAdLeftApplication() {
		Log.v("123","onAdLeftApplication");
	}
	@Override
	public final void onAdLoaded() {
		Log.v("123","onAdLoaded");
		activity.adLoaded = true;
	}
	@Override
	public final void onAdOpened() {
		Log.v("123","onAdOpened");
	}

}
