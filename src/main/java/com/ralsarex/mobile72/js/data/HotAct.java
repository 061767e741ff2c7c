package com.ralsarex.mobile72.js.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotAct extends HotBase {

	private String readNum;

	private String transmitNum;

	private String picUrlOne;

	private String bannerPicUrl;

	private String detailUrl;

	private int isShare;

	private int activityType;

	/**
	 * left is never set by parseFromJson and stays 0 unless setLeft is called.
	 */
	private int left;

	/**
	 * A null object still yields an instance, with null strings and zero ints. Family and Folk
	 * return null in that case.
	 */
	public static HotAct parseFromJson(JSONObject json) {
		HotAct item = new HotAct();
		if (json != null) {
			item.setId(json.optLong("id", 0));
			item.setTitle(json.optString("title", ""));
			item.setTime(json.optString("time", ""));
			item.setPicUrlOne(json.optString("picUrlOne", ""));
			item.setBannerPicUrl(json.optString("bannerPicUrl", ""));
			// Missing counts default to the string "0". They stay strings and are never parsed
			// here.
			item.setReadNum(json.optString("readNum", "0"));
			item.setTransmitNum(json.optString("transmitNum", "0"));
			item.setDetailUrl(json.optString("detailUrl", ""));
			item.setActivityType(json.optInt("activityType", 0));
			item.setIsShare(json.optInt("isShare", 0));
		}
		return item;
	}

	public static List<HotAct> parseFromJsonArray(JSONArray jsonArray) {
		// Never null, and never contains null: a null or non-object element becomes a default
		// instance.
		List<HotAct> list = new ArrayList<HotAct>();
		if (jsonArray != null && jsonArray.length() > 0) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				list.add(HotAct.parseFromJson(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}

	/**
	 * @return the activityType
	 */
	public int getActivityType() {
		return activityType;
	}

	/**
	 * @return the bannerPicUrl
	 */
	public String getBannerPicUrl() {
		return bannerPicUrl;
	}

	/**
	 * @return the detailUrl
	 */
	public String getDetailUrl() {
		return detailUrl;
	}

	/**
	 * @return the isShare
	 */
	public int getIsShare() {
		return isShare;
	}

	/**
	 * @return the left
	 */
	public int getLeft() {
		return left;
	}

	/**
	 * @return the picUrlOne
	 */
	public String getPicUrlOne() {
		return picUrlOne;
	}

	/**
	 * @return the readNum
	 */
	public String getReadNum() {
		return readNum;
	}

	/**
	 * @return the transmitNum
	 */
	public String getTransmitNum() {
		return transmitNum;
	}

	/**
	 * @param activityType
	 *            the activityType to set
	 */
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	/**
	 * @param bannerPicUrl
	 *            the bannerPicUrl to set
	 */
	public void setBannerPicUrl(String bannerPicUrl) {
		this.bannerPicUrl = bannerPicUrl;
	}

	/**
	 * @param detailUrl
	 *            the detailUrl to set
	 */
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	/**
	 * @param isShare
	 *            the isShare to set
	 */
	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	/**
	 * @param left
	 *            the left to set
	 */
	public void setLeft(int left) {
		this.left = left;
	}

	/**
	 * @param picUrlOne
	 *            the picUrlOne to set
	 */
	public void setPicUrlOne(String picUrlOne) {
		this.picUrlOne = picUrlOne;
	}

	/**
	 * @param readNum
	 *            the readNum to set
	 */
	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	/**
	 * @param transmitNum
	 *            the transmitNum to set
	 */
	public void setTransmitNum(String transmitNum) {
		this.transmitNum = transmitNum;
	}

}
