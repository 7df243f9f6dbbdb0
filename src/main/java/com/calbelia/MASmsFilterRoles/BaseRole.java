package com.calbelia.MASmsFilterRoles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Passes only if its own test matches and, when it has children, at least one child also matches.
 * With no children, the own test alone decides.
 */
public abstract class BaseRole implements IMASmsFilterRole{
	
	protected List<IMASmsFilterRole> m_roles = null;
	private int m_Rank = 0;
	private String m_Name = null;
	
	public BaseRole() {
		m_roles = new ArrayList<IMASmsFilterRole>();
		m_Rank = IMASmsFilterRole.RANK_NORMAL;
		// The default name is the fully qualified class name. Removal and lookup compare names
		// ignoring case.
		m_Name = getClass().getName();
	}
	
	public boolean doFilter(String smsPhoneType, String smsContext, String smsFrom) {
		// Children run only after the own test succeeds, so a failed test skips all of them.
		boolean bret = doSelfFilter(smsPhoneType, smsContext, smsFrom);
		if (!bret) {
			return bret;
		}
		else  {
			boolean bchildren = false;
			synchronized (m_roles) {
				if (m_roles.size() <= 0) {
					bchildren = true;
				} else {
					Iterator<IMASmsFilterRole> i = m_roles.iterator();
					while (i.hasNext()) {
						IMASmsFilterRole role = i.next();
						// Every child runs even after one has matched, because |= does not
						// short-circuit.
						bchildren |= role.doFilter(smsPhoneType, smsContext, smsFrom);
					}
				}
				bret &= bchildren;
				return bret;
			}
		}
	}
	public int getFilterRank() {
		return m_Rank;
	}
	public String getFilterName() {
		return m_Name;
	}
	public void setRoleRank(int aRank) {
		m_Rank = aRank;
	}
	public void setRoleName(String aName) {
		m_Name = aName;
	}
	public void addFilterRole(IMASmsFilterRole aRole) {
		synchronized (m_roles) {
			m_roles.add(aRole);
			// Keeps children in ascending rank, so RANK_HIGHEST comes first. The sort is stable,
			// so equal ranks keep insertion order.
			sortRoles();
		}
	}
	public void removeFilterRole(String aRoleName) {
		synchronized (m_roles) {
			Iterator<IMASmsFilterRole> i = m_roles.iterator();
			while (i.hasNext()) {
				IMASmsFilterRole role = i.next();
				// Removes every child whose name matches, not just the first.
				if (role.getFilterName().equalsIgnoreCase(aRoleName)) {
					i.remove();
				}
			}
			sortRoles();
		}		
	}
	public void ClearFilterRoles() {
		synchronized (m_roles) {
			m_roles.clear();
		}
	}	
	public IMASmsFilterRole getFilterRole(String aRoleName) {
		IMASmsFilterRole rl = null;
		synchronized (m_roles) {
			Iterator<IMASmsFilterRole> i = m_roles.iterator();
			while (i.hasNext()) {
				IMASmsFilterRole role = i.next();
				if (role.getFilterName().equalsIgnoreCase(aRoleName)) {
					rl = role;
					break;
				}
			}
		}		
		return rl;
	}
	private void sortRoles() {
		Collections.sort(m_roles, new RoleComparator());
	}
	protected abstract boolean doSelfFilter(String smsPhoneType,String smsContext, String smsFrom);
}
