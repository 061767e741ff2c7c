/*
 * Holds a contact-request row that ORMLite can store, built from a JSON user object by
 * parseFromJson. Parsing tags each row with the current account's login name and the time of
 * parsing, so stored rows can be separated per account and ordered by when they were parsed rather
 * than by any server time.
 */
package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;
import com.ralsarex.mobile72.js.app.TApplication;

import org.json.JSONObject;

public class NewFriend {
	
  /**
   * ORMLite assigns this when the row is inserted; parseFromJson leaves it at 0.
   */
  @DatabaseField(generatedId = true)
  private long _id;
  @DatabaseField
  private long userId;
  @DatabaseField
  private String userName;
  @DatabaseField
  private String avatar;
  @DatabaseField
  private int sts;// 联系人对于个人的状态 1 已添加 2请求添加 3被请求添加
  
  /**
   * applyReason and userType have no DatabaseField annotation, so ORMLite does not persist them,
   * and rows read back from storage hold null and 0. parseFromJson never sets applyReason.
   */
  private String applyReason;
  private int userType;
  
  
  /** 谁获取的好友 */
  @DatabaseField
  private String loginName;

  /** 排序时间 */
  @DatabaseField
  private long timeSort;// 时间排序字段
  
  
  /**
   * The argument must be non-null, because it is read without a check. Keys missing from it give 0
   * or an empty string through the single-argument opt calls.
   */
  public static NewFriend parseFromJson(JSONObject jsonObject){
		NewFriend user = new NewFriend();
		user.setUserId(jsonObject.optLong("userId"));
		user.setUserName(jsonObject.optString("userName"));
		user.setAvatar(jsonObject.optString("userAvatar"));
		user.setUserType(jsonObject.optInt("userType"));
		// userState 无此字段就是未添加状态，有此字段 1 已添加，2 未添加
		if (jsonObject.has("userState")) {
			user.setSts(jsonObject.optInt("userState"));
		} else {
			user.setSts(2);
		}
		// 当前登录用户
		if (TApplication.getInstance().getDefaultAccount() == null) {
			// When no default account exists, the AccountData constant becomes the owner tag, so
			// loginName is set in both branches.
			user.setLoginName(AccountData.LOGINNAME);
		} else {
			user.setLoginName(TApplication.getInstance().getDefaultAccount()
					.getLoginname());
		}
		// 用于排序
		user.setTimeSort(System.currentTimeMillis());
		return user;
	}

public String getApplyReason() {
	return applyReason;
}

public String getAvatar() {
	return avatar;
}

public String getLoginName() {
	return loginName;
}

public int getSts() {
	return sts;
}

public long getTimeSort() {
	return timeSort;
}

public long getUserId() {
	return userId;
}

public String getUserName() {
	return userName;
}

public int getUserType() {
	return userType;
}

public void setApplyReason(String applyReason) {
	this.applyReason = applyReason;
}

public void setAvatar(String avatar) {
	this.avatar = avatar;
}

public void setLoginName(String loginName) {
	this.loginName = loginName;
}

public void setSts(int sts) {
	this.sts = sts;
}

public void setTimeSort(long timeSort) {
	this.timeSort = timeSort;
}

public void setUserId(long userId) {
	this.userId = userId;
}

public void setUserName(String userName) {
	this.userName = userName;
}

public void setUserType(int userType) {
	this.userType = userType;
}
  
  
  
  
  
  
}
