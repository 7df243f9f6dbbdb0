package com.calbelia.MASmsInterception;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calbelia.ReflectUtils.ReflectMethodInvoke;

/**
 * These are the values getPhoneModeType returns.
 */
public class MASmsInterception {
	public static final int CDMA_PHONE = 2;
	public static final int DOUBLE_PHONE = 0;
	public static final int GSM_PHONE = 1;
	
	private static MASmsInterception INSTANCE = null;
	
	private Context m_ctx = null;
	private SmsReceiver m_SmsReceiver = null;
	
	/**
	 * Static, so SmsReceiver can read it without a reference to this instance. setListener
	 * replaces it for every caller.
	 */
	public static MASmsInterceptionListener g_Listener = null;
	
	private MASmsInterception(Context ctx) {
		m_ctx = ctx;
	}
	public static void InitEngine(Context ctx) {	
		if(Thread.currentThread() != Looper.getMainLooper().getThread()){
			throw new IllegalArgumentException("MASmsInterception only can init in main thread!");
		}
		if(ctx != ctx.getApplicationContext()){
			throw new IllegalArgumentException("MASmsInterception only can init with Application context!");
		}
		
		synchronized (MASmsInterception.class) {
			if (null == INSTANCE) {
				INSTANCE = new MASmsInterception(ctx);
			}
		}
	}
	public static MASmsInterception getInstance() {
		synchronized (MASmsInterception.class) {
			return INSTANCE;	
		}
	}
	
	public void setListener(MASmsInterceptionListener aListener) {
		g_Listener = aListener;
	}
	/**
	 * Each call creates and registers a new receiver and overwrites m_SmsReceiver.
	 * StopInterception unregisters only the latest one.
	 */
	public boolean StartInterception() {
		boolean bret = true;
		m_SmsReceiver = new SmsReceiver();
		IntentFilter localIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		
		localIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED2");
		localIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED_2");

		localIntentFilter.addAction("android.provider.Telephony.GSM_SMS_RECEIVED");
		localIntentFilter.addAction("android.provider.Telephony.CDMA_SMS_RECEIVED");
		localIntentFilter.addAction("android.provider.Telephony.WAP_PUSH_RECEIVED");
		localIntentFilter.addAction("android.provider.Telephony.WAP_PUSH_RECEIVED_2");
		localIntentFilter.addAction("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED");
		
		localIntentFilter.addAction("yulong.provider.Telephony.DUAL_SMS_RECEIVED");
		localIntentFilter.addAction("yulong.provider.Telephony.SMS_RECEIVED");
		localIntentFilter.addAction("yulong.intent.action.DUAL_DATA_SMS_RECEIVED");
		
		// Highest priority, so this receiver gets ordered SMS broadcasts ahead of others and can
		// abort them.
		localIntentFilter.setPriority(Integer.MAX_VALUE);
		// Only senders holding BROADCAST_SMS can deliver here. A null handler runs onReceive on
		// the main thread.
		m_ctx.registerReceiver(m_SmsReceiver, localIntentFilter, "android.permission.BROADCAST_SMS", null);
		
		return bret;
	}
	public boolean StopInterception() {
		boolean bret = true;
		m_ctx.unregisterReceiver(m_SmsReceiver);
		return bret;
	}
	/**
	 * Returns DOUBLE_PHONE when two phone services exist or the default service reports multi-SIM.
	 * Otherwise it returns CDMA_PHONE or GSM_PHONE from getPhoneType, and 0 for any other type.
	 */
	public int getPhoneModeType() {
		int type = 0;
		int phoneType = -1;
		
		Object phoneService = m_ctx.getSystemService("phone");
		Object phone1Service = m_ctx.getSystemService("phone1");
		Object phone2Service = m_ctx.getSystemService("phone2");
		if (phoneService != null && phone2Service != null) {
			type = DOUBLE_PHONE;
		} else if (phone1Service != null && phone2Service != null) {
			type = DOUBLE_PHONE;
		} else if (phone2Service == null) {
			Boolean isdual = false;
			try {
				isdual = (Boolean) ReflectMethodInvoke.invoke(phoneService, "dualPhoneEnable");
			} catch (Exception e1) {}
			// A probe that throws leaves isdual unchanged. When both probes succeed, the second
			// one's result is used.
			try {
				isdual = (Boolean) ReflectMethodInvoke.invoke(phoneService, "isMultiSimEnabled");
			} catch (Exception e2) {}
			
			if (isdual) {
				type = DOUBLE_PHONE;
			} else {
				String strMANUFACTURER = Build.MANUFACTURER;
				String strBRAND = Build.BRAND;
				String strMODEL = Build.MODEL;
				// These device identities are reported as dual without querying getPhoneType.
				if (strMANUFACTURER.contains("YuLong") ) {
					if (strBRAND.contains("Coolpad") ) {
						return DOUBLE_PHONE;
					}
				} else if (strMANUFACTURER.contains("ZTE") && strMODEL.contains("N983") ) {
					return DOUBLE_PHONE;
				}
	
				phoneType = (Integer) ReflectMethodInvoke.invoke(phoneService, "getPhoneType");
				if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
					type = CDMA_PHONE;
				} else if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
					type = GSM_PHONE;
				}
			}
		}
		return type;
	}
}
