package com.calbelia.MASmsFilterRoles;

public abstract interface IMASmsFilterRole {
	/**
	 * Lower values sort earlier. RoleComparator orders roles by ascending rank.
	 */
	public final static int RANK_HIGHEST = -2;
	public final static int RANK_HIGH = -1;
	public final static int RANK_NORMAL = 0;
	public final static int RANK_LOW = 1;
	public final static int RANK_LOWEST = 2;
	
	public abstract boolean doFilter(String smsPhoneType, String smsContext, String smsFrom);
	
	public abstract int getFilterRank();
	public abstract String getFilterName();
}
