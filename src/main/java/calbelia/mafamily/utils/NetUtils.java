package calbelia.mafamily.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import calbelia.mafamily.act.main.FS;

/**
 * The phone's network: netstate() is 0 without network, 2 on Wi-Fi, 1 on mobile data or another link.
 */
public class NetUtils {

	private static NetUtils instance;

	public static NetUtils getInstance() {
		if (instance == null) {
			instance = new NetUtils();
		}
		return instance;
	}

	public int netstate() {
		ConnectivityManager cm = (ConnectivityManager) FS.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	/** Whether a SIM is ready to send an SMS. */
	public boolean isCanUseSim() {
		TelephonyManager tm = (TelephonyManager) FS.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
