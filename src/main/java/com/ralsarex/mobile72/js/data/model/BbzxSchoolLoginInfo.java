package com.ralsarex.mobile72.js.data.model;

/** The video platform login of a school (班班在线). */
public class BbzxSchoolLoginInfo {
	public String server;
	public String domain;
	public String userName;
	public String password;
}
