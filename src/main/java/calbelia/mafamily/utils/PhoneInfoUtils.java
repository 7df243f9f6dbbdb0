package calbelia.mafamily.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * What the phone and the installed app tell about themselves; "" where the phone does not say.
 */
public class PhoneInfoUtils {

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String getIMEI(Context context) {
		try {
			return orEmpty(tm(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return orEmpty(tm(context).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneNumber(Context context) {
		try {
			return orEmpty(tm(context).getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	/** An id of this installation, made the first time and kept. */
	public static String getMyUUID(Context context) {
		String uuid = SPUtils.getTagStringValue("uuid");
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			SPUtils.setTagStringValue("uuid", uuid);
		}
		return uuid;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getRelease() {
		return Build.VERSION.RELEASE;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** versionName. */
	public static String getVersion(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : orEmpty(info.versionName);
	}

	public static String getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/** The distribution channel: the manifest's UMENG_CHANNEL meta-data. */
	public static String getVersionChannel(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return orEmpty(ai.metaData.getString("UMENG_CHANNEL"));
			}
		} catch (Exception e) {
		}
		return "";
	}
}
