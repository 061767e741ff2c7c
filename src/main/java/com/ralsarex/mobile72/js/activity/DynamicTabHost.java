/*
 * Hosts two tabs, friend dynamics and class dynamics, each backed by its own child activity
 * started from an intent. The tabs are switched by two radio buttons in the layout rather than by
 * the tab indicators, and each button's listener selects a tab by index.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.ralsarex.mobile72.js.R;

public class DynamicTabHost extends TabActivity {
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_tabhost);
		// Must run after setContentView, because getTabHost and findViewById look up views in the
		// inflated layout.
		setupTabHost();
	}

	private void setupTabHost() {
		mTabHost = getTabHost();
		// The friends tab is added first and gets index 0, and the class tab gets index 1; the
		// radio listeners below depend on this order.
		mTabHost.addTab(mTabHost.newTabSpec("好友").setIndicator("好友")
				.setContent(new Intent(this, FriendDynamics.class)));
		mTabHost.addTab(mTabHost.newTabSpec("班级").setIndicator("班级")
				.setContent(new Intent(this, ClassDynamics.class)));
		RadioButton rb = (RadioButton) findViewById(R.id.tab_friend);
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener also fires when the button is unchecked, so acting only on true
				// stops that call from switching tabs.
				if (isChecked)
					mTabHost.setCurrentTab(0);
			}
		});
		rb = (RadioButton) findViewById(R.id.tab_class);
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					mTabHost.setCurrentTab(1);
			}
		});
	}
}
