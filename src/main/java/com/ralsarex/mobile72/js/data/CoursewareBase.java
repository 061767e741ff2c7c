package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * Common part of the courseware-on-demand tables (grade, subject, semester, type, courseware):
 * each subclass maps its own JSON id and name keys onto these two columns.
 */
public class CoursewareBase {
	@DatabaseField
	public String id;
	@DatabaseField
	public String name;
}
