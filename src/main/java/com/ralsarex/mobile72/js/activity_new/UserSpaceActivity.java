package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.js.activity.base.DynamicBaseListActivity;
import com.ralsarex.mobile72.js.data.model.Dynamic;
import com.ralsarex.mobile72.js.data.model.GetDyncamicRet;
import com.ralsarex.mobile72.js.data.model.User;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's space: what the user posted (talks, photos, homework), 15 a page. Setting hasChanged
 * (inherited) makes it reload when it comes back. The int given to start says where it was opened
 * from; every caller passes 1.
 */
public class UserSpaceActivity extends DynamicBaseListActivity {

	public static void start(Context context, User user, int from) {
		Intent intent = new Intent(context, UserSpaceActivity.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	public static void start(Context context, long userId, String name, int from) {
		User user = new User();
		user.id = userId;
		user.nickname = name;
		start(context, user, from);
	}

	@Override
	public List<Dynamic> getList() throws ClientException {
		return page(1);
	}

	@Override
	public List<Dynamic> getMore() throws ClientException {
		return page(mCurrentPage + 1);
	}

	/** A page of the feed; null if the server refused. */
	private List<Dynamic> page(int page) throws ClientException {
		GetDyncamicRet ret = getApi().getUserDynamicV2(this, mUser.id, page, 15);
		if (ret.code != 0) {
			return null;
		}
		return ret.data != null ? ret.data : new ArrayList<Dynamic>();
	}
}
