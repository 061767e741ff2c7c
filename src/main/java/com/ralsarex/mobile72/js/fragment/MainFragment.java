package com.ralsarex.mobile72.js.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseFragment;

/**
 * 主页面, put by MainActivity into its content frame: a content area above a bar of four tabs
 * (class, messages, discover, study).
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

	private static final int[] TAB_IDS = { R.id.main_tab_class, R.id.main_tab_msg,
			R.id.main_tab_find, R.id.main_tab_study };

	private final TextView[] tabs = new TextView[TAB_IDS.length];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		for (int i = 0; i < TAB_IDS.length; i++) {
			tabs[i] = (TextView) view.findViewById(TAB_IDS[i]);
			tabs[i].setOnClickListener(this);
		}
		selectTab(0);
		return view;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(
					i == index ? R.color.main_tab_selected : R.color.main_tab_normal));
		}
		// The tab pages are put into R.id.main_content by the home-screen issue.
	}
}
