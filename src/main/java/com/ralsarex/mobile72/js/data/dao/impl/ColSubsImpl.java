package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.ColsubsResult;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class ColSubsImpl extends BaseDaoImpl<ColsubsResult> {

	public ColSubsImpl(Context context) {
		super(new DBHelper(context));
	}
}
