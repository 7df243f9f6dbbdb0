/*
 * Shows ads through the com.qq.e ad SDK. Each public show method calls its GDT helper only while
 * the static isGDT flag is true, and otherwise does nothing. The interstitial reuses one
 * InterstitialAD. Banner, app wall and splash build a new SDK object on every call, and splash
 * outcomes are relayed to the caller's listener.
 */
package calbelia.mafamily.act.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melvador.android.base.L;
import com.qq.e.ads.appwall.APPWall;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

public class RealAD implements DisplayAD {
	/**
	 * Static, so one change affects every instance; when false, the four show methods return
	 * without effect.
	 */
	public static boolean isGDT = true;

	private BannerView bv = null;
	private InterstitialAD iad;

	private Activity activity;
	private String appid;
	private String postid;

	public RealAD(Activity activity, String appid, String postid) {
		this.activity = activity;
		this.appid = appid;
		this.postid = postid;
		L.i("-realAD-", "RealAD( , , )");
	}

	public void showBanner(ViewGroup vg) {
		if (isGDT) {
			showGDTBanner(vg);
		}
	}

	public void showAppwall(View v) {
		if (isGDT) {
			showGDTAppwall(v);
		}
	}

	public void showInterstitialAd() {
		if (isGDT) {
			showGDTInterstitialAd();
		}
	}

	public void showSplashAd(ViewGroup vg, ADStatusListener listener) {
		L.i("--startApp--", "showSplashAd");
		if (isGDT) {
			showGDTSplashAD(vg, listener);
		}
	}

	public void showGDTInterstitialAd() {
		L.i("-realAD-", "showGDTInterstitialAd");
		if (iad == null) {
			iad = new InterstitialAD(activity, appid, postid);
		}
		// Replaces the listener on the reused iad each call; show runs only from onADReceive,
		// after loadAD delivers an ad.
		iad.setADListener(new AbstractInterstitialADListener() {

			@Override
			public void onNoAD(int errorCode) {
				L.i("-realAD-", "ADUtils#onNoAD");
			}

			@Override
			public void onADReceive() {
				L.i("-realAD-", "ADUtils#onADReceive");
				iad.show();
			}
		});
		iad.loadAD();
	}

	private void showGDTBanner(ViewGroup view) {
		// Each call adds another BannerView to the container; earlier ones stay, and bv holds only
		// the newest.
		bv = new BannerView(activity, ADSize.BANNER, appid, postid);
		bv.setRefresh(30);
		bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(int errorCode) {
				L.i("AD_DEMO", "BannerNoAD");
			}

			@Override
			public void onADReceiv() {
				L.i("AD_DEMO", "ONBannerReceive");
			}
		});
		view.addView(bv);
		bv.loadAD();

	}

	public void showGDTAppwall(View v) {
		APPWall appwall = new APPWall(activity, appid, postid);
		appwall.doShowAppWall();
	}

	public void showGDTSplashAD(ViewGroup vg, final ADStatusListener listener) {
		// No reference to the SplashAD is kept; dismissal and no-ad are passed through, while
		// onADPresent is ignored.
		new SplashAD(activity, vg, appid, postid, new SplashADListener() {

			@Override
			public void onADDismissed() {
				listener.onADDismissed();
			}

			@Override
			public void onADPresent() {
			}

			@Override
			public void onNoAD(int code) {
				listener.onNoAD(code);
			}
		});
	}
}
