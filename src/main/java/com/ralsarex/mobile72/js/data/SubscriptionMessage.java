package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * 关注、订阅通知 table row, deleted by id from the web page bridge.
 */
public class SubscriptionMessage {
	@DatabaseField(id = true)
	public long id;
}
