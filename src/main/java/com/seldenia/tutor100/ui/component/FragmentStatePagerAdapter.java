package com.seldenia.tutor100.ui.component;

import android.support.v4.app.FragmentManager;

/**
 * Pages of a TransformViewPager, one fragment each (getItem, getCount); pages that leave the
 * offscreen limit are removed and keep their saved state.
 */
public abstract class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

	public FragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
