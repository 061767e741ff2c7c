/*
 * Converts JSON into HotTopic items, reading the inherited id, title and time plus up to three
 * picture URLs, a banner, a link, two counts, the display style, and the content and share flags.
 * parseFromJsonArray runs each array element through parseFromJson. The keys and defaults match
 * HotNews except that foundType, expertName and isShowPlayBtn are not read, so the same JSON
 * object parses as either type.
 */
package com.ralsarex.mobile72.js.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotTopic extends HotBase {
	
	
	/** banner图地址 */
	private String bannerPicUrl;
	/** 文章种类 1咨询 2专栏 */
	private int contentType;
	/** 文章URL */
	private String detailUrl;
	/** 是否可分享 1否 2是 */
	private int isShare;
	/** 图片地址1 */
	private String picUrlOne;
	/** 图片地址3 */
	private String picUrlThree;
	/** 图片地址2 */
	private String picUrlTwo;
	/** 阅读数 */
	private String readNum;
	/**显示样式  1有大图，无文字 2左图右文 3无图，无文字*/
	private int showStyle;
	/** 转发到圈子的次数 */
	private String transmitNum;
	
	
	
	
	
	/**
	 * A null argument returns an instance on which no setter was called, leaving strings null and
	 * ints zero instead of the "" and 0 defaults used when the object exists.
	 */
	public static HotTopic parseFromJson(JSONObject jsonObject){
		HotTopic topic = new HotTopic();
		if(jsonObject != null){
			topic.setId(jsonObject.optLong("id",0));
			topic.setTitle(jsonObject.optString("title", ""));
			topic.setTime(jsonObject.optString("time", ""));
			// A missing showStyle is stored as 0, which matches none of the three styles listed on
			// the field.
			topic.setShowStyle(jsonObject.optInt("showStyle", 0));
			topic.setPicUrlOne(jsonObject.optString("picUrlOne", ""));
			topic.setPicUrlTwo(jsonObject.optString("picUrlTwo", ""));
			topic.setPicUrlThree(jsonObject.optString("picUrlThree", ""));
			topic.setBannerPicUrl(jsonObject.optString("bannerPicUrl", ""));
			topic.setDetailUrl(jsonObject.optString("detailUrl", ""));
			// The counts stay strings with a "0" default, so {"readNum":15} gives "15" and an
			// absent key gives "0".
			topic.setReadNum(jsonObject.optString("readNum", "0"));
			topic.setTransmitNum(jsonObject.optString("transmitNum","0"));
			topic.setContentType(jsonObject.optInt("contentType",0));
			topic.setIsShare(jsonObject.optInt("isShare", 0));
		}
		return topic;
	}
	
	/**
	 * Returns an empty list for null or empty input, and otherwise one entry per element; elements
	 * that are not objects are included as unfilled instances.
	 */
	public static List<HotTopic> parseFromJsonArray(JSONArray jsonArray) {
		List<HotTopic> topic = new ArrayList<HotTopic>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++){
				topic.add(parseFromJson(jsonArray.optJSONObject(i)));
			}
		}
		return topic;
	}


	public String getBannerPicUrl() {
		return bannerPicUrl;
	}


	public int getContentType() {
		return contentType;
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


	public String getPicUrlThree() {
		return picUrlThree;
	}


	public String getPicUrlTwo() {
		return picUrlTwo;
	}


	public String getReadNum() {
		return readNum;
	}


	public int getShowStyle() {
		return showStyle;
	}


	public String getTransmitNum() {
		return transmitNum;
	}


	public void setBannerPicUrl(String bannerPicUrl) {
		this.bannerPicUrl = bannerPicUrl;
	}


	public void setContentType(int contentType) {
		this.contentType = contentType;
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


	public void setPicUrlThree(String picUrlThree) {
		this.picUrlThree = picUrlThree;
	}


	public void setPicUrlTwo(String picUrlTwo) {
		this.picUrlTwo = picUrlTwo;
	}


	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}


	public void setShowStyle(int showStyle) {
		this.showStyle = showStyle;
	}


	public void setTransmitNum(String transmitNum) {
		this.transmitNum = transmitNum;
	}
	
	

	
	
}
