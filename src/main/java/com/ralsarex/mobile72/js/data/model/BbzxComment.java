package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A comment on a recorded class video (班班在线). */
public class BbzxComment implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public long srcUserId;
	public String srcUserName;
	public String toUserName;
	public String content;
	public String createdAt;
}
