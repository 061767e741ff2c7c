package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * 学生/老师考勤记录表 row.
 */
public class StudentAtten {
	@DatabaseField(generatedId = true)
	public long _id;
}
