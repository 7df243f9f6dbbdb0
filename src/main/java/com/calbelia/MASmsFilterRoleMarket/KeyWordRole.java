package com.calbelia.MASmsFilterRoleMarket;

import com.calbelia.MASmsFilterRoles.BaseRole;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Matches when the SMS body contains any stored keyword. Matching is case-sensitive, but removal
 * ignores case.
 */
public class KeyWordRole extends BaseRole{

	private List<String> m_lstKeyWords = new ArrayList<String>();
	
	public void addKeyWord(String aKeyWord) {
		synchronized (m_lstKeyWords) {
			m_lstKeyWords.add(aKeyWord);
		}
	}
	public void removeKeyWord(String aKeyWord) {
		synchronized (m_lstKeyWords) {
			Iterator<String> i = m_lstKeyWords.iterator();
			while (i.hasNext()) {
				String keyword = i.next();
				// Removes every entry equal to aKeyWord ignoring case, so a keyword added twice is
				// removed in one call.
				if (keyword.equalsIgnoreCase(aKeyWord)) {
					i.remove();
				}
			}
		}
	}
	public void clearKeyWord() {
		synchronized (m_lstKeyWords) {
			m_lstKeyWords.clear();
		}
	}
	@Override
	protected boolean doSelfFilter(String smsPhoneType, String smsContext,
			String smsFrom) {
		boolean bret = false;
		synchronized (m_lstKeyWords) {
			Iterator<String> i = m_lstKeyWords.iterator();
			while (i.hasNext()) {
				String keyword = i.next();
				// An empty keyword matches every body, because contains("") is always true.
				if (smsContext.contains(keyword)) {
					bret = true;
					break;
				}
			}
		}
		return bret;
	}
}
