package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

/** An IM message already received, by its uuid (table "olmessage"), so it is not shown twice. */
@Table(name = "olmessage")
public class OLMessage {
	@Column(name = "uuid")
	public String uuid;
	@Column(name = "content")
	public String content;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
