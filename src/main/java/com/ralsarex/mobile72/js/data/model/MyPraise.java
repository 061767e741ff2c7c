/*
 * Praise record kept in the mypraise table as raw json plus the current login user id. The other
 * fields, including the praised target, come from JSON.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name="mypraise")
public class MyPraise implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public long id;
	
	@Column(name="currentloginuserid")
	public String currentloginuserid;
	
	@Column(name="json")
	public String json;
	
	public long userid;
	
	public String createtime;
	
	@SerializedName("toPraise")
	public MyPraiseToObject toPraise;
	
	@SerializedName("userNickName")
	public String userNickName;
}
