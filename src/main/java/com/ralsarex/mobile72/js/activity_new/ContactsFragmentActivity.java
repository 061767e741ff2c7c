/*
 * Hosts a single ContactsFragment in R.id.layout and exposes the activity's support
 * FragmentManager through the static fm field, which initView sets before any fragment work.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.CheckUpdateActivity;
import com.ralsarex.mobile72.js.fragment.ContactsFragment;

public class ContactsFragmentActivity extends CheckUpdateActivity{
	
	/**
	 * Static, so it holds the manager of whichever instance ran initView most recently.
	 */
	public static FragmentManager fm;
	
	@Override
	protected void setMainView() {
		super.setMainView();
		setContentView(R.layout.contactsfragmentactivity);
	}
	
	@Override
	protected void initView() {
		super.initView();
		fm = getSupportFragmentManager();
		// A ContactsFragment restored with the activity is kept; otherwise a new one is added.
		if (fm.findFragmentById(R.id.layout) != null) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		ContactsFragment cf = new ContactsFragment();
		ft.add(R.id.layout, cf);
		ft.show(cf);
		ft.commit();
	}
}
