package com.ralsarex.mobile72.js.data;

/**
 * Common part of the discover tab's items (hot news, topics, activities, experts, brand
 * education): the server id, the title and the publish time.
 */
public class HotBase {

	private long id;
	private String title;
	private String time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
