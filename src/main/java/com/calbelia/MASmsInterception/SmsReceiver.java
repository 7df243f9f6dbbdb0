package com.calbelia.MASmsInterception;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calbelia.MASMSDefination.SmsMessageBridge;

/**
 * Joins all PDUs of one broadcast into a single body and labels the network "GSM" or "CDMA". The
 * listener then decides whether to abort.
 */
public class SmsReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (checkAction(action)) 
		{
			String strAddr = "";
			String strContext = "";
			Bundle bundle = intent.getExtras();
			String strPhoneName = getSmsPhoneType(action, intent);
			// A multipart message arrives as several PDUs in one broadcast.
			Object messages[] = (Object[]) bundle.get("pdus");
			SmsMessageBridge[] smsMessage;
			smsMessage = new SmsMessageBridge[messages.length];
			if(messages.length  < 1){
				return;
			}
			// strAddr is still empty here, so this branch always runs.
			if(strAddr.length() <= 0){
				strContext = "";
				for (int n = 0; n < messages.length; ++n) {
					if(messages[n] != null){
						// The parser is chosen by the network name from getSmsPhoneType.
						smsMessage[n] = SmsMessageBridge.getBridge(strPhoneName).createFromPdu((byte[]) messages[n]);						
						if(smsMessage[n] != null){
							if( null != smsMessage[n].getOriginatingAddress() ){
								// The address comes from the last PDU that carries one. Bodies are
								// concatenated in array order, and null or unparsed PDUs are
								// skipped.
								strAddr = smsMessage[n].getOriginatingAddress();
							}
							if(null!=smsMessage[n].getDisplayMessageBody()){
								strContext = strContext + smsMessage[n].getDisplayMessageBody();
							}
						}
					}		
				}								
			}	
			if(null!=MASmsInterception.g_Listener){
				if(MASmsInterception.g_Listener.onInterceptSms(strPhoneName, strContext, strAddr)){
					// Has an effect only for ordered broadcasts.
					abortBroadcast();
				}
			}
		}
	}
	
	/**
	 * Compares ignoring case. It must list every action registered in StartInterception, or that
	 * action is dropped here.
	 */
	private boolean checkAction(String action) {
		if (action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")
				|| action.equalsIgnoreCase("android.provider.Telephony.GSM_SMS_RECEIVED")
				|| action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED2")
				|| action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED_2")
				|| action.equalsIgnoreCase("android.provider.Telephony.CDMA_SMS_RECEIVED")
				|| action.equalsIgnoreCase("yulong.provider.Telephony.DUAL_SMS_RECEIVED")
				|| action.equalsIgnoreCase("yulong.provider.Telephony.SMS_RECEIVED")
				|| action.equalsIgnoreCase("yulong.intent.action.DUAL_DATA_SMS_RECEIVED")) {
			return true;
		}
		return action.equalsIgnoreCase("android.provider.Telephony.WAP_PUSH_RECEIVED")
				|| action.equalsIgnoreCase("android.provider.Telephony.WAP_PUSH_RECEIVED_2")
				|| action.equalsIgnoreCase("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED");
	}
	
	/**
	 * Starts from the "from" extra, or "GSM" if it is absent. Each later check can override it
	 * with "CDMA", so later checks win. The -1 defaults mean missing extras never trigger an
	 * override.
	 */
	private String getSmsPhoneType(String action, Intent intent) {
		String strPhoneName = null;
		if (action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")) {
			strPhoneName = intent.getStringExtra("from");
			int phoneTypeSamsung = intent.getIntExtra("phone", -1);
			int phoneTypeMoto = intent.getIntExtra("deliveredBy", -1);
			intent.getIntExtra("sub_id", -1);
			int phoneTypeHW = intent.getIntExtra("subscription", -1);
			int phoneIdCoolPad = intent.getIntExtra("phoneIdKey", -1);
			int phoneModeZTE = intent.getIntExtra("mode", -1);
			int phoneModeHTC = intent.getIntExtra("phone_type", -1);
			int phoneModeLenovo = intent.getIntExtra("simId", -1);
			String sumsungNote2 = intent.getStringExtra("format");	
			
			if (strPhoneName == null) {
				strPhoneName = "GSM";
			}
			if (phoneTypeSamsung == 0) {
				strPhoneName = "CDMA";
			}
			if (phoneTypeMoto== 2) {
				strPhoneName = "CDMA";
			}
			if (phoneTypeHW == 0) {
				strPhoneName = "CDMA";
			}
			if (phoneIdCoolPad == 1) {
				strPhoneName = "CDMA";
			}
			if (phoneModeZTE == 1) {
				strPhoneName = "CDMA";
			}
			if (phoneModeHTC == 2) {
				strPhoneName = "CDMA";
			}
			if (phoneModeLenovo == 0 ) {
				strPhoneName = "CDMA";
			}
			// "format" takes precedence: "3gpp2" gives CDMA and "3gpp" gives GSM. Any other
			// non-empty value gives CDMA unless the name is already "GSM".
			if (sumsungNote2 != null && sumsungNote2.length() != 0) {
				if (sumsungNote2.equals("3gpp2")) {
					strPhoneName = "CDMA";
				} else if (sumsungNote2.equals("3gpp")) {
					strPhoneName = "GSM";
				}
				if (strPhoneName.compareToIgnoreCase("GSM") != 0) {
					strPhoneName = "CDMA";
				} else {
					strPhoneName = "GSM";
				}
			}
		} else if (action.equalsIgnoreCase("android.provider.Telephony.GSM_SMS_RECEIVED")) {
			strPhoneName = "GSM";
		} else if (action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED2")) {
			strPhoneName = "GSM";
			
			int type = intent.getIntExtra("mode", -1);
			if (type == 1) {
				strPhoneName = "CDMA";
			}
		} else if (action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED_2")) {
			strPhoneName = intent.getStringExtra("from");
			
			int phone = intent.getIntExtra("phone", -1);
			int deliveredBy = intent.getIntExtra("deliveredBy", -1);
			int mode = intent.getIntExtra("mode", -1);
			
			if (strPhoneName == null) {
				strPhoneName = "GSM";
			}
			if (phone == 0) {
				strPhoneName = "CDMA";
			}
			if (deliveredBy == 2) {
				strPhoneName = "CDMA";
			}
			if (mode == 1) {
				strPhoneName = "CDMA";
			}
		} else if (action.equalsIgnoreCase("yulong.provider.Telephony.DUAL_SMS_RECEIVED")) {
			strPhoneName = "CDMA";
		} else if (action.equalsIgnoreCase("yulong.provider.Telephony.SMS_RECEIVED")) {
			strPhoneName = "GSM";
		} else if (action.equalsIgnoreCase("yulong.intent.action.DUAL_DATA_SMS_RECEIVED")) {
			strPhoneName = "CDMA";
		} else if (action.equalsIgnoreCase("android.provider.Telephony.WAP_PUSH_RECEIVED")) {
			strPhoneName = "GSM";
		} else if (action.equalsIgnoreCase("android.provider.Telephony.WAP_PUSH_RECEIVED_2")) {
			strPhoneName = "CDMA";
		} else if (action.equalsIgnoreCase("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED")) {
			strPhoneName = "GSM";
		}else {
			// A value of 1 gives GSM and any other number gives CDMA. A non-numeric value throws
			// NumberFormatException.
			int type = Integer.valueOf(System.getProperty("gsm.current.phone-type", "1")).intValue();
			if (type == 1) {
				strPhoneName = "GSM";
			} else {
				strPhoneName = "CDMA";
			}
		}
		return strPhoneName;
	}
}
