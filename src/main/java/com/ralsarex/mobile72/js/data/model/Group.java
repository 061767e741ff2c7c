/*
 * Contact group stored in the groups table by ahibernate. It has group type constants, a member
 * list without a column mapping, and helpers for display name and debug text.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name="groups")
public class Group extends Base implements Serializable{
	public static final int GROUPTYPE_ZYTZ = 1;
	public static final int GROUPTYPE_BGDX = 2;
	public static final int GROUPTYPE_CLASSMEM = 3;
	public static final int GROUPTYPE_FRIEND = 4;
	public static final int GROUPTYPE_SCHOOL = 5;
	
	@Column(name = "groupId")
    public long groupId;
	
	@Column(name = "groupName")
	public String groupName;
	
	@Column(name = "groupType")
	public int groupType;
	
	@Column(name = "groupMembersCount")
	public int groupMembersCount;
	
	@Column(name = "checked")
	public boolean checked;
	
	public List<User> groupMembers;
	
	public transient @Column(name="accountId")  long accountId;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		sb.append("  groupId:").append(groupId).append(",\n");
		sb.append("  groupName:").append(groupName).append(",\n");
		sb.append("  groupType:").append(groupType).append(",\n");
		sb.append("  groupMembersCount:").append(groupMembersCount).append(",\n");
		sb.append("  checked:").append(checked).append(",\n");
		sb.append("  groupMembers:").append(User.parserList(groupMembers)).append(",\n");
		sb.append("}");
		return sb.toString();
	}

	public String getGroupName() {
		// Removes every hyphen from the name, so Class-1-A shows as Class1A; a null groupName
		// throws NullPointerException.
		return groupName.replace("-", "");
	}
}
