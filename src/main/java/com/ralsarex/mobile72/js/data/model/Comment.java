package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A comment on a class dynamic; toUserId 0 means it replies to nobody. */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	public long comment_id;
	public User user;
	public String text;
	public long toUserId;
	public String toUserName;
}
