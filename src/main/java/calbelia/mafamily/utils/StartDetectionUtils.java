package calbelia.mafamily.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * Which vendor system the phone runs, for the vendor setup guides.
 */
public class StartDetectionUtils {

	private static String prop(String name) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			return (String) c.getMethod("get", String.class).invoke(null, name);
		} catch (Exception e) {
			return "";
		}
	}

	private static boolean maker(String name) {
		return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
	}

	public static boolean isMIUI() {
		return !TextUtils.isEmpty(prop("ro.miui.ui.version.name"));
	}

	/** "V6", "V7" ... on MIUI, null elsewhere. */
	public static String getMIUIVersion() {
		return isMIUI() ? prop("ro.miui.ui.version.name") : null;
	}

	public static boolean isLETV() {
		return maker("Letv") || maker("LeMobile");
	}

	public static boolean isHUAWEI() {
		return maker("HUAWEI");
	}

	public static boolean isMEIZU() {
		return maker("Meizu");
	}

	public static boolean isSAMSUNG() {
		return maker("samsung");
	}

	public static boolean isVIVO() {
		return maker("vivo");
	}

	/**
	 * Whether nothing is left to set for the app to start by itself: MIUI keeps autostart off
	 * until the user allows it there, and does not tell apps about it.
	 */
	public static boolean hasSetting(Context context) {
		return !isMIUI();
	}

	public static String getPkgName(Context context) {
		return context.getPackageName();
	}
}
