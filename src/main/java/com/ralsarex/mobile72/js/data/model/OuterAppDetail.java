/*
 * Holds one external application entry as parsed from JSON by Gson through its serialized names,
 * and turns a numeric category code into a display label. Being Serializable, the whole object can
 * be written with Java serialization.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OuterAppDetail implements Serializable{

	private static final long serialVersionUID = 1L;
	public long id;
	@SerializedName("applicationImage")
	public String applicationImage;
	@SerializedName("applicationName")
	public String applicationName;
	@SerializedName("applicationUrl")
	public String applicationUrl;
	@SerializedName("packageName")
	public String packageName;
	@SerializedName("appKey")
	public String appKey;
	@SerializedName("appSecret")
	public String appSecret;
	@SerializedName("alert")
	public String alert;
	@SerializedName("outlink")
	public int outlink;
	@SerializedName("appType")
	public int appType;
	
	/**
	 * Codes 0 to 4 each map to one fixed Chinese category label. Any other code, including
	 * negatives, leaves the result as the empty string rather than null.
	 */
	public static String CategoryName(int cate) {
		var name = "";
		switch(cate) {
		case 0:
			name = "答疑类";
			break;
		case 1:
			name = "乐学类";
			break;
		case 2:
			name = "娱乐类";
			break;
		case 3:
			name = "资源类";
			break;
		case 4:
			name = "其他应用";
			break;
		}
		
		return name;
	}
}
