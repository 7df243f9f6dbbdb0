package com.calbelia.MASmsFilterRoles;

import java.util.Comparator;

/**
 * Orders by ascending rank. Equal ranks compare as 0, so a stable sort leaves them in insertion
 * order.
 */
public class RoleComparator implements Comparator<IMASmsFilterRole> {

	@Override
	public int compare(IMASmsFilterRole lhs, IMASmsFilterRole rhs) {
		if (lhs.getFilterRank() < rhs.getFilterRank()) {
			return -1;
		} else if (lhs.getFilterRank() == rhs.getFilterRank()) {
			return 0;
		} else {
			return 1;
		}
	}

}
