package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * CommonDialog whose body is a single-line input limited to maxLength characters, prefilled
 * with text (null leaves it empty) and with the cursor at the end.
 */
public class EditTextDialog extends CommonDialog {

	public EditTextDialog(Context context, int maxLength, String title, String text,
			String cancelText, String okText) {
		super(context, title, inputView(context, maxLength, text), cancelText, okText);
	}

	private static EditText inputView(Context context, int maxLength, String text) {
		EditText input = new EditText(context);
		input.setSingleLine(true);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		if (text != null) {
			input.setText(text);
			input.setSelection(input.getText().length());
		}
		return input;
	}

	public EditText getEditText() {
		return (EditText) body;
	}
}
