/*
 * Gives access to the appversion table of App rows and can empty it.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;
import android.util.Log;

import com.ralsarex.mobile72.js.data.model.App;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class AppVersionDaoImpl extends BaseDaoImpl<App> {

	public AppVersionDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	/**
	 * 删除全部数据
	 * 
	 */
	public void deleteAll() {
		// Deletes every row; there is no WHERE clause.
		String sql = "delete from appversion";
		Log.d("AppClientConfigListDaoImpl", sql);
		execSql(sql, null);
	}
}
