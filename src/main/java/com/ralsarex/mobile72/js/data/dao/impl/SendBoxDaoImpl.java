package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class SendBoxDaoImpl extends BaseDaoImpl<SendBox> {

	public SendBoxDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	/**
	 * The account's stored messages of this query type from the month before timestamp
	 * ("yyyy-MM-dd HH:mm"), newest first.
	 */
	public List<SendBox> sendlistquerylastmonth(int query_type, long accountid, String timestamp) {
		return rawQuery("select * from sendbox where query_type = ? and accountId = ? and timestamp < ?"
				+ " and timestamp >= datetime(?, '-1 month') order by timestamp desc",
				new String[] { String.valueOf(query_type), String.valueOf(accountid), timestamp, timestamp });
	}
}
