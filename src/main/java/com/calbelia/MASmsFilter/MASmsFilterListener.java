package com.calbelia.MASmsFilter;

/**
 * Register it with MASMSFilter.setListener to receive the result of every checkSpamSMS call.
 */
public interface MASmsFilterListener {
	/**
	 * 在过滤短信结束后回调这个消息
	 * @param isPass 短信是否为正常短信
	 * @param smsContext 短信内容
	 * @param smsPhoneNo 短信电话号码
	 */
	public void afterCheckSms(boolean isPass, String smsContext, String smsPhoneNo);
}
