/*
 * Wraps the legacy GSM SmsMessage class behind the SmsMessageBridge type. createFromPdu parses a
 * PDU into the held message and returns this same object, and every getter then reads from that
 * message, so createFromPdu must be called before any getter. getMsgCount reaches the message's
 * user-data header through reflection to learn how many parts a concatenated SMS has.
 */
package com.calbelia.MASMSDefination;

import android.telephony.gsm.SmsMessage;

import com.calbelia.ReflectUtils.ReflectFieldAccess;
import com.calbelia.ReflectUtils.ReflectMethodInvoke;

public class OldSmsMessage extends SmsMessageBridge {
	private SmsMessage myMSG;

	/**
	 * Replaces any earlier message, so one instance holds only the most recently parsed PDU.
	 */
	public SmsMessageBridge createFromPdu(byte[] pdu) {
		myMSG = SmsMessage.createFromPdu(pdu);
		return this;
	}

	public long getTimestampMillis() {
		return myMSG.getTimestampMillis();
	}

	public String getOriginatingAddress() {
		return myMSG.getOriginatingAddress();
	}

	public String getMessageBody() {
		System.out.println("v1.5");
		return myMSG.getMessageBody();
	}

	public int getProtocolIdentifier() {
		return myMSG.getProtocolIdentifier();
	}

	public String getPseudoSubject() {
		return myMSG.getPseudoSubject();
	}

	public String getServiceCenterAddress() {
		return myMSG.getServiceCenterAddress();
	}

	public int getStatus() {
		return myMSG.getStatus();
	}

	public int getStatusOnSim() {
		return myMSG.getStatusOnSim();
	}

	public String getDisplayMessageBody() {
		return myMSG.getDisplayMessageBody();
	}

	public byte[] getPdu() {
		return myMSG.getPdu();
	}

	public byte[] getUserData() {
		return myMSG.getUserData();
	}

	/**
	 * Defaults to 1 when there is no header or no concatenation element; whenever a reflective
	 * call yields null, that step is skipped and the default stands.
	 */
	@Override
	public int getMsgCount() {
		int iRet = 1;
		int iSize = 0;
		Object header = ReflectMethodInvoke.invoke(myMSG, "getUserDataHeader");
		if (header != null) {
			Object elements = ReflectMethodInvoke.invoke(header, "getElements");
			if (elements != null) {
				Object oRet = ReflectMethodInvoke.invoke(elements, "size");
				if (oRet != null) {
					iSize = (Integer) oRet;
				}
				// Every element is scanned, so if several concatenation elements match, the last
				// one decides the count.
				for (int i = 0; i < iSize; i++) {
					Object elm = ReflectMethodInvoke.invoke(elements, "get", new Class[] { int.class }, new Object[] { Integer.valueOf(i) });
					if (elm == null) {
						continue;
					}
					Object oData = ReflectMethodInvoke.invoke(elm, "getData");
					Object oEleId = ReflectMethodInvoke.invoke(elm, "getID");
					if (oData == null || oEleId == null) {
						continue;
					}
					byte[] data = (byte[]) oData;
					int icomp = ReflectFieldAccess.getIntValue(header, "CONCATENATED_8_BIT_REFERENCE");
					int icompl = ReflectFieldAccess.getIntValue(header, "CONCATENATED_16_BIT_REFERENCE");
					// An 8-bit reference element carries {reference, total, sequence}, so data[1]
					// is the part total: {0x2A, 0x03, 0x01} gives 3. The 16-bit form has a
					// two-byte reference, which moves the total to data[2].
					if (icomp == (Integer) oEleId) {
						iRet = data[1] & 0xff;
					} else if (icompl == (Integer) oEleId) {
						iRet = data[2] & 0xff;
					}
				}
				
			}
		}
		return iRet;
	}

}
