package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;

/**
 * 引导页. SplashActivity opens it with from=0 while SP "XKZ" first_install is 0. The pages swipe
 * through; the start button on the last page marks the guide as seen (first_install = 1) and,
 * for from=0, opens the login screen.
 */
public class UserGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);

		final String[] pages = getResources().getStringArray(R.array.user_guide_pages);
		final View startButton = findViewById(R.id.user_guide_start);
		startButton.setVisibility(pages.length > 1 ? View.INVISIBLE : View.VISIBLE);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishGuide();
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.user_guide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(UserGuideActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setText(pages[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The start button shows only on the last page.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				startButton.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}

	private void finishGuide() {
		app.getSp().edit().putInt("first_install", 1).commit();
		if (getIntent().getIntExtra("from", 0) == 0) {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
}
