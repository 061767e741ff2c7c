package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A guest-book message (留言) left for a user. */
public class LeaveMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public User sender;
	public String content;
	public String timestamp;
}
