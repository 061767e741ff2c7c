package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class UserDaoImpl extends BaseDaoImpl<User> {

	public UserDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	/** The members of a group, by the group's local _id (stored as the users' groupId). */
	public List<User> queryall(long groupId) {
		return rawQuery("select * from user where groupId = ?", new String[] { String.valueOf(groupId) });
	}
}
