package com.ralsarex.mobile72.js.data.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/** A member of a class or of a friend group. type: 1 teacher, 2 student, 3 parent. */
public class FriendMem implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public String name;
	public int type;
	public long groupid;
	public String groupname;
	public String avatar;
	public String dn2;
	/** The avatar once loaded; not sent or saved. */
	public transient Bitmap headPortraits;

	public String GetTypeString() {
		switch (type) {
		case 1:
			return "老师";
		case 2:
			return "学生";
		case 3:
			return "家长";
		default:
			return "";
		}
	}
}
