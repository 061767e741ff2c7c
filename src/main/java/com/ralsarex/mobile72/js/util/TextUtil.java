package com.ralsarex.mobile72.js.util;

import android.content.Context;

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

	/** True for an 11-digit mainland mobile number, e.g. "13812345678". */
	public static boolean isMobileNO(String text) {
		return text != null && text.matches("1[3-9]\\d{9}");
	}
}
