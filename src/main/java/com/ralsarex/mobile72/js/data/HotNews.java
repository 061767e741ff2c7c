/*
 * Maps one feed item from a JSON object into a HotNews. It fills the inherited id, title and time,
 * plus its own picture, link, count and flag fields. parseFromJsonArray passes each array element
 * to parseFromJson, so both paths use the same key names and defaults. The getters and setters
 * only hold values; nothing is checked or converted after parsing.
 */
package com.ralsarex.mobile72.js.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotNews extends HotBase {
	
	/** banner图地址 */
	private String bannerPicUrl;
	/** 文章种类 1咨询 2专栏 */
	private int contentType;
	/** 文章URL */
	private String detailUrl;
	/** 专家名字 */
	private String expertName;
	/** 发现类型 1新闻 2专栏 3品教 4话题 */
	private int foundType;
	/** 是否可分享 1否 2是 */
	private int isShare;
	/**是否显示播放按钮 0：不显示播放 1：显示 */
	private int isShowPlayBtn;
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
	 * Returns a new instance even for a null argument. In that case no setter runs, and every
	 * field here keeps its Java default (null strings, zero ints) instead of the "" and 0 defaults
	 * used when an object is present.
	 */
	public static HotNews parseFromJson(JSONObject jsonObject){
		HotNews news = new HotNews();
		if(jsonObject != null){
			// Each opt call supplies the value used when the key is absent, so a sparse object
			// such as {"id":7} yields id 7, empty URLs, readNum "0", and 0 for every type and
			// flag.
			news.setId(jsonObject.optLong("id",0));
			news.setTitle(jsonObject.optString("title", ""));
			news.setTime(jsonObject.optString("time", ""));
			news.setFoundType(jsonObject.optInt("foundType", 0));
			news.setShowStyle(jsonObject.optInt("showStyle", 0));
			news.setPicUrlOne(jsonObject.optString("picUrlOne", ""));
			news.setPicUrlTwo(jsonObject.optString("picUrlTwo", ""));
			news.setPicUrlThree(jsonObject.optString("picUrlThree", ""));
			news.setBannerPicUrl(jsonObject.optString("bannerPicUrl", ""));
			news.setDetailUrl(jsonObject.optString("detailUrl", ""));
			// readNum and transmitNum are kept as strings and default to "0", not "", so a missing
			// count reads as zero rather than empty.
			news.setReadNum(jsonObject.optString("readNum", "0"));
			news.setTransmitNum(jsonObject.optString("transmitNum","0"));
			news.setExpertName(jsonObject.optString("expertName",""));
			news.setContentType(jsonObject.optInt("contentType",0));
			// A missing isShowPlayBtn or isShare is stored as 0. For isShare, 0 matches neither
			// value listed on the field.
			news.setIsShowPlayBtn(jsonObject.optInt("isShowPlayBtn",0));
			news.setIsShare(jsonObject.optInt("isShare", 0));
		}
		return news;
	}
	
	/**
	 * Returns an empty list for null or empty input; otherwise its size equals the array length.
	 * optJSONObject returns null for an element that is not a JSON object, so that element becomes
	 * an unfilled HotNews rather than being skipped: [{"id":1}, 5] gives two entries.
	 */
	public static List<HotNews> parseFromJsonArray(JSONArray jsonArray) {
		List<HotNews> newses = new ArrayList<HotNews>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++){
				newses.add(parseFromJson(jsonArray.optJSONObject(i)));
			}
		}
		return newses;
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

	public String getExpertName() {
		return expertName;
	}

	public int getFoundType() {
		return foundType;
	}

	

	public int getIsShare() {
		return isShare;
	}

	public int getIsShowPlayBtn() {
		return isShowPlayBtn;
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

	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}

	public void setFoundType(int foundType) {
		this.foundType = foundType;
	}

	

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public void setIsShowPlayBtn(int isShowPlayBtn) {
		this.isShowPlayBtn = isShowPlayBtn;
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
