package com.ralsarex.mobile72.js.widget;

/**
 * Callback type the send screens keep for their date-time picker. The picked time itself is
 * delivered to the screen's Handler (see ShareHelper.showDatePicker), so the callback declares
 * no methods.
 */
public class DateTimePickerListener {

	public interface DateTimePickerCallback {
	}
}
