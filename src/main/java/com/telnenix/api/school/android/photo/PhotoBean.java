package com.telnenix.api.school.android.photo;

import java.io.Serializable;

/** 相册中的一张照片。 */
public class PhotoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public long pid;
	public long photoid;
	public String url_head;
	public String url_tiny;
	public String url_large;
	public String time;
	public int comment_count;
}
