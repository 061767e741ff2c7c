/*
 * Builds operation log rows for the logoperaterecord table. getInstance stamps an action id with
 * the current user's id, the user's dn and the formatted local time.
 */
package com.ralsarex.mobile72.js.data.model;

import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志
 */
@Table(name = "logoperaterecord")
public class LogOperateRecord extends Base implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it is one shared constant rather than a stored column of each record.
	 */
	public static final long app_id = 62;
	
	public static final long ACTION_ID_APP_INSTALLED = 500007;
	public static final long ACTION_ID_APP_DOWNLOAD = 500008;
	public static final long ACTION_ID_SHARE_SMS = 500009;
	public static final long ACTION_ID_SHARE_WEIXIN= 500010;
	

	@Column(name = "action_id")
	public long action_id;

	@Column(name = "user_id")
	public long user_id;

	/**
	 * The timestamp and dn are kept in the generic other1 and other2 columns.
	 */
	@Column(name = "other1")
	public String date;

	@Column(name = "other2")
	public String dn;

	@Column(name = "other3")
	public String other3;

	@Column(name = "other4")
	public String other4;

	@Column(name = "other5")
	public String other5;

	public static LogOperateRecord getInstance(long action_id) {
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not thread safe.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		LogOperateRecord logEntity = new LogOperateRecord();
		logEntity.action_id = action_id;
		// ChmobileApplication.mUser must be set before this call, or this line throws
		// NullPointerException.
		logEntity.user_id = ChmobileApplication.mUser.id;
		logEntity.date = df.format(new Date());
		logEntity.dn = ChmobileApplication.mUser.dn;
		return logEntity;
	}

}
