package calbelia.family.voice;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeMillis2String {

	/** The time ms in the SimpleDateFormat pattern. */
	public static String get_formatted_time(long ms, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}
}
