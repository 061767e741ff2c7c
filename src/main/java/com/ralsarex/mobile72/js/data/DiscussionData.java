/*
 * Stores discussion groups in a local ORMLite table and converts them from server JSON and into
 * Contact entries. Parsing goes through parseFromJson or parseFromJsonList, which also build the
 * member list. saveDiscussion then writes the group row, the member Contact rows and one
 * RefDiscussionMember link per member. getAccountDiscussionList and getDiscussionData read groups
 * back; the member list is not a database column, so groups read from the table come back with an
 * empty member list.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.utils.StringUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussionData implements Serializable{

	private static final long serialVersionUID = 100125L;
    
    /**
     * Primary key, so createOrUpdate in saveDiscussion replaces an existing row with the same
     * group id.
     */
    @DatabaseField(id = true)
    public String discussionGroupId;
    @DatabaseField
    public String taskid;
    @DatabaseField
    public String discussionGroupType;
    @DatabaseField
    public String discussionGroupName;
    @DatabaseField
    public String discussionGroupAvatar;
    @DatabaseField
    public String discussionGroupIMName;
    @DatabaseField
    public String UnDisturb;
    @DatabaseField
    public String discussionGroupMemberNum;
    @DatabaseField
    public long creatPersonId;
    public List<Contact> discussionGroupMemberList = new ArrayList<Contact>();
    
    public static List<DiscussionData> getAccountDiscussionList(
    		DatabaseHelper mDatabaseHelper, AccountData currentAccountData ) {
		// Stays null if the query throws, so callers get null rather than an empty list on a
		// database error.
		List<DiscussionData> AccountDiscussionList=null;
		try {
			QueryBuilder<DiscussionData, Integer> distinctQb = mDatabaseHelper.getDiscussionDataDao().queryBuilder();
			// Rows whose taskid is 0, empty or the text "null" are left out. Rows with SQL NULL
			// taskid also drop out, since a != test against NULL is never true.
			distinctQb.where().ne("taskid", 0).and().ne("taskid", "").and().ne("taskid", "null");
			
			
			AccountDiscussionList = distinctQb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return AccountDiscussionList;
	}
    /**
     * Builds an in-memory Contact that stands for the group in contact lists, with category label
     * and sort key both set to "discussion". A non-numeric group id makes Long.parseLong throw
     * NumberFormatException, which is not caught here.
     */
    public static Contact getContactfromDiscussion(DiscussionData discussionData){
    	Contact contact = new Contact();
    	// An id that StringUtils.isNullOrEmpty rejects maps to contact id 0.
    	if(StringUtils.isNullOrEmpty(discussionData.discussionGroupId)){
    		contact.setId(0);
    	}else{
    		contact.setId(Long.parseLong(discussionData.discussionGroupId));
    	}
    	contact.setAvatar(discussionData.discussionGroupAvatar);
    	// The display name prefers discussionGroupIMName and falls back to discussionGroupName
    	// when the IM name is null or empty.
    	if(StringUtils.isNullOrEmpty(discussionData.discussionGroupIMName)){
    		contact.setName(discussionData.discussionGroupName);
    	}else{
    		contact.setName(discussionData.discussionGroupIMName);
    	}
    	
    	contact.setCategoryLabel("discussion");
    	contact.setSortKey("discussion");
    	return contact;
    }
    /**
     * 获取单条讨论组信息
     * 
     * @param mDatabaseHelper
     * @param discussionGroupId
     * @return
     */
    public static DiscussionData getDiscussionData(
    		DatabaseHelper mDatabaseHelper, String discussionGroupId) {
		// Returns the first matching row, or null when nothing matches or the query throws.
		DiscussionData data = null;
		List<DiscussionData> list;
		try {
			Map<String, Object> conditions = new HashMap<String, Object>();
			conditions.put("discussionGroupId", discussionGroupId);
			list = mDatabaseHelper.getDiscussionDataDao().queryForFieldValues(
					conditions);
			if(list.size()>0){
				data = list.get(0);
			}
		} catch (android.database.SQLException e1) {
			e1.printStackTrace();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return data;
	}
    
    
    
	public static DiscussionData parseFromJson(JSONObject obj){
    	DiscussionData discussionData = new DiscussionData();
    	discussionData.discussionGroupName=obj.optString("discussionGroupName");
    	discussionData.discussionGroupAvatar=obj.optString("discussionGroupAvatar");
    	// optString yields an empty string for a missing key, so absent fields become "" rather
    	// than null; creatPersonId likewise becomes 0 through optLong.
    	discussionData.discussionGroupId=obj.optString("discussionGroupId");
    	discussionData.taskid=obj.optString("taskid");
    	discussionData.discussionGroupType=obj.optString("discussionGroupType");
    	discussionData.discussionGroupIMName=obj.optString("discussionGroupIMName");
    	discussionData.UnDisturb=obj.optString("UnDisturb");
    	discussionData.discussionGroupMemberNum=obj.optString("discussionGroupMemberNum");
    	discussionData.creatPersonId=obj.optLong("creatPersonId");
    	// Members are parsed only when a group id is present, because the id is passed to each
    	// member as a number. Otherwise the list is set to null, and saveDiscussion then skips its
    	// member loop.
    	if(!StringUtils.isNullOrEmpty(obj.optString("discussionGroupId")))
    	discussionData.discussionGroupMemberList=Contact.parseFromJsonByDiscussionMember(obj.optJSONArray("discussionGroupMemberList"),Long.parseLong(obj.optString("discussionGroupId")));
    	else discussionData.discussionGroupMemberList=null;
    	return discussionData;
    }
    
    
    public static List<DiscussionData> parseFromJsonList(JSONArray data) {
		List<DiscussionData> list = new ArrayList<DiscussionData>();
		// A null or empty array gives an empty list, never null.
		if (null != data && data.length() > 0) {
			DiscussionData item;
			int length = data.length();
			for (int i = 0; i < length; i++) {
				// parseFromJson dereferences its argument, so a non-object element is skipped.
				item = data.optJSONObject(i) == null ? null : DiscussionData.parseFromJson(data.optJSONObject(i));
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}
    
    
    /**
     * save a discussion group and its members to sqlite
     */
    public static void saveDiscussion(DatabaseHelper mDatabaseHelper, DiscussionData data) {
        try {
            Dao<DiscussionData, Integer> discussionDataDao = mDatabaseHelper
                    .getDiscussionDataDao();
            // The group row is written before any member rows.
            discussionDataDao.createOrUpdate(data);
            Contact contact=null;
            List<Contact> socialList = data.discussionGroupMemberList;
            	if (socialList != null && socialList.size() > 0) {
            		for(int i=0;i<socialList.size();i++){
            			contact = socialList.get(i);
            			Contact data03 = Contact.getContactData(mDatabaseHelper,
                    			contact.getId(),contact.getUsertype());
            			Contact data04 = Contact.getDiscussionContactData(mDatabaseHelper,
            					contact.getId(),contact.getUsertype());
            			// If neither lookup finds a row, the parsed Contact is inserted with
            			// discussMemberId 1. If getContactData finds one, that stored row gets
            			// discussMemberId 1 and is updated. If only getDiscussionContactData finds
            			// one, nothing is written for the contact.
            			if (null == data03) {
            				if (data04 == null)
                			{	
                				 contact.setDiscussMemberId(1);
                				 mDatabaseHelper.getContactDao().create(contact);
                			}
                		} else {
                			data03.setDiscussMemberId(1);
                			Contact.updatediscussionGroupId(mDatabaseHelper, data03);
                    	}
            			 // A link row is written for every member whichever branch ran, holding
            			 // the group id, the member id as text and the usertype.
            			 RefDiscussionMember refDiscussionMember = new RefDiscussionMember();
            		     refDiscussionMember.discussionGroupId=data.discussionGroupId;
                         refDiscussionMember.memberId=String.valueOf(socialList.get(i).getId());
                         refDiscussionMember.usertype=socialList.get(i).getUsertype();
            			mDatabaseHelper.getRefDiscussionMemberDao().createOrUpdate(refDiscussionMember);
            		}
            		
            	}
        } catch (SQLException e) {
            // Any SQLException ends the loop at that member, and writes already made are not
            // undone here.
            e.printStackTrace();
        }
    }

    
    
    
}
