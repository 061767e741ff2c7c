package com.ralsarex.mobile72.js.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsarex.mobile72.js.app.TApplication;

/**
 * The "queryRange" of a message list request: the first request of a box asks for the last two
 * months (the range loginInfo loads, classroomMessageGetRange / officeMessageGetRange "2"), every
 * later one only for the current month. A box is the office messages or one class, each per
 * message state ("1" received, "0" sent) and per user; which boxes were asked for is kept in
 * preferences.
 */
public class MessageMonthUtils {

	private static final int RANGE_TWO_MONTHS = 2;
	private static final int RANGE_THIS_MONTH = 1;

	/** 办公短信 */
	public static int getMessageMonthState(Context context, String messageState) {
		return queryRange(context, "office_" + messageState);
	}

	public static int getOfficeQueryRange(Context context, String messageState) {
		return getMessageMonthState(context, messageState);
	}

	/** 班级消息 */
	public static int getClassQueryRange(Context context, String classId, String messageState) {
		return queryRange(context, "class_" + classId + "_" + messageState);
	}

	private static int queryRange(Context context, String box) {
		SharedPreferences prefs = context.getSharedPreferences("message_month_state", Context.MODE_PRIVATE);
		String key = TApplication.getInstance().getDefaultAccount().getUserId() + "_" + box;
		if (prefs.getBoolean(key, false)) {
			return RANGE_THIS_MONTH;
		}
		prefs.edit().putBoolean(key, true).commit();
		return RANGE_TWO_MONTHS;
	}
}
