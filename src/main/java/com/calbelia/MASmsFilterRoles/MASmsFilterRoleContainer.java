package com.calbelia.MASmsFilterRoles;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Top-level filter. An SMS matches if any registered role matches. getInstance returns null until
 * InitEngine has run.
 */
public class MASmsFilterRoleContainer {
	private static MASmsFilterRoleContainer INSTANCE = null;
	
	private Context m_ctx = null;
	private List<IMASmsFilterRole> m_roles = null;
	
	private MASmsFilterRoleContainer(Context ctx) {
		m_ctx = ctx;
		m_roles = new ArrayList<IMASmsFilterRole>();
	}
	public static void InitEngine(Context ctx) {	
		// Must be called on the main thread with the Application context, or it throws
		// IllegalArgumentException. ctx must not be null.
		if(Thread.currentThread() != Looper.getMainLooper().getThread()){
			throw new IllegalArgumentException("MASmsFilterRoleContainer only can init in main thread!");
		}
		if(ctx != ctx.getApplicationContext()){
			throw new IllegalArgumentException("MASmsFilterRoleContainer only can init with Application context!");
		}
		
		// Only the first call creates the instance. Contexts passed in later calls are ignored.
		synchronized (MASmsFilterRoleContainer.class) {
			if (null == INSTANCE) {
				INSTANCE = new MASmsFilterRoleContainer(ctx);
			}
		}
	}
	public static MASmsFilterRoleContainer getInstance() {
		synchronized (MASmsFilterRoleContainer.class) {
			return INSTANCE;	
		}
	}
	public void addFilterRole(IMASmsFilterRole aRole) {
		synchronized (m_roles) {
			m_roles.add(aRole);
			// Stable sort, so roles of equal rank run in insertion order.
			sortRoles();
		}
	}
	public void removeFilterRole(String aRoleName) {
		synchronized (m_roles) {
			Iterator<IMASmsFilterRole> i = m_roles.iterator();
			while (i.hasNext()) {
				IMASmsFilterRole role = i.next();
				// Removes every role with that name, ignoring case.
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
	public boolean doFilter(String smsPhoneType, String smsContext, String smsFrom) {
		boolean bret = false;
		synchronized (m_roles) {
			Iterator<IMASmsFilterRole> i = m_roles.iterator();
			while (i.hasNext()) {
				IMASmsFilterRole role = i.next();
				// All roles run even after a match. With no roles registered, the result is false.
				bret |= role.doFilter(smsPhoneType, smsContext, smsFrom);
			}	
		}
		return bret;
	}
}
