package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.V2Contacks;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class V2ContacksDaoImpl extends BaseDaoImpl<V2Contacks> {

	public V2ContacksDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	/** The first stored contact with this user id, or null. */
	public V2Contacks getContackByUserid(long contackerId) {
		List<V2Contacks> list = rawQuery("select * from V2Contacks where contackerid = ?",
				new String[] { String.valueOf(contackerId) });
		return list.size() > 0 ? list.get(0) : null;
	}

	/** Removes all contacts stored for the user userid. */
	public void deleteByUserId(long userid) {
		execSql("delete from V2Contacks where userid = ?", new Object[] { userid });
	}
}
