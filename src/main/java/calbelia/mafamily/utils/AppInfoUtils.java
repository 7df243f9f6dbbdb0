package calbelia.mafamily.utils;

import android.provider.Telephony;

import calbelia.mafamily.act.main.FS;

public class AppInfoUtils {

	/** The package of the phone's SMS app. */
	public static String getSMSAppPkg() {
		String pkg = Telephony.Sms.getDefaultSmsPackage(FS.getInstance());
		return pkg == null ? "com.android.mms" : pkg;
	}
}
