/*
 * Describes one app entry with its launch, download and credential data, extending Base. The
 * ahibernate annotations persist it in the app_detail table, and Gson can read it from JSON.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "app_detail")
public class AppDetail extends Base implements Serializable{
	/**
	 * Stored with an explicit LONG column type, while action, appName and the other String fields
	 * declare column lengths instead.
	 */
	@Column(name="out_app_id",type="LONG")
	public long outAppId;
	/**
	 * app number
	 */
	@Column(name="action",length=40)
	public String action;
	
	/**
	 * app description
	 */
	@SerializedName("alert")
	@Column(name="alert",length=500)
	public String alert;
	
	@SerializedName("outlink")
	@Column(name="outlink",length=80)
	public int outlink;
	
	/**
	 * app type
	 */
	@Column(name="type",type="INTEGER")
	public int type;
	
	/**
	 * app name
	 */
	@Column(name="app_name",length=20)
	public String appName;
	
	/**
	 * ico_url
	 */
	@Column(name="ico_url",length=20)
	public String icoUrl;
	

	/**
	 * Icon given as a local resource id in an INTEGER column, alongside the icoUrl string.
	 */
	@Column(name="ico_res_id",type="INTEGER")
	public int icoResId;
	
	/**
	 * download_url
	 */
	@Column(name="download_url",length=80)
	public String downloadUrl;
	
	/**
	 * package_name
	 */
	@Column(name="package_name",length=40)
	public String packageName;
	
	/**
	 * params_name
	 */
	@Column(name="params_name",length=20)
	public String paramsName = "token";
	
	/**
	 * appKey
	 */
	@Column(name="app_key",length=40)
	public String appKey;
	
	/**
	 * appSecret
	 */
	@Column(name="app_secret",length=40)
	public String appSecret;
}
