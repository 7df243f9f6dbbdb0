package com.calbelia.MASMSDefination;

import android.os.Build;

/**
 * One received SMS, parsed by whichever SmsMessage API the phone has.
 */
public abstract class SmsMessageBridge {

	/** phoneType is "GSM" or "CDMA". */
	public static SmsMessageBridge getBridge(String phoneType) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
			return new OldSmsMessage();
		}
		return new NewSmsMessage("CDMA".equals(phoneType) ? "3gpp2" : "3gpp");
	}

	public abstract SmsMessageBridge createFromPdu(byte[] pdu);

	public abstract String getOriginatingAddress();

	public abstract String getDisplayMessageBody();

	/** The number of parts of the message it belongs to. */
	public int getMsgCount() {
		return 1;
	}
}
