/*
 * Static date helpers on Date, Calendar and SimpleDateFormat format the current time, shift it by
 * whole days, and convert strings between fixed patterns such as yyyyMMddHHmmss, yyyy-MM-dd
 * HH:mm:ss and yyyy-MM-dd. Each formatter is created per call with the default locale and time
 * zone and lenient parsing, so out-of-range fields roll over. Most converters catch parse failures
 * and return "", null or 0 instead of throwing. getCompareDate throws, and getCurrent lets number
 * errors out. getCurrent turns a millisecond timestamp into a relative Chinese description.
 */
package com.seldenia.tutor100.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * 返回现在的毫秒
	 * 
	 */
	public static long getLongtime() {
		Date de = new Date();
		return de.getTime();
	}
	
	/**
	 * 返回现在加num天后的毫秒
	 * 
	 */
	public static long getLongtime(int num) {
		Date de = new Date();
		// Each day is 86,400,000 ms, and the 1000L literal keeps the product in long; for example,
		// num = 3 adds 259,200,000. A negative num moves back, and days are fixed 24-hour blocks,
		// not calendar days.
		long time = de.getTime() + 1000L * 60 * 60 * 24 * num;
		Date date = new Date();
		date.setTime(time);
		return date.getTime();
	}

	public static int getHourtime() {
		Date de = new Date();
		// Hour 0–23 in the default time zone.
		return de.getHours();
	}

	/**
	 * 返回Format格式的时间
	 * 
	 * @param format
	 * @return
	 */
	public static String getFormat(String format) {
		Date de = new Date();
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException. A new formatter per call shares no state between threads.
		DateFormat df = new SimpleDateFormat(format);
		return df.format(de);
	}

	/**
	 * 返回现在加num天后Format格式的时间
	 * 
	 * @param format
	 * @return
	 */
	private static String getFormat(String format, int num) {
		Date de = new Date();
		// Uses the same day arithmetic as getLongtime(int); only _getFormalTime(int) calls it.
		de.setTime(System.currentTimeMillis() + 1000L * 60 * 60 * 24 * num);
		DateFormat df = new SimpleDateFormat(format);
		return df.format(de);
	}

	public static String _getFormalTime(int num) {
		return getFormat("yyyyMMddHHmmss", num);
	}

	public static String _getFormalTime() {
		return getFormat("yyyyMMddHHmmss");
	}

	public static String getFormalTime() {
		return getFormat("yyyy-MM-dd HH:mm:ss");
	}

	public static String getFormaTimeByYMD() {
		return getFormat("yyyy-MM-dd");
	}

	public static String getFormaTimeByMD() {
		// MM-dd text such as 03-07 becomes 03月07日: the first dash becomes 月 and 日 is appended.
		return getFormat("MM-dd").replaceFirst("-", "月") + "日";
	}

	public static String getFormaTimeByWeek() {
		// The two leading spaces in the pattern are literal, so the result is two spaces followed
		// by the default locale's abbreviated weekday name.
		return getFormat("  EEE");
	}

	public static int getFormaTimeByHour() {
		// Integer.valueOf reads the zero-padded hour in base 10, so 09 gives 9; the result matches
		// getHH.
		return Integer.valueOf(getFormat("HH"));
	}

	/**
	 * 将字符串转化为时间 格式：yyyy-MM-dd HH:mm:ss
	 * 
	 * @param dateStr
	 * @return
	 */
	public static Date setDateByString(String dateStr) {
		SimpleDateFormat simDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date newDate = null;
		// Returns null when dateStr is null or does not match, because the NullPointerException or
		// ParseException is caught here.
		try {
			newDate = simDateFormat.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newDate;
	}

	/**
	 * 将 yyyy-MM-dd'T'HH:mm:ss.SSS 格式的时间转成 yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public static String getFormatDateByString(String str) {
		String regex = "yyyy-MM-dd'T'HH:mm:ss.SSS";
		SimpleDateFormat simDateFormat = new SimpleDateFormat(regex);
		String time = "";
		Date newDate = null;
		try {
			// The input must have a literal T and three millisecond digits. Any failure leaves the
			// result as the empty string.
			newDate = simDateFormat.parse(str);
			simDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = simDateFormat.format(newDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	/**
	 * 将 yyyyMMddHHmmss 格式的时间转成 HH:mm
	 * @param str
	 * @return
	 */
	public static String getFormatDateByString1(String str) {
		String regex = "yyyyMMddHHmmss";
		SimpleDateFormat simDateFormat = new SimpleDateFormat(regex);
		String time = "";
		Date newDate = null;
		try {
			newDate = simDateFormat.parse(str);
			simDateFormat = new SimpleDateFormat("HH:mm");
			time = simDateFormat.format(newDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 将传入的时间转成 yyyyMMddHHmmss 的格式
	 * 
	 * @return
	 */
	public static String getDateByString(String str) {
		String regex = "yyyyMMddHHmmss";
		SimpleDateFormat simDateFormat = new SimpleDateFormat(regex);
		String time = null;
		Date newDate = null;
		try {
			// Parsing and formatting with the same pattern normalizes rolled-over fields. Returns
			// null, not "", when parsing fails.
			newDate = simDateFormat.parse(str);
			time = simDateFormat.format(newDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * @Title: getNextDay
	 * @Description: nowdate加上delay天的日期是多少
	 * @param nowdate
	 * @param delay
	 * @return 格式：yyyy-MM-dd HH:mm:ss
	 */
	public static String getNextDay(String nowdate, String delay) {
		String mdate = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = setDateByString(nowdate);
			// Works in whole seconds. The int product of the delay and 86,400 stays exact only up
			// to 24,855 days either way (24,855 × 86,400 = 2,147,472,000). A null from
			// setDateByString or a non-numeric delay ends in the empty catch and gives "".
			long myTime = (d.getTime() / 1000) + Integer.parseInt(delay)
					* 24 * 60 * 60;
			d.setTime(myTime * 1000);
			mdate = format.format(d);
		} catch (Exception e) {
		}
		return mdate;
	}

	/**
	 * @Title: getNextDayByDate
	 * @Description: nowdate加上delay天的日期是多少
	 * @param nowdate
	 * @param delay
	 * @return 格式：yyyy-MM-dd
	 */
	public static String getNextDayByDate(String nowdate, int delay) {
		String mdate = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Despite the yyyy-MM-dd output, nowdate must be in yyyy-MM-dd HH:mm:ss form, since
			// setDateByString parses it.
			Date d = setDateByString(nowdate);
			// delay * 24 * 60 * 60 is int arithmetic, so the same 24,855-day limit applies; bad
			// input again gives "".
			long myTime = (d.getTime() / 1000) + delay * 24 * 60 * 60;
			d.setTime(myTime * 1000);
			mdate = format.format(d);
		} catch (Exception e) {
		}
		return mdate;
	}
	
	/**
	 * 将 yyyyMMddHHmmss 格式的时间转成 yyyy-MM-dd HH:mm
	 * 
	 * @return
	 */
	public static String getYMDHHmmDateByString(String str) {
		String regex = "yyyyMMddHHmmss";
		SimpleDateFormat simDateFormat = new SimpleDateFormat(regex);
		String time = "";
		Date newDate = null;
		try {
			newDate = simDateFormat.parse(str);
			simDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			time = simDateFormat.format(newDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 将 yyyyMMddHHmmss 格式的时间转成 HH:mm
	 * 
	 * @return
	 */
	public static String getHHmmDateByString(String str) {
		String regex = "yyyyMMddHHmmss";
		SimpleDateFormat simDateFormat = new SimpleDateFormat(regex);
		String time = "";
		Date newDate = null;
		try {
			newDate = simDateFormat.parse(str);
			simDateFormat = new SimpleDateFormat("HH:mm");
			time = simDateFormat.format(newDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String getYYYYMMDDByString(String str) {
		String regex = "yyyy-MM-dd HH:mm";
		SimpleDateFormat simDateFormat = new SimpleDateFormat(regex);
		String time = "";
		Date newDate = null;
		try {
			newDate = simDateFormat.parse(str);
			simDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			time = simDateFormat.format(newDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String getYYYYMMDDByString2(String str) {
		String regex = "yyyyMMddHHmmss";
		SimpleDateFormat simDateFormat = new SimpleDateFormat(regex);
		String time = "";
		Date newDate = null;
		try {
			newDate = simDateFormat.parse(str);
			simDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			time = simDateFormat.format(newDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 将字符串转成long类型 格式必须为 yyyyMMddHHmmss
	 * 
	 * @param str
	 * @return
	 */
	public static long parseDate(String str) {
		// Null and unparseable input both give 0, the same value as the epoch instant itself.
		if (str == null)
			return 0L;
		String regex = "yyyyMMddHHmmss";
		SimpleDateFormat simDateFormat = new SimpleDateFormat(regex);
		long result = 0;
		try {
			result = simDateFormat.parse(str).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将字符串转成long类型 格式必须为 yyyy-MM-dd
	 * 
	 * @param str
	 * @return
	 */
	public static long parseDate1(String str) {
		if (str == null)
			return 0L;
		String regex = "yyyy-MM-dd";
		SimpleDateFormat simDateFormat = new SimpleDateFormat(regex);
		long result = 0;
		try {
			// The result is local midnight of the given day in the default time zone.
			result = simDateFormat.parse(str).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 返回 今天加n天的日期，格式 yyyyMMdd
	 * 
	 * @param n
	 * @return
	 */
	public static String getDateBeforeToday(int n) {
		// Calendar.add handles month and year rollover, and a negative n gives earlier days.
		Calendar calendar = Calendar.getInstance();
		// 日期加n
		calendar.add(Calendar.DATE, n);
		Date date = calendar.getTime();
		SimpleDateFormat simDateFormat = new SimpleDateFormat("yyyyMMdd");
		return simDateFormat.format(date);
	}

	/**
	 * 返回 今天的日期，格式 yyyyMMdd
	 * 
	 * @return
	 */
	public static String getDateToday() {
		SimpleDateFormat simDateFormat = new SimpleDateFormat("yyyyMMdd");
		return simDateFormat.format(new Date());
	}

	/**
	 * 精确的比较两个时间的大小 ， 返回时间差-天 结束时间-开始时间
	 * 
	 * @param startDate
	 * @param nowDate
	 * @return
	 */
	public static long getCompareDate(String startDate, String nowDate)
			throws ParseException {
		// Unlike the other parsers here, a bad string throws ParseException to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date now = sdf.parse(startDate);
		Date date = sdf.parse(nowDate);
		// Truncates toward zero to whole 24-hour blocks, so a 47-hour gap gives 1 and a reversed
		// order gives a negative count. Both dates parse to local midnight, so a span containing a
		// daylight-saving shift can lose one.
		long l = (date.getTime() - now.getTime()) / (24 * 60 * 60 * 1000);
		return l;
	}

	public static int getHH() {
		return Integer.parseInt(getFormat("HH"));
	}

	public static int getMM() {
		return Integer.parseInt(getFormat("mm"));
	}

	public static int getSS() {
		return Integer.parseInt(getFormat("ss"));
	}

	/**
	 * @param time
	 *            格式 2013-08-05T17:36:31.000+0800
	 * @return 返回 2013-08-05 17:36:31
	 */
	public static String formatTime(String time) {
		// Every T is replaced and the text is cut at the first dot, escaped because split takes a
		// regex; this drops the milliseconds and the offset. Input without a dot keeps any offset,
		// and null throws NullPointerException.
		String temp = time.replace("T", " ");
		String[] a = temp.split("\\.");
		temp = a[0];
		return temp;
	}

	// -----------------------与当前时间比较，返回相对时间描述-------------------------
	@SuppressLint("SimpleDateFormat")
	public static String getCurrent(String startDate) {
		try {
			// startDate must be a millisecond count. A non-numeric value throws
			// NumberFormatException out of the method, because only ParseException is caught.
			// Round-tripping both times through yyyyMMddHHmmss strings drops their milliseconds.
			String time = getDateByLong(Long.parseLong(startDate));
			String current = getDateByLong(getCurrentTime());

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date then = sdf.parse(time);
			Date now = sdf.parse(current);
			long millis = now.getTime() - then.getTime();
			// For 3,725,000 ms the parts are days = 0, hours = 1, minutes = 2 and seconds = 5, which
			// gives "1小时之前".
			long days = (millis) / (24 * 60 * 60 * 1000);
			long hours = (millis) / (60 * 60 * 1000) - days * 24;
			long minutes = (millis) / (60 * 1000) - days * 24 * 60 - hours * 60;
			long seconds = (millis) / (1000) - days * 24 * 60 * 60 - hours * 60 * 60
					- minutes * 60;
			StringBuffer sb = new StringBuffer();
			// days counts elapsed 24-hour blocks, not calendar days. 25 hours ago gives 昨天, 23
			// hours ago gives 23小时之前, and three or more days give the yyyy-MM-dd date.
			if (days > 0) {
				if (days == 1) {
					sb.append("昨天");
				} else if (days == 2) {
					sb.append("前天");
				} else {
					sb.append(getYYYYMMDDByString2(time));
				}

			} else {
				if (hours > 0) {
					sb.append(hours + "小时之前");
				} else {
					if (minutes > 0) {
						sb.append(minutes + "分钟之前");
					} else {
						// A startDate later than now makes millis negative; for example, 5,000 ms
						// ahead gives days, hours and minutes of 0 and ends here as -5秒钟之前.
						if (seconds == 0) {
							sb.append("刚刚");
						} else {
							sb.append(seconds + "秒钟之前");
						}

					}
				}
			}
			return sb.toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Formats the instant in the default time zone, the same as formatting new Date(l).
	 */
	public static String getDateByLong(long l) {
		DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(l);
		return formatter.format(calendar.getTime());
	}
}
