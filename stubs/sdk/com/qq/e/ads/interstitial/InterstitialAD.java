package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the GDT ad SDK's InterstitialAD. Ads are a service not rebuilt here: loadAD tells
 * the listener onNoAD (code 501, no ad to serve) on the main thread, so show is never reached.
 */
public class InterstitialAD {

	private AbstractInterstitialADListener listener;

	public InterstitialAD(Activity activity, String appId, String posId) {
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		final AbstractInterstitialADListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onNoAD(501);
				}
			});
		}
	}

	public void show() {
	}
}
