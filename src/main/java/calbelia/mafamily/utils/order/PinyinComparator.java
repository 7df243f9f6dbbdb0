/*
 * Orders contacts by comparing, with String.compareTo, the strings PinyinUtils.getPingYin returns
 * for each contact's getPy value.
 */
package calbelia.mafamily.utils.order;

import java.util.Comparator;

import calbelia.mafamily.entity.ContactsEntity;

public class PinyinComparator {

	public static class ContactsName implements Comparator<ContactsEntity>  {
		@Override
		public int compare(ContactsEntity o1, ContactsEntity o2) {
			String str1 = PinyinUtils.getPingYin(o1.getPy());
			String str2 = PinyinUtils.getPingYin(o2.getPy());
			return str1.compareTo(str2);
		}
	}
}
