package com.calbelia.MASMSDefination;

import android.os.Build;
import android.telephony.SmsMessage;

/**
 * SmsMessageBridge over android.telephony.SmsMessage, in the format "3gpp" (GSM) or "3gpp2" (CDMA).
 */
public class NewSmsMessage extends SmsMessageBridge {
	private final String format;
	private SmsMessage myMSG;

	public NewSmsMessage(String format) {
		this.format = format;
	}

	public SmsMessageBridge createFromPdu(byte[] pdu) {
		myMSG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? SmsMessage.createFromPdu(pdu, format) : SmsMessage.createFromPdu(pdu);
		return myMSG == null ? null : this;
	}

	public String getOriginatingAddress() {
		return myMSG.getOriginatingAddress();
	}

	public String getDisplayMessageBody() {
		return myMSG.getDisplayMessageBody();
	}
}
