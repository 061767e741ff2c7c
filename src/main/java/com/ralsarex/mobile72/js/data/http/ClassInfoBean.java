package com.ralsarex.mobile72.js.data.http;

import java.io.Serializable;

/**
 * Class details handed between screens.
 */
public class ClassInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long classroomId;
	private String classroomName;
	private String avatar;
	private String description;
	private String classroom_popId;// 展示用的班级号

	public long getClassroomId() {
		return classroomId;
	}

	public String getClassroomName() {
		return classroomName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDescription() {
		return description;
	}

	public String getClassroom_popId() {
		return classroom_popId;
	}

	public void setClassroomId(long classroomId) {
		this.classroomId = classroomId;
	}

	public void setClassroomName(String classroomName) {
		this.classroomName = classroomName;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
