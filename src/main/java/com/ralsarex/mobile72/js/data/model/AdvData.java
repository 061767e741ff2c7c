/*
 * Plain Serializable data holder for one advertisement entry, filled from JSON by Gson; its fields
 * carry no logic or validation.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdvData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * ID
	 */
	public long id;
	/**
	 * 图片地址
	 */
	@SerializedName("imageName")
	public String imageName;

	/**
	 * Integer ordering key taken from the JSON field sortNo.
	 */
	@SerializedName("sortNo")
	public int sortNo;
	/**
	 * 用户名
	 */
	@SerializedName("userName")
	public String userName;
	/**
	 * 城市id
	 */
	@SerializedName("cityId")
	public String cityId;
	/**
	 * 创建时间
	 */
	@SerializedName("createTime")
	public String createTime;
	/**
	 * 描述
	 */
	public String describe;
	/**
	 * 链接
	 */
	public String link;
	/**
	 * 状态
	 */
	public int status;
}
