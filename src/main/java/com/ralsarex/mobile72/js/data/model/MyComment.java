/*
 * Comment record kept in the mycomment table as the raw json plus the current login user id. Its
 * other fields are read from JSON.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name="mycomment")
public class MyComment implements  Serializable {

	private static final long serialVersionUID = 1L;
	
	public long id;
	
	@Column(name="currentloginuserid")
	public String currentloginuserid;
	
	@Column(name="json")
	public String json;
	
	/**
	 * The Java field is named toPraise but reads the JSON key toComment.
	 */
	@SerializedName("toComment")
	public MyCommentToObject toPraise;
	
	public String content;
	
	@SerializedName("srcUserName")
	public String srcUserName;
	
	@SerializedName("commentDate")
	public String commentDate;
	
	@SerializedName("srcuserId")
	public long srcuserId;
	
}
