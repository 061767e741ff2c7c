package com.ralsarex.mobile72.js.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Same parsing rules as HotAct: fields are not persisted, and missing keys fall back to empty
 * strings, 0 or "0".
 */
public class HotExpert extends HotBase {

	private String expertName;

	private String picUrlOne;

	private String detailUrl;

	private String readNum;

	private String transmitNum;

	private int isShare;

	private int contentType;

	/**
	 * A null object returns an instance with every field at its Java default, instead of null.
	 */
	public static HotExpert parseFromJson(JSONObject json) {
		HotExpert item = new HotExpert();
		if (json != null) {
			item.setId(json.optLong("id", 0));
			item.setTitle(json.optString("title", ""));
			item.setTime(json.optString("time", ""));
			item.setExpertName(json.optString("expertName", ""));
			item.setPicUrlOne(json.optString("picUrlOne", ""));
			item.setDetailUrl(json.optString("detailUrl", ""));
			// readNum and transmitNum stay strings. A missing key gives "0", but a non-numeric
			// value is kept as sent.
			item.setReadNum(json.optString("readNum", "0"));
			item.setTransmitNum(json.optString("transmitNum", "0"));
			item.setContentType(json.optInt("contentType", 0));
			item.setIsShare(json.optInt("isShare", 0));
		}
		return item;
	}

	public static List<HotExpert> parseFromJsonArray(JSONArray jsonArray) {
		// Never null. Null or non-object elements each add a default instance, so the list length
		// matches the array.
		List<HotExpert> list = new ArrayList<HotExpert>();
		if (jsonArray != null && jsonArray.length() > 0) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				list.add(HotExpert.parseFromJson(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}

	/**
	 * @return the contentType
	 */
	public int getContentType() {
		return contentType;
	}

	/**
	 * @return the detailUrl
	 */
	public String getDetailUrl() {
		return detailUrl;
	}

	/**
	 * @return the expertName
	 */
	public String getExpertName() {
		return expertName;
	}

	/**
	 * @return the isShare
	 */
	public int getIsShare() {
		return isShare;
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
	 * @param contentType
	 *            the contentType to set
	 */
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	/**
	 * @param detailUrl
	 *            the detailUrl to set
	 */
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	/**
	 * @param expertName
	 *            the expertName to set
	 */
	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}

	/**
	 * @param isShare
	 *            the isShare to set
	 */
	public void setIsShare(int isShare) {
		this.isShare = isShare;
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
