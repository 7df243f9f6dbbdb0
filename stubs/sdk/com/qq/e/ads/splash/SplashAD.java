package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Stand-in for the GDT ad SDK's SplashAD, which loads as it is made. Ads are a service not rebuilt
 * here: the listener hears onNoAD (code 501, no ad to serve) on the main thread.
 */
public class SplashAD {

	public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
			final SplashADListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(501);
			}
		});
	}
}
