package com.melvador.android.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ActivityUtils {

	public static int mScreenWidth;
	public static int mScreenHeight;
	private static long lastClickTime;

	public static void initScreen(Activity activity) {
		mScreenWidth = getScreenWidth(activity);
		mScreenHeight = getScreenHeight(activity);
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/** True for a second click within 800 ms of the one before. */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 800;
		lastClickTime = now;
		return fast;
	}

	public static void exitSystem(Activity activity) {
		activity.finish();
	}
}
