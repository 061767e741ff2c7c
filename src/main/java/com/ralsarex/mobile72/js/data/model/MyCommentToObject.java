/*
 * Target item of a comment, read from JSON with its text, picture, author and creation time; it
 * has the same fields as MyPraiseToObject.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyCommentToObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public long id;
	
	@SerializedName("additionPic")
	public String additionPic;
	
	@SerializedName("content")
	public String content;
	
	@SerializedName("createdAt")
	public String createdAt;
	
	@SerializedName("createdBy")
	public String createdBy;
	
	@SerializedName("nickName")
	public String nickName;
}
