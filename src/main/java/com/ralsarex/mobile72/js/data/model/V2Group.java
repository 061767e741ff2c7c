/*
 * Holds a contact group with its id, name and member list, matching the keys of the sample JSON.
 */
package com.ralsarex.mobile72.js.data.model;

import java.util.List;

// "groupId": 1438,
// "userList": [],
// "groupName": "我的学生"
public class V2Group {
	
	public V2Group() {
		
	}

	public V2Group(long groupId, String groupName, List<FriendMem> userList) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.userList = userList;
	}

	public long     groupId;
	public List<FriendMem>  userList;
	public String   groupName;
	
	/**
	 * Counts members, treating a null list as zero.
	 */
	public int GetUserCount() { 
		return userList == null ? 0 : userList.size();
	}
	
	/**
	 * Strips every hyphen from the name. groupName must be non-null or this throws.
	 */
	public String  getGroupName()  {
		return groupName.replace("-", "");
	}
}
