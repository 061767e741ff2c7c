package com.ralsarex.mobile72.js.activity;

import android.widget.TextView;

import com.ralsarex.mobile72.js.activity.base.DynamicBaseListActivity;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

/**
 * Class activity feed, the class tab of DynamicTabHost: like FriendDynamics, from the class feed.
 */
public class ClassDynamics extends DynamicBaseListActivity {
	@Override
	public List<Dynamic> getList() throws ClientException {
		return getApi().getClassDynamic(this);
	}

	@Override
	public List<Dynamic> getMore() throws ClientException {
		return getApi().getClassDynamic(this, mCurrentPage + 1);
	}

	@Override
	protected boolean checkSomething() {
		return true;
	}

	@Override
	protected void onSetupTitle(TextView titleView) {
		titleView.setText("班级动态");
	}
}
