/*
 * Work entry with report state, texts, image URLs and a vote count, mapped to the hhxxtoupiao
 * table and to JSON keys of the same names. getEntity turns a JSON string into an instance using
 * the shared Gson from Mobile72Client.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;
import com.telnenix.api.school.android.Mobile72Client;

import java.io.Serializable;

@Table(name="hhxxtoupiao")
public class HhxxtoupiaoModel extends  Base implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("report_state")
	@Column(name="report_state")
	public String report_state;
	
	@SerializedName("report_desc")
	@Column(name="report_desc")
	public String report_desc;
	
	@SerializedName("work_name")
	@Column(name="work_name")
	public String work_name;
	
	@SerializedName("work_id")
	@Column(name="work_id")
	public String work_id;
	
	@SerializedName("report_at")
	@Column(name="report_at")
	public String report_at;
	
	@SerializedName("report_content")
	@Column(name="report_content")
	public String report_content;
	
	@SerializedName("url_head")
	@Column(name="url_head")
	public String url_head;
	
	@SerializedName("url_large")
	@Column(name="url_large")
	public String url_large;
	
	@SerializedName("url_tiny")
	@Column(name="url_tiny")
	public String url_tiny;
	
	@SerializedName("vote_count")
	@Column(name="vote_count")
	public long vote_count;
	
	@SerializedName("cname")
	@Column(name="cname")
	public String cname;
	
	@SerializedName("class_name")
	@Column(name="class_name")
	public String class_name;
	/**
	 * Has a column but no SerializedName, so Gson matches it by the field name msgtype.
	 */
	@Column(name="msgtype")
	public int msgtype;
	
	/**
	 * Neither annotated nor mapped to a column, yet Gson still fills it from a sysmsg key.
	 */
	public String sysmsg;
	
	public static  HhxxtoupiaoModel getEntity(String data ){
		HhxxtoupiaoModel reMsg = null;
		try {
			// Any parse failure is printed and swallowed, so callers get null and must check for
			// it.
			reMsg = Mobile72Client.gson.fromJson(data, new TypeToken<HhxxtoupiaoModel>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reMsg;
	}
}
