package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * 通知消息 table row.
 */
public class PushMessage {
	@DatabaseField(id = true)
	private long id;
}
