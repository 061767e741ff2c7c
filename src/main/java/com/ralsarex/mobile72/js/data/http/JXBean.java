package com.ralsarex.mobile72.js.data.http;

import com.j256.ormlite.field.DatabaseField;

/**
 * 校讯通数据表: a home-school message; ClassRoom counts a class's rows by classroomId.
 */
public class JXBean {
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private long classroomId;
}
