/*
 * Reads and updates push_msg rows, each keyed by user, session or message type, through the
 * inherited rawQuery and execSql helpers.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.MsgBean;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class PushMsgImpl extends BaseDaoImpl<MsgBean> {

	public PushMsgImpl(Context context) {
		super(new DBHelper(context));
	}
	/**
	 * Rows where user_id is accountid and session_id is fromUserId.
	 */
	public List<MsgBean> querygroup(long accountid,long fromUserId) {
		return rawQuery(
				"select * from push_msg WHERE user_id = ? and session_id = ?",
				new String[] { String.valueOf(accountid),String.valueOf(fromUserId) });
	}
	
	public void update(long session_id,int num,String msg,String time){
		// Bind order matches the placeholders: num, msg, time, then session_id; every row with
		// that session_id is updated.
		String sql = "update push_msg set unread_num=?,content=?,"
				+ "time=? where session_id=?";
		execSql(sql, new Object[] { num, msg, time, session_id });
	}
	
	/**
	 * 根据消息类型查询推送消息
	 */
	public MsgBean getV2ClusterByContackerid(int msgType) {
		// Returns the first row for the type, or null when there is none.
		List<MsgBean> msgBeanList = rawQuery(
				"select * from push_msg where msgType = ?",
				new String[] { String.valueOf(msgType) });
		MsgBean msgBean = msgBeanList != null && msgBeanList.size() > 0 ? msgBeanList.get(0) : null;
		if (msgBean == null) {
			msgBean = null;
		}
		return msgBean;
	}
	
	public void updateMsgPushBySystem(long userId,int type,String msg,String time){
		// unread_num is fixed at 1, and every row matching both user_id and msg_type is
		// overwritten.
		String sql = "update push_msg set unread_num=1,content=?,"
				+ "time=? where user_id=?"
				+ " and msg_type=?";
		execSql(sql, new Object[] { msg, time, userId, type });
	}
	
}
