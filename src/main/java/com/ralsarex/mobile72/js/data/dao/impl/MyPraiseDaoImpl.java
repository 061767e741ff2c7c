/*
 * Holds the signed-in user's MyPraise rows. They are keyed by currentloginuserid, so one user's
 * likes can be listed or deleted without touching other users' rows.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralsarex.mobile72.js.data.model.MyPraise;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

/**
 * 我的点赞
 * 
 */
public class MyPraiseDaoImpl extends BaseDaoImpl<MyPraise> {

	SQLiteDatabase db;

	public MyPraiseDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	/**
	 * 通过登录ID删除我的点赞
	 */
	public void deleteByUserId(long userId) {
		// Removes every praise row stored for that login id.
		String sql = "delete from mypraise where currentloginuserid = " + userId;
		Log.d("MyCommentDaoImpl", sql);
		execSql(sql, null);
	}

	/**
	 * 通过登录ID查询我的点赞
	 */
	public List<MyPraise> queryByUserId(long userId) {
		// Returns all praise rows for that login id.
		return rawQuery(
				"select * from mypraise WHERE currentloginuserid = ?",
				new String[] { String.valueOf(userId) });
	}

}
