/*
 * Null-tolerant string helpers, including a parser that turns prefixed user id strings into
 * numeric ids.
 */
package com.ralsarex.mobile72.js.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtils {

	public static String nullToEmpty(String nullable) {
		return firstNonEmpty(nullable, "");
	}

	/**
	 * "abcdef" with maxLength 3 and ellipsis true gives "abc...", so the result can be three
	 * characters longer than maxLength; the literal "null" truncates to "".
	 */
	public static String truncate(String nullable, int maxLength, boolean ellipsis) {
		String str = null;
		if(isNullOrEmpty(nullable)) 
			str = "";
		else if(maxLength >= nullable.length()) 
			str = nullable;
		else str = nullable.substring(0, maxLength) +(ellipsis? "..." : "");
		return str;
	}
			
	public static String firstNonEmpty(String nullable, String backup) {
		return TextUtils.isEmpty(nullable)? (TextUtils.isEmpty(backup)? "" : backup) : nullable;
	}

	public static boolean isBlank(String text) {
		return (text == null) || "".equals(text.trim());
	}
	
	public static boolean isNullOrEmpty(String text) {
		// Whitespace-only text and the literal text "null" count as empty.
		return text == null || "null".equals(text.trim()) || "".equals(text.trim());
	}
	
	public static boolean isDigits(String str) {
		// The pattern accepts the empty string; str must not be null.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	// long ids carry a three-digit role prefix that is stripped here
	public static long parseUserId(String str) {	
		long userId = 0;
		String id;
		// Strings shorter than 12 characters are parsed whole when they are all digits. Longer
		// ones need a 100, 300 or 400 prefix, otherwise the result is 0. For example,
		// "100123456789" becomes 123456789. Digit strings beyond the long range throw
		// NumberFormatException.
		if(str == null || str.length() < 12) {
			if(!TextUtils.isEmpty(str) && isDigits(str)) {
				userId = Long.parseLong(str);
			}
		}else {
			if(str.startsWith("100") ||
				str.startsWith("300") ||
					str.startsWith("400")
			) {
				id = str.substring("100".length());
				if(isDigits(id)) {
					userId = Long.parseLong(id);
				}
			}
		}
		
		return userId;
	}
}
