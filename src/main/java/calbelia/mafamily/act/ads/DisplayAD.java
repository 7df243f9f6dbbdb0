/*
 * Four ad placements shared by ProxyAD and RealAD: banner, app wall, interstitial, splash.
 */
package calbelia.mafamily.act.ads;

import android.view.View;
import android.view.ViewGroup;

public interface DisplayAD {

	void showBanner(ViewGroup vg);

	void showAppwall(View v);

	void showInterstitialAd();

	void showSplashAd(ViewGroup vg, ADStatusListener listener);
}
