package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

/** A comment on an article; replyed_user_nickname is null when it replies to nobody. */
public class YzzwComment implements Serializable {

	private static final long serialVersionUID = 1L;

	public long user_id;
	public String user_nickname;
	public long replyed_user_id;
	public String replyed_user_nickname;
	public String content;
}
