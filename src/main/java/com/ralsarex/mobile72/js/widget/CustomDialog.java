package com.ralsarex.mobile72.js.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * AlertDialog whose setters return the dialog, so title, message and buttons can be chained.
 */
public class CustomDialog extends AlertDialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog setCustomTitle(String title) {
		setTitle(title);
		return this;
	}

	public CustomDialog setMessage(String message) {
		super.setMessage(message);
		return this;
	}

	public CustomDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, text, listener);
		return this;
	}

	public CustomDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, text, listener);
		return this;
	}
}
