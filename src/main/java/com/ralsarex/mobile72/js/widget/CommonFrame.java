package com.ralsarex.mobile72.js.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The comment bar at the bottom of a screen: an input and a commit button. It starts hidden.
 */
public class CommonFrame extends LinearLayout {

	/** Told the input's text when the commit button is pressed. */
	public interface OnCommitBtnClick {
		void onCommit(String content);
	}

	private final EditText mInput;
	private final Button mCommit;

	private CommonFrame(Context context, final OnCommitBtnClick listener) {
		super(context);
		setOrientation(HORIZONTAL);
		mInput = new EditText(context);
		addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mCommit = new Button(context);
		mCommit.setText("发送");
		mCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCommit(mInput.getText().toString());
			}
		});
		addView(mCommit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setVisibility(GONE);
	}

	public static CommonFrame createCommentFrame(Activity activity, OnCommitBtnClick listener) {
		return new CommonFrame(activity, listener);
	}

	/** Shows the bar with the keyboard on its input. */
	public void showFrame() {
		setVisibility(VISIBLE);
		mInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mInput, 0);
	}

	/** Hides the bar and its keyboard. */
	public void hideFrame() {
		refreshInputView();
		setVisibility(GONE);
	}

	public void setHint(String hint) {
		mInput.setHint(hint);
	}

	public void setCommitBtn(String text) {
		mCommit.setText(text);
	}

	/** Hides the soft keyboard the input may have left open, e.g. when the screen comes back. */
	public void refreshInputView() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
	}
}
