/*
 * Adds a sliding menu to BaseActivity through a SlidingActivityHelper that is created in onCreate.
 * Every other method here uses that helper, so none of them may run before onCreate. Each
 * setContentView overload ends in the two-argument form, which sets the view on the activity and
 * then passes it to the helper. View lookups and key-up events try one side first and fall back to
 * the other.
 */
package com.ralsarex.mobile72.js.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

/**
 * SlidingFragmentActivity基类
 * 
 */
public class BaseSlidingFragmentActivity extends BaseActivity {

	/**
	 * Created in onCreate; any call that reaches it earlier finds it null.
	 */
	private SlidingActivityHelper slidingMenu;

	public void setBehindLayout(View v, ViewGroup.LayoutParams params) {
		slidingMenu.b(v, params);
	}

	/**
	 * for fragment
	 */
	@Override
	public View findViewById(int id) {
		// Searches the activity's own views first and only then the helper's, so views in the
		// behind layout, such as fragment containers, can still be found.
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return slidingMenu.findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingActivityHelper(this);
		slidingMenu.a(savedInstanceState);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper gets the key first, and when it returns true the activity's own handling is
		// skipped.
		boolean b = slidingMenu.onKeyUp(keyCode, event);
		if (b)
			return b;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		slidingMenu.b(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		slidingMenu.c(outState);
	}

	public void setBehindContentView(View v) {
		setBehindLayout(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setContentView(int id) {
		// Inflated with no parent, so the root's XML layout params are dropped and replaced with
		// FILL_PARENT by the View overload.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		// The activity sets the view first and then passes it with the same params to the helper.
		super.setContentView(v, params);
		slidingMenu.a(v, params);
	}

}
