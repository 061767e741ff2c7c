package com.ralsarex.mobile72.js.data.model;

/** A user's space: the user, whether a friend, and the counts of its parts. */
public class SpaceInfo {
	public User user;
	public boolean isfriend;
	public int count_mood;
	public int count_blog;
	public int count_photo;
	public int count_guestbook;
}
