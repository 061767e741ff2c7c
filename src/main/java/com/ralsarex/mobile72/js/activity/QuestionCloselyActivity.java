package com.ralsarex.mobile72.js.activity;

import android.view.View;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

/**
 * One of my feedbacks with its follow-up questions, opened from MyFeedbackActivity's list.
 */
public class QuestionCloselyActivity extends BaseActivity2 {

	@Override
	protected void setMainView() {
		setContentView(R.layout.question_closely_page);
	}

	@Override
	protected void setView() {
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
