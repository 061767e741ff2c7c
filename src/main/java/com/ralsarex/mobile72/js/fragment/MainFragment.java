package com.ralsarex.mobile72.js.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseFragment;

/**
 * 主页面, put by MainActivity into its content frame: a content area above a bar of four tabs
 * (class, messages, discover, study). Each tab's page is made the first time the tab is chosen
 * and then kept (hidden while another tab shows).
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

	private static final int[] TAB_IDS = { R.id.main_tab_class, R.id.main_tab_msg,
			R.id.main_tab_find, R.id.main_tab_study };

	private final TextView[] tabs = new TextView[TAB_IDS.length];
	private final Fragment[] pages = new Fragment[TAB_IDS.length];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		for (int i = 0; i < TAB_IDS.length; i++) {
			tabs[i] = (TextView) view.findViewById(TAB_IDS[i]);
			tabs[i].setOnClickListener(this);
			// pages kept by the fragment manager across a re-creation
			pages[i] = getChildFragmentManager().findFragmentByTag("tab" + i);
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
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < pages.length; i++) {
			if (i != index && pages[i] != null) {
				ft.hide(pages[i]);
			}
		}
		if (pages[index] != null) {
			ft.show(pages[index]);
		} else {
			pages[index] = newPage(index);
			ft.add(R.id.main_content, pages[index], "tab" + index);
		}
		ft.commit();
	}

	private static Fragment newPage(int index) {
		switch (index) {
		case 0:
			return TabClassFragment.newInstance();
		case 1:
			return NewMessageFragment.newInstance(0);
		case 2:
			return TabFindFragment.newInstance(index);
		default:
			return TabStudyFragment.newInstance(index);
		}
	}
}
