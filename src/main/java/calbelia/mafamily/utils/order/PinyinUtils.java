package calbelia.mafamily.utils.order;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Pinyin of Chinese text, for sorting names; other characters stay as they are.
 */
public class PinyinUtils {

	private static String first(char c, HanyuPinyinOutputFormat format) {
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (py != null && py.length > 0) {
				return py[0];
			}
		} catch (Exception e) {
		}
		return null;
	}

	private static HanyuPinyinOutputFormat format(HanyuPinyinCaseType caseType) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(caseType);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		return format;
	}

	/** The initials, upper case: "张三" gives "ZS". */
	public static String getAlpha(String str) {
		if (str == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = format(HanyuPinyinCaseType.UPPERCASE);
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String py = first(c, format);
			sb.append(py == null ? Character.toUpperCase(c) : py.charAt(0));
		}
		return sb.toString();
	}

	/** The whole pinyin, lower case: "张三" gives "zhangsan". */
	public static String getPingYin(String str) {
		if (str == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = format(HanyuPinyinCaseType.LOWERCASE);
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String py = first(c, format);
			sb.append(py == null ? String.valueOf(c) : py);
		}
		return sb.toString();
	}
}
