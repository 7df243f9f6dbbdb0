package com.melvador.java.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";

	/** "yyyy-MM-dd HH:mm:ss" of now. */
	public static String getCurrentTimeString() {
		return getDateTimeStr(System.currentTimeMillis());
	}

	public static String getDateTimeStr(long ms) {
		return new SimpleDateFormat(DATE_TIME).format(new Date(ms));
	}

	/** ms of a "yyyy-MM-dd HH:mm:ss" time, 0 when it does not parse. */
	public static long getTimeMillis(String dateTime) {
		try {
			return new SimpleDateFormat(DATE_TIME).parse(dateTime).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** "yyyy-MM-dd" of today. */
	public static String getToDayDate() {
		return new SimpleDateFormat(DATE).format(new Date());
	}

	/** Today as "yyyy-MM月dd日", so that substring(5) gives the month and day. */
	public static String getToDayDate3() {
		return new SimpleDateFormat("yyyy-MM月dd日").format(new Date());
	}

	/** Whether a "yyyy-MM-dd" date is today. */
	public static boolean isToday(String date) {
		return getToDayDate().equals(date);
	}

	/** Two digits, zero-padded. */
	public static String timeFormat(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
