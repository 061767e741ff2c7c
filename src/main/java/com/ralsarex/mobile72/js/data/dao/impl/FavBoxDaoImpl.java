package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class FavBoxDaoImpl extends BaseDaoImpl<FavBox> {

	public FavBoxDaoImpl(Context context) {
		super(new DBHelper(context));
	}
}
