/*
 * Represents a contact or account member stored in the user table, joining local fields such as
 * account, group, checked and sent state with profile data. Static helpers turn a type code into a
 * role label, pick a display name with masked mobile numbers, and join users into a debug list.
 * Instance helpers build short descriptive lines from sex, role, school and class. The clazz and
 * login_name fields have no column annotation.
 */
package com.ralsarex.mobile72.js.data.model;

import android.text.TextUtils;

import com.ralsarex.mobile72.js.util.TextUtil;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "user")
public class User extends Base implements Serializable {
	
	public static final int FmlNumTypeBase=10;
	
	/**
	 * 客户端数据库属性
	 */
	@Column(name = "timestamp")
	public String timestamp;
	@Column(name = "issend", type = "INTEGER")
	public int issend = 0;//群发信件列表里是否已经发送
	@Column(name = "accountId")
	public long accountId;
	@Column(name = "groupId")
	public long groupId;
	@Column(name = "checked", type = "INTEGER")
	public boolean checked;
	/**
	 * The id field is stored in the userId column, so queries against the table must name userId,
	 * not id.
	 */
	@Column(name = "userId")
	public long id;
	@Column(name = "name")
	public String name;
	@Column(name = "type", type = "INTEGER")
	public int type;
	@Column(name = "remote_id")
	public long remote_id;
	@Column(name = "province_add")
	public String province_add;
	@Column(name = "nickname")
	public String nickname;
	@Column(name = "profile_url")
	public String profile_url;
	@Column(name = "tel")
	public String tel;
	@Column(name = "school")
	public String school;
	@Column(name = "classname")
	public String classname;
	@Column(name = "sex")
	public String sex;
	@Column(name = "dn")
	public String dn;
	public List<Clazz> clazz;
	public String login_name;
	
	/**
	 * Prints only identity and profile fields for debugging. Local fields such as accountId,
	 * groupId and checked are left out.
	 */
	public String toString(){
		StringBuilder str = new StringBuilder();
		str.append("{\n");
		str.append("  id:").append(id);
		str.append(",\n  name:").append(name);
		str.append(",\n  type:").append(type);
		str.append(",\n  remoteId:").append(remote_id);
		str.append(",\n  provinceAdd:").append(province_add);
		str.append(",\n  nickname:").append(nickname);
		str.append(",\n  profileUrl:").append(profile_url);
		str.append(",\n}");				
		return str.toString();
	}
	
	/**
	 * Joins the toString of each user with commas. A comma is added only after the buffer has
	 * grown past the opening bracket, so the first item gets none. A null list gives the empty
	 * string, and an empty list gives the two brackets with a newline between. Each element must
	 * be non-null, since toString is called on it.
	 */
	public static String parserList(List<User> list){
		StringBuffer sb = null;
		if(list != null){
			sb = new StringBuffer();
			sb.append("[\n");
			for(User item : list){
				if(sb.length() > "[\n".length()){
					sb.append(",");
				}
				sb.append(item.toString());
			}
			sb.append("\n]");
		}
		return sb == null ? "" : sb.toString();
	}
	/**
	 * Maps 1, 2 and 3 to the teacher, student and parent labels. Any other code gives the empty
	 * string.
	 */
	public static String getType(int type){
		String typeStr = "";
		switch (type) {
		case 1:
			typeStr = "教师";
			break;
		case 2:
			typeStr = "学生";
			break;
		case 3:
			typeStr = "家长";
			break;
		}
		return typeStr;
	}
	/**
	 * Prefers nickname, then name, skipping values that are empty or the literal text null, and
	 * otherwise falls back to the unnamed label. If TextUtil.isMobileNO accepts the nickname,
	 * characters four to seven are starred, so 13812345678 becomes 138****5678. The friend must be
	 * non-null.
	 */
	public static String getName(User friend){
		String desc = "未命名";
		if(!TextUtils.isEmpty(friend.nickname)&&!"null".equals(friend.nickname)){
			desc=friend.nickname;
			// mobile numbers are shown masked
			if(TextUtil.isMobileNO(friend.nickname)){
				desc = friend.nickname.substring(0,3)+"****"+friend.nickname.substring(7);
			}
		}else if(!TextUtils.isEmpty(friend.name)&&!"null".equals(friend.name)){
			desc=friend.name;
		}
		return desc;
	}
	/**
	 * Joins sex and role label, and adds the school only when it is non-null. A null sex shows as
	 * the text null. An unknown type leaves an empty label between the spaces.
	 */
	public String getDetailInfo(){
		if(school==null){
			return this.sex+" "+getType(this.type);
		}else{
			return this.sex+" "+getType(this.type)+" "+this.school;
		}
	}
	/**
	 * Students (type 2) get sex, school and class name. Every other type gets just the role label,
	 * which is empty for unknown codes.
	 */
	public String getDetailInfo2(){
		if(this.type==2){
			return this.sex+" "+this.school+" "+classname;
		}else{
			return getType(this.type);
		}
	}
	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getRemote_id() {
		return remote_id;
	}

	public void setRemote_id(long remote_id) {
		this.remote_id = remote_id;
	}

	public String getProvince_add() {
		return province_add;
	}

	public void setProvince_add(String province_add) {
		this.province_add = province_add;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProfile_url() {
		return profile_url;
	}

	public void setProfile_url(String profile_url) {
		this.profile_url = profile_url;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public int getIssend() {
		return issend;
	}

	public void setIssend(int issend) {
		this.issend = issend;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}
	public List<Clazz> getClazz() {
		return clazz;
	}

	public void setClazz(List<Clazz> clazz) {
		this.clazz = clazz;
	}
	
	public static int getFmlnumtypebase() {
		return FmlNumTypeBase;
	}

}
