/*
 * Stands in for RealAD by holding the activity and ids and building the RealAD only on the first
 * show call of any kind. Every call, including that first one, is then forwarded to that single
 * instance.
 */
package calbelia.mafamily.act.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melvador.android.base.L;

public class ProxyAD implements DisplayAD {

	/**
	 * Null until the first show call; after that, all four methods reuse the same instance.
	 */
	private RealAD realAD;
	private Activity activity;
	private String appid;
	private String postid;

	public ProxyAD(Activity activity, String appid, String postid) {
		this.activity = activity;
		this.appid = appid;
		this.postid = postid;
	}

	@Override
	public void showBanner(ViewGroup vg) {
		if (realAD == null) {
			realAD = new RealAD(activity, appid, postid);
		}
		realAD.showBanner(vg);
		
	}

	@Override
	public void showAppwall(View v) {
		if (realAD == null) {
			realAD = new RealAD(activity, appid, postid);
		}
		realAD.showAppwall(v);
	}

	@Override
	public void showInterstitialAd() {
		if (realAD == null) {
			// Only the interstitial path logs the lazy creation.
			L.i("-realAD-", "RealAD is null");
			realAD = new RealAD(activity, appid, postid);
		}
		realAD.showInterstitialAd();
	}

	@Override
	public void showSplashAd(ViewGroup vg, ADStatusListener listener) {
		if (realAD == null) {
			realAD = new RealAD(activity, appid, postid);
		}
		realAD.showSplashAd(vg, listener);
	}

}
