/*
 * Builds HotPinJiao items from JSON. parseFromJson reads the inherited id, title and time, plus
 * one picture, a link, two counts and the share flag; parseFromJsonArray applies it to each array
 * element. Unlike HotNews it carries a single picture and no style or type fields.
 */
package com.ralsarex.mobile72.js.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotPinJiao extends HotBase {
	
	
	/** 文章URL */
	private String detailUrl;
	/** 是否可分享 1否 2是 */
	private int isShare;
	/** 图片地址1 */
	private String picUrlOne;
	/** 阅读数 */
	private String readNum;
	/** 转发到圈子的次数 */
	private String transmitNum;
	
	
	/**
	 * A null object yields an instance with no fields set. Otherwise, absent keys give "" for
	 * text, "0" for the two counts, and 0 for id and isShare.
	 */
	public static HotPinJiao parseFromJson(JSONObject jsonObject){
		HotPinJiao pinjiao = new HotPinJiao();
		if(jsonObject != null){
			pinjiao.setId(jsonObject.optLong("id",0));
			pinjiao.setTitle(jsonObject.optString("title", ""));
			pinjiao.setTime(jsonObject.optString("time", ""));
			pinjiao.setPicUrlOne(jsonObject.optString("picUrlOne", ""));
			pinjiao.setDetailUrl(jsonObject.optString("detailUrl", ""));
			pinjiao.setReadNum(jsonObject.optString("readNum", "0"));
			pinjiao.setTransmitNum(jsonObject.optString("transmitNum","0"));
			pinjiao.setIsShare(jsonObject.optInt("isShare",0));
		}
		return pinjiao;
	}
	
	/**
	 * The list size always matches the array length, because non-object elements reach
	 * parseFromJson as null and become empty instances instead of being dropped.
	 */
	public static List<HotPinJiao> parseFromJsonArray(JSONArray jsonArray) {
		List<HotPinJiao> pinjiao = new ArrayList<HotPinJiao>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++){
				pinjiao.add(parseFromJson(jsonArray.optJSONObject(i)));
			}
		}
		return pinjiao;
	}


	public String getDetailUrl() {
		return detailUrl;
	}

	public int getIsShare() {
		return isShare;
	}

	public String getPicUrlOne() {
		return picUrlOne;
	}

	public String getReadNum() {
		return readNum;
	}

	public String getTransmitNum() {
		return transmitNum;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public void setPicUrlOne(String picUrlOne) {
		this.picUrlOne = picUrlOne;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public void setTransmitNum(String transmitNum) {
		this.transmitNum = transmitNum;
	}

	
	
}
