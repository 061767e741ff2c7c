package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.database.DatabaseHelper;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人表
 * The same person can be stored several times: as a friend (usertype 1), as an entry of the
 * school address book (usertype 2, with schoolId and schoolName), as a class member (usertype
 * holds the class id) and as a discussion member (discussMemberId 1). Rows are filed under the
 * login name that fetched them.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	/** showPhone value for which the phone number is shown next to the name. */
	public static final int PHONE_SHOW = 1;

	@DatabaseField(generatedId = true)
	private long _id;
	@DatabaseField
	private long id;// 用户id
	@DatabaseField
	private String loginName;// 谁获取的联系人
	@DatabaseField
	private String name;
	@DatabaseField
	private String avatar;
	@DatabaseField
	private String sortKey;// 排序用的拼音
	@DatabaseField
	private String categoryLabel;// 分类字母，非字母为"#"
	@DatabaseField
	private int usertype;
	@DatabaseField
	private int type;// 聊天对象类型 1 老师, 3 家长, 4 双重身份
	@DatabaseField
	private String taskid;
	@DatabaseField
	private int receiveMessage = 1;// 0 为对方关闭聊天
	@DatabaseField
	private int memberRole;// 1 管理员, 2 老师, 3 学生
	@DatabaseField
	private int memberState;// 0 已审核, 1 待审核
	@DatabaseField
	private String phone;
	@DatabaseField
	private int showPhone;
	@DatabaseField
	private String schoolId;
	@DatabaseField
	private String schoolName;
	@DatabaseField
	private int discussMemberId;// 1 为讨论组成员
	@DatabaseField
	private int UnDisturb;// 1 免打扰

	@DatabaseField
	public int memberSex = -1;// 学生性别：1 男, 0 女, -1 未知

	private List<Parent> parentList;

	/** A class member's subjects, as parsed or as read from the SubjectForClass table. */
	public List<SubjectForClass> subjectForClassList;

	/** Set by the class member list when the signed-in user is one of this student's parents. */
	public boolean isParentsMember;

	/**
	 * Parses a friend or address book list. Keys: id, name, avatar, sortKey, usertype, type,
	 * receiveMessage (1 when missing), memberRole, memberState, phone, showPhone, schoolId,
	 * schoolName and parentList (Parent objects). categoryLabel is the upper-cased first letter of
	 * sortKey, or "#" when it does not start with A-Z. Entries that are not objects are skipped; a
	 * null array gives an empty list.
	 */
	public static List<Contact> parseFromJson(JSONArray array) {
		return parseList(array);
	}

	/**
	 * Parses a class member list with the keys of parseFromJson. usertype is set to the class id,
	 * which is how class members are stored.
	 */
	public static List<Contact> parseFromJsonByClassMember(JSONArray array, long classroomId) {
		List<Contact> list = parseList(array);
		for (Contact contact : list) {
			contact.usertype = (int) classroomId;
		}
		return list;
	}

	/**
	 * Parses a discussion group member list with the keys of parseFromJson. The link to the group
	 * is stored by DiscussionData.saveDiscussion as RefDiscussionMember rows, so groupId is not
	 * kept on the contact.
	 */
	public static List<Contact> parseFromJsonByDiscussionMember(JSONArray array, long groupId) {
		return parseList(array);
	}

	private static List<Contact> parseList(JSONArray array) {
		List<Contact> list = new ArrayList<Contact>();
		if (array == null || array.length() == 0) {
			return list;
		}
		AccountData account = TApplication.getInstance().getDefaultAccount();
		String loginName = account != null ? account.getLoginname() : AccountData.LOGINNAME;
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json == null) {
				continue;
			}
			Contact contact = new Contact();
			contact.id = json.optLong("id");
			contact.loginName = loginName;
			contact.name = json.optString("name");
			contact.avatar = json.optString("avatar");
			contact.sortKey = json.optString("sortKey");
			char first = contact.sortKey.length() == 0 ? '#' : Character.toUpperCase(contact.sortKey.charAt(0));
			contact.categoryLabel = (first >= 'A' && first <= 'Z') ? String.valueOf(first) : "#";
			contact.usertype = json.optInt("usertype");
			contact.type = json.optInt("type");
			contact.receiveMessage = json.optInt("receiveMessage", 1);
			contact.memberRole = json.optInt("memberRole");
			contact.memberState = json.optInt("memberState");
			contact.phone = json.optString("phone");
			contact.showPhone = json.optInt("showPhone");
			contact.schoolId = json.optString("schoolId");
			contact.schoolName = json.optString("schoolName");
			contact.UnDisturb = json.optInt("UnDisturb");
			contact.parentList = Parent.parseFromJsonList(json.optJSONArray("parentList"),
					String.valueOf(contact.id));
			contact.memberSex = json.optInt("memberSex", -1);
			if (json.has("subjectList")) {
				contact.subjectForClassList = SubjectForClass.parseFromJson(json.optJSONArray("subjectList"), "");
			}
			list.add(contact);
		}
		return list;
	}

	/**
	 * Friends (usertype 1 and 2) stored for this account, by sortKey, one row per person (id): a
	 * friend who is in the school address book too comes once, as the friend row. Empty when the
	 * query fails.
	 */
	public static List<Contact> getContactforSortandTypeKey(DatabaseHelper helper, AccountData account) {
		List<Contact> list = new ArrayList<Contact>();
		try {
			QueryBuilder<Contact, Integer> qb = helper.getContactDao().queryBuilder();
			qb.orderBy("sortKey", true).orderBy("usertype", true).where().eq("loginName", account.getLoginname()).and()
					.in("usertype", 1, 2);
			Set<Long> ids = new HashSet<Long>();
			for (Contact contact : qb.query()) {
				if (ids.add(contact.id)) {
					list.add(contact);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * First row with this id and usertype, or null.
	 */
	public static Contact getContactData(DatabaseHelper helper, long id, int usertype) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("usertype", usertype);
		return queryFirst(helper, map);
	}

	/**
	 * First discussion member row with this id and usertype, or null.
	 */
	public static Contact getDiscussionContactData(DatabaseHelper helper, long id, int usertype) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("usertype", usertype);
		map.put("discussMemberId", 1);
		return queryFirst(helper, map);
	}

	private static Contact queryFirst(DatabaseHelper helper, Map<String, Object> map) {
		try {
			List<Contact> list = helper.getContactDao().queryForFieldValues(map);
			if (list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the contact's UnDisturb to every row with its id and usertype.
	 */
	public static void updateUnDisturb(DatabaseHelper helper, Contact contact) throws SQLException {
		UpdateBuilder<Contact, Integer> ub = helper.getContactDao().updateBuilder();
		ub.updateColumnValue("UnDisturb", contact.UnDisturb);
		ub.where().eq("id", contact.id).and().eq("usertype", contact.usertype);
		ub.update();
	}

	/**
	 * Writes the contact's discussMemberId to every row with its id and usertype.
	 */
	public static void updatediscussionGroupId(DatabaseHelper helper, Contact contact) {
		try {
			UpdateBuilder<Contact, Integer> ub = helper.getContactDao().updateBuilder();
			ub.updateColumnValue("discussMemberId", contact.discussMemberId);
			ub.where().eq("id", contact.id).and().eq("usertype", contact.usertype);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getCategoryLabel() {
		return categoryLabel;
	}

	public void setCategoryLabel(String categoryLabel) {
		this.categoryLabel = categoryLabel;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public int getReceiveMessage() {
		return receiveMessage;
	}

	public void setReceiveMessage(int receiveMessage) {
		this.receiveMessage = receiveMessage;
	}

	public int getUnDisturb() {
		return UnDisturb;
	}

	public void setUnDisturb(int unDisturb) {
		UnDisturb = unDisturb;
	}

	public int getMemberRole() {
		return memberRole;
	}

	public int getMemberState() {
		return memberState;
	}

	public String getPhone() {
		return phone;
	}

	public int getShowPhone() {
		return showPhone;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setDiscussMemberId(int discussMemberId) {
		this.discussMemberId = discussMemberId;
	}

	public List<Parent> getParentList() {
		return parentList;
	}

	public void setParentList(List<Parent> parentList) {
		this.parentList = parentList;
	}

	/** The first of the member's subjects, or null. */
	public SubjectForClass getDefaultSubject() {
		return subjectForClassList != null && subjectForClassList.size() > 0 ? subjectForClassList.get(0) : null;
	}
}
