/*
 * Holds one class with its grade and school. getClassName removes every double vertical bar from
 * the stored name and needs class_name to be non-null.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class V2Clazz implements Serializable{

	private static final long serialVersionUID = 1L;
	public long  class_id;
	public String class_name;	
	public long class_remote_id;
	public String grade_name;
	public V2School school;
	public String getClassName() {
		return class_name.replace("||", "");
	}
}
