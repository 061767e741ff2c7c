/*
 * Reads and deletes logoperaterecord rows belonging to one user id.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.LogOperateRecord;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class LogOperateRecordDaoImpl extends BaseDaoImpl<LogOperateRecord> {

	public LogOperateRecordDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	/**
	 * 通过UserId搜索日志记录
	 */
	public List<LogOperateRecord> searchByUserId(long user_id) {
		// The id is bound as text to the single placeholder.
		return rawQuery(
				"select * from logoperaterecord WHERE user_id = ?",
				new String[] { String.valueOf(user_id) });

	}

	/**
	 * 通过UserId删除日志记录
	 */
	public void deleteByUserId(long user_id) {
		// Removes all of that user's log rows; the id is written into the SQL text, not bound.
		String sql = "delete from logoperaterecord where user_id=" + user_id;
		execSql(sql, null);
	}

}
