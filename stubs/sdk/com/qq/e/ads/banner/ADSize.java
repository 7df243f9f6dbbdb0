package com.qq.e.ads.banner;

/**
 * Stand-in for the GDT ad SDK's ADSize: the size of a BannerView.
 */
public enum ADSize {
	BANNER
}
