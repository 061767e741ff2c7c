package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText that reports the back key pressed while the soft keyboard is up. Without a listener
 * the key goes on to the keyboard as usual.
 */
public class BackEditText extends EditText {

	public interface BackListener {
		void onBack(TextView view);
	}

	private BackListener backListener;

	public BackEditText(Context context) {
		super(context);
	}

	public BackEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackListener(BackListener listener) {
		this.backListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& backListener != null) {
			backListener.onBack(this);
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
