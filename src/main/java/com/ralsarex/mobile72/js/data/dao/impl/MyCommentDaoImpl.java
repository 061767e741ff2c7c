/*
 * Holds the signed-in user's MyComment rows. They are keyed by currentloginuserid, so one user's
 * comments can be listed or deleted without touching other users' rows.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralsarex.mobile72.js.data.model.MyComment;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

/**
 * 我的评论
 * 
 */
public class MyCommentDaoImpl extends BaseDaoImpl<MyComment> {

	SQLiteDatabase db;

	public MyCommentDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	/**
	 * 通过登录ID删除我的评论
	 */
	public void deleteByUserId(long userId) {
		// Removes every comment row stored for that login id.
		String sql = "delete from mycomment where currentloginuserid = " + userId;
		Log.d("MyCommentDaoImpl", sql);
		execSql(sql, null);
	}

	/**
	 * 通过登录ID查询我的评论
	 */
	public List<MyComment> queryByUserId(long userId) {
		// Returns all comment rows for that login id.
		return rawQuery(
				"select * from mycomment WHERE currentloginuserid = ?",
				new String[] { String.valueOf(userId) });
	}

}
