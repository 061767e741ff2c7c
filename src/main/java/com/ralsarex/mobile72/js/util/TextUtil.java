package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text checks of the old screens.
 */
public class TextUtil {

	/**
	 * True when the input holds something besides blanks and has at most maxLength characters;
	 * otherwise tells the user why and gives false.
	 */
	public static boolean checkUserInput(Context context, String input, int maxLength) {
		if (input == null || input.trim().length() == 0) {
			AlertUtil.showText(context, "内容不能为空");
			return false;
		}
		if (input.length() > maxLength) {
			AlertUtil.showText(context, "内容不能超过" + maxLength + "个字");
			return false;
		}
		return true;
	}

	/** The date part of a timestamp for message lists: "2014-03-05 08:30" gives "2014-03-05". */
	public static String subdatestring(String timestamp) {
		if (timestamp == null) {
			return "";
		}
		int space = timestamp.indexOf(' ');
		return space < 0 ? timestamp : timestamp.substring(0, space);
	}

	/**
	 * An address with its spaces and non-ASCII characters percent-encoded (UTF-8), the rest as
	 * is: "http://a/图 1.jpg" gives "http://a/%E5%9B%BE%201.jpg".
	 */
	public static String encodeUrl(String url) {
		StringBuilder out = new StringBuilder();
		try {
			for (int i = 0; i < url.length(); i++) {
				char c = url.charAt(i);
				if (c > 0x20 && c < 0x7f) {
					out.append(c);
				} else {
					int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
					for (byte b : url.substring(i, end).getBytes("UTF-8")) {
						out.append('%').append(String.format("%02X", b & 0xff));
					}
					i = end - 1;
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return out.toString();
	}

	/** The text for display: "" for null. */
	public static String checkstringnull(String text) {
		return text == null ? "" : text;
	}

	/** The text with its faces shown as pictures. */
	public static SpannableString formatContent(Context context, String text) {
		return Face.getinstance().replaceFace(text, context.getResources());
	}

	/**
	 * Makes each mention written as "@name(id)" a tap target opening that user's space
	 * (NoLineClickSpan over "@name"); returns the same text.
	 */
	public static SpannableString doForAt(SpannableString text, Context context) {
		Matcher at = Pattern.compile("@([^@()]+)\\((\\d+)\\)").matcher(text);
		while (at.find()) {
			text.setSpan(new NoLineClickSpan(Long.parseLong(at.group(2)), context), at.start(), at.start(2) - 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

	/** True for an 11-digit mainland mobile number, e.g. "13812345678". */
	public static boolean isMobileNO(String text) {
		return text != null && text.matches("1[3-9]\\d{9}");
	}

	/** True for null, "" and the text "null". */
	public static boolean isstringnull(String text) {
		return text == null || text.length() == 0 || "null".equals(text);
	}
}
