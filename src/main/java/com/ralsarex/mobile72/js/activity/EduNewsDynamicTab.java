/*
 * Hosts the news list and the community activity screen as two tabs of a TabHost. The tabs are
 * switched by two radio buttons rather than by the tab widget: checking tab_friend shows tab 0
 * (EduNewsActivity), and checking tab_class shows tab 1 (EduNewsShequActivity).
 */
package com.ralsarex.mobile72.js.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.ralsarex.mobile72.js.R;

/**
 * 教育动态
 */
public class EduNewsDynamicTab extends TabActivity {

    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edu_news_dynamic_tabhost);

        setupTabHost();
    }

    private void setupTabHost() {
        mTabHost = getTabHost();
        
        mTabHost.addTab(mTabHost.newTabSpec("教育快讯").setIndicator("教育快讯").setContent(new Intent(this, EduNewsActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("社区活动").setIndicator("社区活动").setContent(new Intent(this, EduNewsShequActivity.class)));
        
        RadioButton radioBtn = (RadioButton) findViewById(R.id.tab_friend);
    	radioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the check event switches tabs; the matching uncheck of the other button
				// does nothing.
				if(isChecked) {
					mTabHost.setCurrentTab(0);
				}
			}
		});
    	radioBtn = (RadioButton) findViewById(R.id.tab_class);
    	radioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					mTabHost.setCurrentTab(1);
				}
			}
		});
    }
}
