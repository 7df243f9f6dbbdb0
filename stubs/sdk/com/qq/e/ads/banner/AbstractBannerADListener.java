package com.qq.e.ads.banner;

/**
 * Stand-in for the GDT ad SDK's AbstractBannerADListener: hears whether a BannerView got an ad.
 */
public abstract class AbstractBannerADListener {

	public abstract void onNoAD(int errorCode);

	public abstract void onADReceiv();
}
