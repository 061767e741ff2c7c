package com.ralsarex.mobile72.js.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Base of the compose screens: tv_text_limit shows how many characters getedittext() may still
 * take (getlimit()), longer text is cut; faces go into the text as image spans over their names.
 */
public abstract class BaseEditActivity extends BaseActivity {

	protected TextView tv_text_limit;
	protected ProgressDialog mProgressDialog;
	/** Whether the face grid is open. */
	protected boolean openflag = false;
	protected AsyncTask<?, ?, ?> task;

	public abstract EditText getedittext();

	public abstract int getlimit();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Counts down the characters left as the user types (call after tv_text_limit is set). */
	protected void initedittext() {
		tv_text_limit.setText(String.valueOf(getlimit() - getedittext().length()));
		getedittext().addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() > getlimit()) {
					s.delete(getlimit(), s.length());
				}
				tv_text_limit.setText(String.valueOf(getlimit() - s.length()));
			}
		});
	}

	/** Inserts the face (drawable resId, written as name) at the cursor. */
	protected void editInsertBitmap(int resId, String name) {
		EditText edit = getedittext();
		Drawable drawable = getResources().getDrawable(resId);
		int size = (int) edit.getTextSize();
		drawable.setBounds(0, 0, size, size);
		SpannableString face = new SpannableString(name);
		face.setSpan(new ImageSpan(drawable), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		edit.getEditableText().insert(Math.max(edit.getSelectionStart(), 0), face);
	}

	/** Hides the soft keyboard. */
	protected void closeInput(View view) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				view.getWindowToken(), 0);
	}
}
