/*
 * Sorts lists of AppInfo by the date of each list's first entry.
 */
package calbelia.mafamily.utils.order;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import calbelia.mafamily.entity.AppInfo;

public class DateTimeComparator {

	public static class APP implements Comparator<List<AppInfo>> {
		public int compare(List<AppInfo> o1, List<AppInfo> o2) {
			Date d = new Date(o1.get(0).getDiffers());
			Date e = new Date(o2.get(0).getDiffers());
			// Comparing e against d reverses natural order, so later dates come first; each list
			// needs an element at index 0.
			return e.compareTo(d);
		}
	}
}
