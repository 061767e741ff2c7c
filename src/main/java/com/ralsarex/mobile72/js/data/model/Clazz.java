/*
 * Class record with its school, grade and ordering fields.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class Clazz implements Serializable {
	
	public long id;
	
	public String name;
	
	public int type;
	
	public School school;
	
	public String grade_name;
	
	public int template_id;
	
	public int display_order;
	
	public long remote_id;
	
	public int available_space;
	
	public String getName()
	{
		// Strips every || from the name, so A||1 becomes A1; a null name throws
		// NullPointerException.
		return name.replace("||", "");
	}
	
}
