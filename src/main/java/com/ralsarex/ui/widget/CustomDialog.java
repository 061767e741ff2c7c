package com.ralsarex.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Untitled dialog whose content is a layout given by resource id. Callers place and size it
 * through getDialog().getWindow() and look its views up with findViewById.
 */
public class CustomDialog extends Dialog {
	private EditText keyboardOwner;

	/**
	 * @param transparent true to drop the window's own background, so only the custom layout's
	 *                    background shows
	 */
	public CustomDialog(Context context, boolean transparent) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (transparent) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public void setCustomView(int layoutResId) {
		setContentView(layoutResId);
	}

	public Dialog getDialog() {
		return this;
	}

	/**
	 * The soft keyboard opened for this field is hidden whenever the dialog is dismissed.
	 */
	public void setHideKeyBoard(EditText editText) {
		this.keyboardOwner = editText;
	}

	@Override
	public void dismiss() {
		if (keyboardOwner != null) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keyboardOwner.getWindowToken(), 0);
		}
		super.dismiss();
	}
}
