package com.ralsarex.mobile72.js.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Send times from the date picker have minute precision ("yyyy-MM-dd HH:mm").
 */
public class DateUtils {
	private static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
	/** Pattern of formatNow when no format is given. */
	private static final String COMPACT_PATTERN = "yyyyMMddHHmmss";

	/** The current time formatted with format, or as yyyyMMddHHmmss when format is null. */
	public static String formatNow(SimpleDateFormat format) {
		if (format == null) {
			format = new SimpleDateFormat(COMPACT_PATTERN, Locale.getDefault());
		}
		return format.format(new Date());
	}

	/** The current minute, "yyyy-MM-dd HH:mm". */
	public static String getNowMinuteString() {
		return new SimpleDateFormat(MINUTE_PATTERN, Locale.getDefault()).format(new Date());
	}

	/** The current second, "yyyy-MM-dd HH:mm:ss". */
	public static String getNowSecondString() {
		return new SimpleDateFormat(MINUTE_PATTERN + ":ss", Locale.getDefault()).format(new Date());
	}

	public static String getCurrentTime() {
		return getNowMinuteString();
	}

	/**
	 * Compares two "yyyy-MM-dd HH:mm" times: 1 if first is before second, 0 if they are the same
	 * minute, 2 if first is after second.
	 */
	public static int compareDateStrings(String first, String second) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(MINUTE_PATTERN, Locale.getDefault());
		int order = format.parse(first).compareTo(format.parse(second));
		return order < 0 ? 1 : (order == 0 ? 0 : 2);
	}

	public static int compareTime(String first, String second) throws ParseException {
		return compareDateStrings(first, second);
	}

	/** A list date: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else "yyyy-MM-dd". */
	public static String formatRelativeTime(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		String pattern;
		if (sameDay(then, today)) {
			pattern = "HH:mm";
		} else if (sameDay(then, yesterday)) {
			return "昨天";
		} else {
			pattern = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** Day of the week counted from Monday = 1 to Sunday = 7. */
	public static int getWeekdayIndex() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}
}
