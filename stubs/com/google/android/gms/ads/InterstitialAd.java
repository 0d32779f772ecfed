// Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: loadAd reports a
// load (through com.google.android.gms.internal.ads.ll on the main thread); show() opens and at
// once closes the "ad" through the listener. Nothing is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.ads.lm;

public final class InterstitialAd {
	public AdListener d;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		d = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		if (d != null) {
			new Handler(Looper.getMainLooper()).post(new lm(this).loaded());
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		if (d != null) {
			d.onAdOpened();
			d.onAdClosed();
		}
	}
}
