/*
 * ORMLite join table linking discussion groups to member ids and user types, plus a lookup that
 * turns a group's members into Contact rows.
 */
package com.ralsarex.mobile72.js.data;

import android.database.SQLException;

import com.j256.ormlite.field.DatabaseField;
import com.ralsarex.mobile72.js.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能:班级讨论库表
 * 
 */
public class RefDiscussionMember implements Serializable {
	private static final long serialVersionUID = 100125L;
	@DatabaseField(generatedId = true)
	public long _id;
	@DatabaseField
	public String discussionGroupId;
	@DatabaseField
	public String memberId;
	@DatabaseField
	public int usertype;// 1,老师,2:学生,3:孩子爸爸,4:孩子妈妈

	public RefDiscussionMember() {

	}

	/**
	 * Two stages: read membership rows for groupId, then query Contact per member by id, usertype
	 * and discussMemberId 1, keeping the first match and skipping members with none. The shared
	 * criteria map is cleared before the loop so discussionGroupId is not sent to the Contact
	 * table, and after each query so values never carry over. The result is never null; on a SQL
	 * exception it holds the contacts found so far.
	 */
	public static List<Contact> getDiscussionMemberData(
			DatabaseHelper helper, String groupId, AccountData account) {
		List<Contact> datalist = new ArrayList<Contact>();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("discussionGroupId", groupId);

			List<RefDiscussionMember> list = helper.getRefDiscussionMemberDao()
					.queryForFieldValues(map);
			if (null != list && list.size() > 0) {
				map.clear();
				List<Contact> contactList = null;
				for(int i=0;i<list.size();i++){
					map.put("id", list.get(i).memberId);
					map.put("usertype", list.get(i).usertype);
					map.put("discussMemberId", 1);
					contactList = helper.getContactDao().queryForFieldValues(
							map);
					if (null != contactList && contactList.size() > 0) 
						datalist.add(contactList.get(0));
					map.clear();
				}
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return datalist;
	}
}
