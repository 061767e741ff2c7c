/*
 * Shows the friends' activity feed by giving DynamicBaseListActivity the first page and the next
 * page (mCurrentPage + 1) from getApi().getFriendDynamic, together with a fixed title.
 */
package com.ralsarex.mobile72.js.activity;

import android.widget.TextView;

import com.ralsarex.mobile72.js.activity.base.DynamicBaseListActivity;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class FriendDynamics extends DynamicBaseListActivity{
	@Override
	public List<Dynamic> getList() throws ClientException {
		return getApi().getFriendDynamic(this);
	}

	@Override
	public List<Dynamic> getMore() throws ClientException {
		return getApi().getFriendDynamic(this, mCurrentPage + 1);
	}

	@Override
	protected boolean checkSomething() {
		return true;
	}

	@Override
	protected void onSetupTitle(TextView titleView) {
		titleView.setText("好友动态");
	}
}
