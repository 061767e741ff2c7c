package com.ralsarex.mobile72.js.data.model;

/** The start-screen picture and the time it was published. */
public class GetPicRet {
	public String pic_url;
	public long photo_time;
}
