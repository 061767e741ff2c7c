package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/** An unsent message kept by the writer of account (table "sms_draft"). */
@Table(name = "sms_draft")
public class SmsDraft extends Base implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "account")
	public long account;
	/** Which writing screen made the draft. */
	@Column(name = "start_type", type = "INTEGER")
	public int startType;
	@Column(name = "send_type", type = "INTEGER")
	public int sendType;
	@Column(name = "receiver_ids")
	public String receiverIds;
	@Column(name = "receiver_names")
	public String receiverNames;
	@Column(name = "num", type = "INTEGER")
	public int num;
	@Column(name = "content")
	public String content;
	@Column(name = "reply_msg_id")
	public long replyMsgId;
	@Column(name = "reply_name")
	public String replyName;
	@Column(name = "jzzc_cb", type = "INTEGER")
	public int jzzcCb;
	@Column(name = "timing")
	public String timing;
	/** Milliseconds. */
	@Column(name = "time_stamp")
	public long timeStamp;
}
