package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

/**
 * Feature guide of the old version, one picture per tap. After the last one the guide counts as
 * seen (preference guide_flow = 1); when it was shown for the first time (after login), the home
 * tabs open, otherwise (from About) the screen just closes.
 */
public class GuideActivity extends BaseActivity2 {

	private static final int[] PAGES = { R.drawable.v2_guide_1, R.drawable.v2_guide_2, R.drawable.v2_guide_3 };

	private ImageView page;
	private int index;
	private boolean firstTime;

	@Override
	protected void initParmas() {
		firstTime = getSharedPreferences("guide_flow", MODE_PRIVATE).getInt("guide_flow", 0) == 0;
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_guide);
	}

	@Override
	protected void initView() {
		page = (ImageView) findViewById(R.id.guide_image);
		page.setImageResource(PAGES[0]);
		page.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (++index < PAGES.length) {
			page.setImageResource(PAGES[index]);
			return;
		}
		SharedPreferences.Editor editor = getSharedPreferences("guide_flow", MODE_PRIVATE).edit();
		editor.putInt("guide_flow", 1);
		editor.commit();
		if (firstTime) {
			startActivity(new Intent(this, HomeTabActivity.class));
		}
		finish();
	}
}
