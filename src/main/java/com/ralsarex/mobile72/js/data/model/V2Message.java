package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * A chat message. type, sendContents and fromUserId are the fields of the message as received;
 * the columns keep the last messages of a chat (table "V2Message").
 */
@Table(name = "V2Message")
public class V2Message extends Base {

	private static final long serialVersionUID = 1L;

	public String type;
	public String sendContents;
	public String fromUserId;

	@Column(name = "contackerId")
	public long contackerId;
	@Column(name = "fromUserid")
	public long fromUserid;
	@Column(name = "fromUserName")
	public String fromUserName;
	@Column(name = "sendType", type = "INTEGER")
	public int sendType;
	@Column(name = "content")
	public String content;
	@Column(name = "sendTime")
	public String sendTime;
}
