/*
 * Displays the question-and-answer layout through the BaseActivity2 hooks, with a back control
 * that closes the screen; it reads no intent extras and loads no data.
 */
package com.ralsarex.mobile72.js.activity;

import android.view.View;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

public class QuesAndAnsDetailActivity extends BaseActivity2 {

	@Override
	protected void setMainView() {
		setContentView(R.layout.question_and_answer_page);
	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	protected void setView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

	@Override
	protected void getData() {

	}

}
