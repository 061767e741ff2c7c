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

	/** Day of the week counted from Monday = 1 to Sunday = 7. */
	public static int getWeekdayIndex() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}
}
