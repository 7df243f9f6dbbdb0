package com.calbelia.MASmsInterception;

public interface MASmsInterceptionListener {
	
	/**
	 * Return true to abort the broadcast, so lower-priority receivers never see the message.
	 */
	public boolean onInterceptSms(String smsPhoneType,String smsContext, String smsFrom);
}
