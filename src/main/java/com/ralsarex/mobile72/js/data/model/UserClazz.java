package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** Where a found user studies or teaches. */
public class UserClazz implements Serializable {

	private static final long serialVersionUID = 1L;

	public String city_name;
	public String school_name;
	public String grade_name;
	public String class_name;
}
