package com.ralsarex.mobile72.js.data.model;

import java.util.List;

/** The signed-in user's contacts: class members and friends. */
public class Friends {
	public List<FriendMem> class_members;
	public List<FriendMem> friend;
}
