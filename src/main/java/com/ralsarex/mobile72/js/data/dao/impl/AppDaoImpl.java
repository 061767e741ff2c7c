/*
 * Queries and clears the app_detail table through the SQL helpers inherited from BaseDaoImpl.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;
import android.util.Log;

import com.ralsarex.mobile72.js.data.model.AppDetail;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class AppDaoImpl extends BaseDaoImpl<AppDetail> {

	public AppDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	/**
	 * 删除全部数据
	 * 
	 */
	public void deleteAll() {
		String sql = "delete from app_detail";
		Log.d("app_detail", sql);
		execSql(sql, null);
	}

	/**
	 * 搜索
	 */
	public List<AppDetail> Search(String nickname) {
		// The text is wrapped in % wildcards, so "mail" matches any app_name containing it; a null
		// argument becomes the literal text "null".
		return rawQuery(
				"select * from app_detail WHERE app_name like ?",
				new String[] { "%" + nickname + "%" });
	}

	
	/**
	 * 根据id降序获取所有应用
	 */
	public List<AppDetail> findAllOrderId() {
		// Highest out_app_id comes first.
		return rawQuery(
				"select * from app_detail order by out_app_id desc",
				null);
	}
}
