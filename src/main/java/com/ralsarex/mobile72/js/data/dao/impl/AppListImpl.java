/*
 * Clears the AppList table and finds a single ClientConfig.AppList by its app_id.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;
import android.util.Log;

import com.ralsarex.mobile72.js.data.model.ClientConfig;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class AppListImpl extends BaseDaoImpl<ClientConfig.AppList> {

	public AppListImpl(Context context) {
		super(new DBHelper(context));
	}

	/**
	 * 删除全部数据
	 * 
	 */
	public void deleteAll() {
		String sql = "delete from AppList";
		Log.d("AppListImpl", sql);
		execSql(sql, null);
	}
	
	/**
	 * Builds a fresh DAO on each call and loads every row with find(). It scans them in order and
	 * returns the first one whose app_id equals the argument. It returns null when the table is
	 * empty or nothing matches.
	 */
	public static ClientConfig.AppList getAppListToDb(Context context,int app_id) {
		AppListImpl impl = new AppListImpl(context);
		List<ClientConfig.AppList> mApplist = impl.find();
		if(mApplist != null && mApplist.size() > 0) {
			for (ClientConfig.AppList mAppList : mApplist) {
				if(mAppList.getApp_id() == app_id) {
					return mAppList;
				}
			}
		}		
		return null;
	}
}
