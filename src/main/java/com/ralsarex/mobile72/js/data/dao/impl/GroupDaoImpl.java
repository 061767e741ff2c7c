package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class GroupDaoImpl extends BaseDaoImpl<Group> {

	public GroupDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	/**
	 * The account's groups whose type is in grouptype, an in-list as the callers write it, e.g.
	 * "('3')" or "(3,4)". Its values are bound as parameters.
	 */
	public List<Group> querygroup(long accountid, String grouptype) {
		String[] types = grouptype.replaceAll("[()' ]", "").split(",");
		String[] args = new String[types.length + 1];
		StringBuilder marks = new StringBuilder();
		args[0] = String.valueOf(accountid);
		for (int i = 0; i < types.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
			args[i + 1] = types[i];
		}
		return rawQuery("select * from groups where accountId = ? and groupType in (" + marks + ")", args);
	}
}
