package com.seldenia.tutor100.bean;

public class UserInfo {
	public String ret;
	public String msg;
	public Info userInfo;

	public class Info {
		public String userId;
	}
}
