package com.ralsarex.mobile72.js.data.model;

/** A comment on a cloud-disk (网盘) file; toUserName is null when it replies to nobody. */
public class WpComment {
	public long id;
	public long srcUserId;
	public String srcUserName;
	public long toUserId;
	public String toUserName;
	public String content;
	public String createdAt;
}
