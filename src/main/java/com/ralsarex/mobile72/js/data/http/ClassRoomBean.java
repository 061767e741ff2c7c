package com.ralsarex.mobile72.js.data.http;

/**
 * A class shown in the join-class list.
 */
public class ClassRoomBean {

	private long classroomId;
	private String classroom_popId;// 展示用的班级号
	private String classroomName;
	private int memCount;
	private String avatar;

	public long getClassroomId() {
		return classroomId;
	}

	public String getClassroom_popId() {
		return classroom_popId;
	}

	public String getClassroomName() {
		return classroomName;
	}

	public int getMemCount() {
		return memCount;
	}

	public String getAvatar() {
		return avatar;
	}
}
