/*
 * Parses and formats dates through shared static SimpleDateFormat instances, and adds month
 * arithmetic and a relative time label. The fixed-pattern helpers return null on bad input, while
 * parseDate throws ClientException and caches one formatter per pattern. getRelativeDate on a
 * string tries the formats list until one parses, then turns the Date into seconds, minutes, hours
 * or days ago, falling back to yyyy-MM-dd.
 */
package com.ralsarex.mobile72.js.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.telnenix.api.school.android.ClientException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtil {

	static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat sdf3 = new SimpleDateFormat("aa HH:mm");
	static SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	static SimpleDateFormat sdf5 = new SimpleDateFormat("MM月dd日 HH:mm");
	static SimpleDateFormat sdf6 = new SimpleDateFormat("yy-MM-dd aa HH:mm");

	private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();
	/**
	 * Tried in this order by getRelativeDate. parse(String) accepts a matching prefix, so the
	 * longer patterns come first; sdf1 would take any string starting with yyyy-MM-dd at midnight.
	 */
	private static ArrayList<SimpleDateFormat> formats = new ArrayList<SimpleDateFormat>();
	static {
		formats.add(sdf2);
		formats.add(sdf3);
		formats.add(sdf4);
		formats.add(sdf1);
	}

	/**
	 * Returns null instead of throwing when time does not start with a yyyy-MM-dd date; parse2 and
	 * parse4 behave the same way for their patterns.
	 */
	public static Date parse1(String time) {
		Date date = null;
		try {
			date = sdf1.parse(time);
		} catch (ParseException e) {
		}
		return date;
	}

	public static String format1(Date d) {
		return sdf1.format(d);
	}
	public static String format3(Date d) {
		return sdf3.format(d);
	}

	public static Date parse2(String time) {
		Date date = null;
		try {
			date = sdf2.parse(time);
		} catch (ParseException e) {
		}
		return date;
	}

	public static String format2(Date d) {
		return sdf2.format(d);
	}

	public static Date parse4(String time) {
		Date date = null;
		try {
			date = sdf4.parse(time);
		} catch (ParseException e) {
		}
		return date;
	}

	public static String format5(Date d) {
		return sdf5.format(d);
	}
	public static String format4(Date d) {
		return sdf4.format(d);
	}
	public static String format6(Date d) {
		return sdf6.format(d);
	}
	/**
	 * 获取指定日期之前day天的日期
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Date getDateBefore(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// A lenient Calendar normalizes an out-of-range day, so day 3 minus 5 gives day -2, which
		// rolls back into the previous month.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
		return now.getTime();
	}

	/**
	 * 获取指定日期之后day天的日期
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}
	
	/**
	 * 获取当前日期与传入日期差值月份
	 * 
	 * @return
	 */
	public static int getMonthDifference(String datestr) {
		// If datestr does not match yyyy-MM-dd HH:mm, parse4 gives null and setTime then throws;
		// the two-argument method catches that and returns 0.
		return getMonthDifference(new Date(), parse4(datestr));
	}
	
	/**
	 * 获取两个日期的差值月份
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("deprecation")
	public static int getMonthDifference(Date date1, Date date2) {
		int iMonth = 0;  
        int flag = 0;  
      try{  
           Calendar objCalendarDate1 = Calendar.getInstance();  
                objCalendarDate1.setTime(date1);  
         
               Calendar objCalendarDate2 = Calendar.getInstance();  
                objCalendarDate2.setTime(date2);  
     
             if(objCalendarDate2.equals(objCalendarDate1))  
                   return 0;  
              // Swapping makes objCalendarDate1 the earlier date, so the result does not depend on
              // argument order.
              if(objCalendarDate1.after(objCalendarDate2)){  
                    Calendar temp = objCalendarDate1;  
                  objCalendarDate1=objCalendarDate2;  
                  objCalendarDate2=temp;  
             }  
              // flag drops a month that is not complete: from March 20 to May 10 is one month, not
              // two.
              if(objCalendarDate2.get(Calendar.DAY_OF_MONTH)<objCalendarDate1.get(Calendar.DAY_OF_MONTH))  
                flag = 1;  
              
              // MONTH is zero-based, which cancels out in the subtraction; for example, 2015-11-05
              // to 2016-02-10 gives (1*12 + 1 - 0) - 10 = 3.
              if(objCalendarDate2.get(Calendar.YEAR) > objCalendarDate1.get(Calendar.YEAR))  
                iMonth = ((objCalendarDate2.get(Calendar.YEAR) - objCalendarDate1.get(Calendar.YEAR))  
                  *12 + objCalendarDate2.get(Calendar.MONTH) - flag) - objCalendarDate1.get(Calendar.MONTH);  
               else   
                iMonth = objCalendarDate2.get(Calendar.MONTH) - objCalendarDate1.get(Calendar.MONTH) - flag;  
       } catch (Exception e) {  
              e.printStackTrace();  
      }  
       return iMonth;  
	}
	
	/**
	 * 获取由数字转换为日期 
	 * 
	 * @return
	 */
	public static String getMonth(int num) {
		String res = "";
		try {
			// num is split into whole years and leftover months to step back from the current
			// month; the result is yyyyMM for num months ago.
			int y = num / 12;
			int m = num % 12;
			@SuppressWarnings("deprecation")
			Date d = new Date();
			int Year = d.getYear() + 1900;
			int month = d.getMonth() + 1;
			// Landing exactly on month 0 is treated as December of the year before; in August, num
			// 8 gives the previous year's December.
			if (month == m) {
				Year = Year - 1 - y;
				month = 12;
			} else {
				Year = Year - y;
				month = month - m;
			}
			// A negative month wraps into the previous year; in August, num 10 gives month -2,
			// then October of the previous year.
			if (month < 0) {
				month = month + 12;
				Year = Year - 1;
			}
			String monthtemp;
			if (month < 10) {
				monthtemp = "0" + Integer.toString(month);
			} else {
				monthtemp = Integer.toString(month);
			}
			res = Integer.toString(Year) + monthtemp;
		} catch (Exception e) {
		}
		return res;
	}
	
	/**
	 * 将月份转换为日期的样式2016-08-01 01:01
	 * @param num 按月份传入
	 * @return
	 */
	public static String getMonth2(int num) {
		String tmp = getMonth(num);
		// Relies on getMonth giving a four-digit year followed by two month digits, so 201608
		// becomes 2016-08-01 01:01.
		return tmp.substring(0, 4) + "-" + tmp.substring(4) + "-" + "01"
				+ " 01:01";
	}
	
	public static Date parseDate(String s, String pattern) throws ClientException {
		if (TextUtils.isEmpty(s)) return null;

		SimpleDateFormat sdf = formatMap.get(pattern);
		if (sdf == null) {
			sdf = new SimpleDateFormat(pattern, Locale.US);
			formatMap.put(pattern, sdf);
		}

		Date date;
		try {
			// FIXME: 会不安全
			synchronized (sdf) {
				date = sdf.parse(s);
			}
		} catch (ParseException e) {
			throw new ClientException("时间格式错误!");
		}

		return date;	    
	}

	
	public static String getRelativeDate(String s) {
		for (SimpleDateFormat sdf : formats) {
			try {
				// The first format that parses wins. A string that no format parses is returned
				// unchanged, after one stack trace for each format that failed.
				Date date = sdf.parse(s);
				s = getRelativeDate(date);
				break;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	public static String getRelativeDate(Date date) {
		if (date == null) return null;

		String s;
		Date now = new Date();
		ChmobileApplication.mContext.getString(R.string.created_at_beautify_prefix);
		String l_created_at_beautify_sec = ChmobileApplication.mContext.getString(R.string.created_at_beautify_sec);
		String l_created_at_beautify_min = ChmobileApplication.mContext.getString(R.string.created_at_beautify_min);
		String l_created_at_beautify_hour = ChmobileApplication.mContext.getString(R.string.created_at_beautify_hour);
		String l_created_at_beautify_day = ChmobileApplication.mContext.getString(R.string.created_at_beautify_day);
		String l_created_at_beautify_suffix = ChmobileApplication.mContext.getString(R.string.created_at_beautify_suffix);

		// Seconds between now and date; a date in the future is clamped to 0 and reads as 0
		// seconds.
		long delta = (now.getTime() - date.getTime()) / 1000;// 秒
		if (delta < 0) {
			delta = 0; // 保证都是正数
		}
		
		if (delta < 60) {
			s = delta + l_created_at_beautify_sec + l_created_at_beautify_suffix;
		} else if ((delta /= 60) < 60) {
			s = delta + l_created_at_beautify_min + l_created_at_beautify_suffix;
		} else if ((delta /= 60) < 24) {
			s = delta + l_created_at_beautify_hour + l_created_at_beautify_suffix;
		} else if ((delta /= 24) < 15) {
			s = delta + l_created_at_beautify_day + l_created_at_beautify_suffix;
		} else {
			s = sdf1.format(date);
		}
		return s;
	}
	
	public static boolean isOutofDate(int year, int month, int day) {
		Calendar targetDate = Calendar.getInstance();
		// month is zero-based as in Calendar, and the milliseconds keep the current time's value
		// because set does not touch them.
		targetDate.set(year, month, day, 0, 0, 0);
		long timeTarget = targetDate.getTimeInMillis();
		long timeNow = System.currentTimeMillis();
		// True only when the given day starts after now, so today or any earlier day gives false.
		return timeNow <= timeTarget;
	}

}
