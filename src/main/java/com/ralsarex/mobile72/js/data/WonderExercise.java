package com.ralsarex.mobile72.js.data;

import java.io.Serializable;

/**
 * 精彩活动 (a photo-wall activity) handed to WebViewADbyWallActivity as extra "wdinfo": what its
 * share entries send.
 */
public class WonderExercise implements Serializable {

	private static final long serialVersionUID = 1L;

	long id;
	String title;
	String picUrl;
	String detailUrl;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}
}
