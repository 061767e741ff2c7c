package com.ralsarex.mobile72.js.data;

import com.j256.ormlite.field.DatabaseField;
import com.ralsarex.mobile72.js.database.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户数据表
 * One row per login name. LoginHelper marks the account in use with defaultUser = 1 and
 * lastLoginUser = 1 after clearing both flags on every row. The lists come with loginInfo and
 * are stored in their own tables, not in this one.
 */
public class AccountData {

	/** Column name of the login name; also the login name given to rows stored without an account. */
	public static final String LOGINNAME = "loginname";

	@DatabaseField(id = true)
	public String loginname;
	@DatabaseField
	public String loginpwd;// md5 后的密码
	@DatabaseField
	public String token;
	@DatabaseField
	public long userId;
	@DatabaseField
	private String userName;
	@DatabaseField
	public int userType;// 1 老师, 3 家长, 4/5/10 管理身份
	@DatabaseField
	private String avatar;
	@DatabaseField
	private String loadingImg;// 启动图地址，空则无启动图
	@DatabaseField
	private String officeSmsMenu;// "1" 显示订阅号加号
	@DatabaseField
	private int showNPS;// 1 显示满意度调查
	@DatabaseField
	private String npsAddress;
	@DatabaseField
	public int receive_chat = 1;// 0 为关闭聊天
	@DatabaseField
	public int receive_jxhd = 1;// 0 为不接收家校互动
	@DatabaseField
	public int receive_ott = 1;// 0 为不接收系统消息
	@DatabaseField
	public int recvImAPNS = 1;// 0 为关闭离线推送
	@DatabaseField
	public int doubleType;// 1 为双重身份
	@DatabaseField
	public int lastLoginRole;
	@DatabaseField
	private int defaultUser;
	@DatabaseField
	private int lastLoginUser;
	@DatabaseField
	private long loginDate;

	private List<AccountChild> studentData;
	public List<AccountAdv> advertisingList;
	public List<App> applist;
	public List<Found> foundList;
	public List<Contact> addressBookList;

	/**
	 * Builds the account from the loginInfo "data" object; null when data is null. Keys read:
	 * token, userId, userName, userType, avatar, loadingImg, officeSmsMenu, showNPS, npsAddress,
	 * receive_chat (1 when missing), and the lists studentData, advertisingList, applist,
	 * foundList and addressBookList. The address book contacts are filed under this login name.
	 */
	public static AccountData parseFromJson(JSONObject data, String account) {
		if (data == null) {
			return null;
		}
		AccountData item = new AccountData();
		item.loginname = account;
		item.token = data.optString("token");
		item.userId = data.optLong("userId");
		item.userName = data.optString("userName");
		item.userType = data.optInt("userType");
		item.avatar = data.optString("avatar");
		item.loadingImg = data.optString("loadingImg");
		item.officeSmsMenu = data.optString("officeSmsMenu");
		item.showNPS = data.optInt("showNPS");
		item.npsAddress = data.optString("npsAddress");
		item.receive_chat = data.optInt("receive_chat", 1);
		item.studentData = AccountChild.parseFromJsonList(data.optJSONArray("studentData"));
		item.advertisingList = AccountAdv.parseFromJsonList(data.optJSONArray("advertisingList"));
		item.applist = App.parseFromJson(data.optJSONArray("applist"));
		item.foundList = Found.parseFromJsonList(data.optJSONArray("foundList"));
		item.addressBookList = Contact.parseFromJson(data.optJSONArray("addressBookList"));
		for (Contact contact : item.addressBookList) {
			contact.setLoginName(account);
		}
		return item;
	}

	/** Writes the account's row back, e.g. after its receive settings changed. */
	public static void updateAccountSet(DatabaseHelper helper, AccountData account) throws SQLException {
		helper.getAccountDataDao().update(account);
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setLoginpwd(String loginpwd) {
		this.loginpwd = loginpwd;
	}

	public String getToken() {
		return token;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserType() {
		return userType;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLoadingImg() {
		return loadingImg;
	}

	public String getOfficeSmsMenu() {
		return officeSmsMenu;
	}

	public int getShowNPS() {
		return showNPS;
	}

	public String getNpsAddress() {
		return npsAddress;
	}

	public List<AccountChild> getStudentData() {
		return studentData;
	}

	public void setDefaultUser(int defaultUser) {
		this.defaultUser = defaultUser;
	}

	public void setLastLoginUser(int lastLoginUser) {
		this.lastLoginUser = lastLoginUser;
	}

	public void setLoginDate(long loginDate) {
		this.loginDate = loginDate;
	}
}
