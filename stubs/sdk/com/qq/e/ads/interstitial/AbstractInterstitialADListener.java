package com.qq.e.ads.interstitial;

/**
 * Stand-in for the GDT ad SDK's AbstractInterstitialADListener: hears whether an InterstitialAD
 * got an ad.
 */
public abstract class AbstractInterstitialADListener {

	public abstract void onNoAD(int errorCode);

	public abstract void onADReceive();
}
