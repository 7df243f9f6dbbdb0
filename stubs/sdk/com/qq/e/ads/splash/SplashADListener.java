package com.qq.e.ads.splash;

/**
 * Stand-in for the GDT ad SDK's SplashADListener: hears what became of a SplashAD.
 */
public interface SplashADListener {

	void onADDismissed();

	void onADPresent();

	void onNoAD(int errorCode);
}
