package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * 关注、订阅通知 table row: one subscription with its latest message and unread count, listed by
 * SubscriptionMessageActivity (newest date first), deleted by id from the web page bridge.
 */
public class SubscriptionMessage {
	@DatabaseField(id = true)
	public String id;
	@DatabaseField
	public String title;
	@DatabaseField
	public String content;
	@DatabaseField
	public String face;// 头像地址
	@DatabaseField
	public long date;// 毫秒
	@DatabaseField
	public int count;// 未读数
}
