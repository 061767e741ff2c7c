package com.ralsarex.mobile72.js;

import android.content.Context;
import android.os.Handler;

/**
 * Picker for the time a message is sent at. It opens the wheel date-time dialog of ShareHelper;
 * on "ok" the handler receives what 1 with the chosen time as "yyyy-MM-dd HH:mm" in obj.
 */
public class SendTimePicker {

	public void show(Context context, Handler handler) {
		new ShareHelper().showDatePicker(context, handler);
	}
}
