package com.calbelia.MASmsFilterRoleMarket;

import com.calbelia.MASmsFilterRoles.BaseRole;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Matches when the sender address starts with a stored prefix, with or without the country code
 * below.
 */
public class PhoneNoPrefixRole extends BaseRole{
	
	private List<String> m_lstPrefixes = new ArrayList<String>();
	
	public void addPrefix(String strPrefix) {
		synchronized (m_lstPrefixes) {
			m_lstPrefixes.add(strPrefix);
		}
	}
	public void removePrefix(String strPrefix) {
		synchronized (m_lstPrefixes) {
			Iterator<String> i = m_lstPrefixes.iterator();
			while (i.hasNext()) {
				String prefix = i.next();
				if (prefix.equalsIgnoreCase(strPrefix)) {
					i.remove();
				}
			}
		}
	}
	public void clearPrefixes() {
		synchronized (m_lstPrefixes) {
			m_lstPrefixes.clear();
		}
	}
	
	
	/**
	 * Each stored prefix is also tried with this code added or removed. Both "+86139" and "139"
	 * then match senders "+86139…" and "139…".
	 */
	private static String pre_PhoneNO[] = {"+86"};
	@Override
	protected boolean doSelfFilter(String smsPhoneType, String smsContext,
			String smsFrom) {
		boolean bret = false;
		synchronized (m_lstPrefixes) {
			Iterator<String> i = m_lstPrefixes.iterator();
			while (i.hasNext()) {
				String prefix = i.next();
				// The stored prefix is tried as-is first. The altered form is only a fallback.
				if (smsFrom.startsWith(prefix)) {
					bret = true;
					break;
				} else {
					boolean ifFound = false;
					for (int j=0; j<pre_PhoneNO.length; j++) {
						if (prefix.startsWith(pre_PhoneNO[j])) {
							// A stored "+86139" is retried as "139". A stored "139" is retried as
							// "+86139" (next branch).
							prefix = prefix.substring(pre_PhoneNO[j].length());
							if (smsFrom.startsWith(prefix)) {
								bret = true;
								ifFound = true;
								break;
							}
						} else {
							prefix = pre_PhoneNO[j] + prefix;
							if (smsFrom.startsWith(prefix)) {
								bret = true;
								ifFound = true;
								break;
							}
						}
					}
					if (ifFound) {
						break;
					}
				}
			}
		}
		return bret;
	}
	
}
