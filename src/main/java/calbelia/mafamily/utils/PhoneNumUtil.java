package calbelia.mafamily.utils;

import java.util.regex.Pattern;

public class PhoneNumUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** A mainland mobile number: 1[3-9] and nine digits. */
	public static boolean isMobileNo(String tel) {
		return tel != null && MOBILE.matcher(tel).matches();
	}

	/** The number without spaces, dashes and a +86 / 0086 / 86 country prefix; "" for null. */
	public static String deleteHead(String tel) {
		if (tel == null) {
			return "";
		}
		String t = tel.replace(" ", "").replace("-", "");
		if (t.startsWith("+86")) {
			t = t.substring(3);
		} else if (t.startsWith("0086")) {
			t = t.substring(4);
		} else if (t.startsWith("86") && t.length() == 13) {
			t = t.substring(2);
		}
		return t;
	}
}
