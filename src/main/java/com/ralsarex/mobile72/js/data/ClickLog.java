/*
 * ORMLite-mapped record of one click event, stored entirely as text columns. Every string field
 * starts as an empty string, so a freshly constructed log never holds null unless a caller assigns
 * it.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;

public class ClickLog {

	/**
	 * The key is generated by the database on insert, and transient keeps it out of Java
	 * serialization.
	 */
	@DatabaseField(generatedId = true)
	public transient long _id;//主键
	
	@DatabaseField
	public String operTime = "";
	
	@DatabaseField
	public String clickId = "";
	
	@DatabaseField
	public String tagId = "";//	String//增加的标记ID
	
	@DatabaseField
	public String tagName = "";//	String//增加的标记名
	
	@DatabaseField	
	public String dataType = "";//	String//数据类型
	
	@DatabaseField
	public String tagText = "";//	String//标记文字
	
	@DatabaseField
	public String pageUrl = "";//	String//当前页面
	
	@DatabaseField
	public String pageUrlPattern = "";//	String//参照页面
	
	@DatabaseField
	public String pageK1 = "";//String//页面自定义参数1
	
	@DatabaseField
	public String pageK2 = "";//String//页面自定义参数2
	
	@DatabaseField
	public String pageK3 = "";//String//页面自定义参数3
	
	@DatabaseField
	public String pageK4 = "";//String//页面自定义参数4
	
	@DatabaseField
	public String pageK5 = "";//String//页面自定义参数5
	
	@DatabaseField
	public String cityId = "";//String//城市ID
	
	@DatabaseField
	public String isLogin = "";//String//是否登录
	
	@DatabaseField
	public String loginDuration = "";
	
}
