package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A user's profile. */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public User user;
	public String age;
	public String constellation;
	public String area;
	public String email;
	public String summary;
}
