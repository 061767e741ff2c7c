package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class RecvBoxDaoImpl extends BaseDaoImpl<RecvBox> {

	public RecvBoxDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	/**
	 * The account's stored messages of this query type from the month before timestamp
	 * ("yyyy-MM-dd HH:mm"), newest first.
	 */
	public List<RecvBox> recvlistquerylastmonth(int query_type, long accountid, String timestamp) {
		return rawQuery("select * from recvbox where query_type = ? and accountId = ? and timestamp < ?"
				+ " and timestamp >= datetime(?, '-1 month') order by timestamp desc",
				new String[] { String.valueOf(query_type), String.valueOf(accountid), timestamp, timestamp });
	}
}
