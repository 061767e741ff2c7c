package com.ralsarex.mobile72.js.data.http;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校讯通数据表: a home-school message; ClassRoom counts a class's rows by classroomId. The office
 * messages are stored here too (smsMessageType 1). messageState 1 is a received message, 0 a sent
 * one; readFlag 1 marks it read. userId is the local user the row was fetched for.
 */
public class JXBean implements Serializable {
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private String classroomId;
	@DatabaseField
	private long userId;
	@DatabaseField
	private String smsMessageType;
	@DatabaseField
	private String messageState;
	@DatabaseField
	private String messageContent;
	@DatabaseField
	private String subjectName;
	@DatabaseField
	private String recvuserid;
	@DatabaseField
	private String recvUserName;
	@DatabaseField
	private String recvTime;
	@DatabaseField
	private String showTime;
	@DatabaseField
	private int readFlag;

	/** Checked in a list's multi-check mode; not stored. */
	public boolean checked;

	/**
	 * One bean per element, in order, each owned by userId. A non-empty classroomId is set on every
	 * bean; an empty one keeps the element's own "classroomId".
	 */
	public static List<JXBean> parseFromJson(JSONArray array, String classroomId, long userId) {
		List<JXBean> list = new ArrayList<JXBean>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			JXBean bean = new JXBean();
			bean.id = json.optLong("id");
			bean.classroomId = TextUtils.isEmpty(classroomId) ? json.optString("classroomId") : classroomId;
			bean.userId = userId;
			bean.smsMessageType = json.optString("smsMessageType");
			bean.messageState = json.optString("messageState");
			bean.messageContent = json.optString("messageContent");
			bean.subjectName = json.optString("subjectName");
			bean.recvuserid = json.optString("recvuserid");
			bean.recvUserName = json.optString("recvUserName");
			bean.recvTime = json.optString("recvTime");
			bean.showTime = json.optString("showTime");
			bean.readFlag = json.optInt("readFlag");
			list.add(bean);
		}
		return list;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getClassroomId() {
		return classroomId;
	}

	public String getSmsMessageType() {
		return smsMessageType;
	}

	public void setSmsMessageType(String smsMessageType) {
		this.smsMessageType = smsMessageType;
	}

	public String getMessageState() {
		return messageState;
	}

	public void setMessageState(String messageState) {
		this.messageState = messageState;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getRecvuserid() {
		return recvuserid;
	}

	public String getRecvUserName() {
		return recvUserName;
	}

	public String getRecvTime() {
		return recvTime;
	}

	public String getShowTime() {
		return showTime;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}
}
