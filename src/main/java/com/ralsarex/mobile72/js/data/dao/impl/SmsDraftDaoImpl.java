package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.SmsDraft;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class SmsDraftDaoImpl extends BaseDaoImpl<SmsDraft> {

	public SmsDraftDaoImpl(Context context) {
		super(new DBHelper(context));
	}
}
