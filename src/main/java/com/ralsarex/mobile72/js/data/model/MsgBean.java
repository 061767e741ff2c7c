/*
 * Row of the push_msg table describing one conversation or system entry in a message list. Three
 * static helpers translate types. getMsgTypeFromSysMsg maps a system message type to a local type,
 * and getMsgIco and getMsgName take that local type and return its icon resource and its label.
 */
package com.ralsarex.mobile72.js.data.model;

import com.ralsarex.mobile72.js.R;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name="push_msg")
public class MsgBean extends Base{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 用户编号
	 */
	@Column(name = "user_id")
	public long userId;
	
	/**
	 * 会话编号
	 */
	@Column(name = "session_id")
	public long sessionId;
	
	/**
	 * 头像地址
	 */
	@Column(name = "avatar_url")
	public String avatarUrl;
	
	/**
	 * 消息名称
	 */
	@Column(name = "name")
	public String name;
	
	/**
	 * 职位
	 */
	@Column(name = "position")
	public String position;
	
	/**
	 * 消息内容
	 */
	@Column(name = "content")
	public String content;

	/**
	 * 时间
	 */
	@Column(name = "time")
	public String time;
	
	/**
	 * 未读消息数
	 */
	@Column(name = "unread_num",type="INTEGER")
	public int unReadNum;
	
	/**
	 * 消息类型
	 * 
	 * 联系人消息
	 * 		-1 ---- 单个联系人消息
	 * 		1 ---- 系统推送联系人消息
	 * 
	 * 
	 * 系统消息
	 * 		2 ---- 小Q助手
	 */
	@Column(name = "msg_type",type="INTEGER")
	public int msgType;
	
	
	/**
	 * 1：是校讯通小助手发的消息 0：其他
	 */
	@Column(name = "iswls",type="INTEGER")
	public int iswls;
	
	public int ico;
	
	public Object tag;
	
	// maps the system message type to the local message type
	public static int getMsgTypeFromSysMsg(int messageType){
		// System types 1, 2 and 3 become local types 5, 6 and 7; any other value returns -1.
		int msgType = -1;
		switch (messageType) {
		case 1:
			msgType = 5;
			break;
		case 2:
			msgType = 6;
			break;
		case 3:
			msgType = 7;
			break;
		}
		
		return msgType;
	}
	
	public static int getMsgIco(int messageType){
		// Expects the local type, so getMsgIco(getMsgTypeFromSysMsg(2)) gives ico_xxt_helper; any
		// unknown type returns -1.
		int ico = -1;
		switch (messageType) {
		case 5:
			ico = R.drawable.ico_latest_act;
			break;
		case 6:
			ico = R.drawable.ico_xxt_helper;
			break;
		case 7:
			ico = R.drawable.icon_app_center;
			break;
		}
		
		return ico;
	}
	
	public static String getMsgName(int messageType){
		// An unknown type gives an empty string rather than null.
		String name = "";
		switch (messageType) {
		case 5:
			name =  "最新活动";
			break;
		case 6:
			name = "精彩话题";
			break;
		case 7:
			name = "应用推荐";
			break;
		}
		
		return name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
