package com.qq.e.ads.appwall;

import android.app.Activity;

/**
 * Stand-in for the GDT ad SDK's APPWall. Ads are a service not rebuilt here: no app wall is ever
 * shown.
 */
public class APPWall {

	public APPWall(Activity activity, String appId, String posId) {
	}

	public void doShowAppWall() {
	}
}
