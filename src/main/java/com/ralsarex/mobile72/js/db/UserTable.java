package com.ralsarex.mobile72.js.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralsarex.mobile72.js.data.model.FriendMem;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.provider.UserContentProvider;

/**
 * Rows of the user table (served by UserContentProvider) made from User objects.
 */
public class UserTable {

	/** Every column of the table, in the order parseCursor reads them by name. */
	public static final String[] TABLE_COLUMNS = { UserContentProvider._ID, UserContentProvider.TIMESTAMP,
			UserContentProvider.TEL, UserContentProvider.CLASSNAME, UserContentProvider.SEX,
			UserContentProvider.SCHOOL, UserContentProvider.PROVINCE_ADD, UserContentProvider.NAME,
			UserContentProvider.NICKNAME, UserContentProvider.PROFILE_URL, UserContentProvider.ISSEND,
			UserContentProvider.REMOTE_ID, UserContentProvider.USERID, UserContentProvider.GROUPID,
			UserContentProvider.ACCOUNTID, UserContentProvider.CHECKED, UserContentProvider.TYPE };

	/** The user in the cursor's current row (a query over TABLE_COLUMNS). */
	public static User parseCursor(Cursor c) {
		User u = new User();
		u._id = (int) number(c, UserContentProvider._ID);
		u.timestamp = string(c, UserContentProvider.TIMESTAMP);
		u.tel = string(c, UserContentProvider.TEL);
		u.classname = string(c, UserContentProvider.CLASSNAME);
		u.sex = string(c, UserContentProvider.SEX);
		u.school = string(c, UserContentProvider.SCHOOL);
		u.province_add = string(c, UserContentProvider.PROVINCE_ADD);
		u.name = string(c, UserContentProvider.NAME);
		u.nickname = string(c, UserContentProvider.NICKNAME);
		u.profile_url = string(c, UserContentProvider.PROFILE_URL);
		u.issend = (int) number(c, UserContentProvider.ISSEND);
		u.remote_id = number(c, UserContentProvider.REMOTE_ID);
		u.id = number(c, UserContentProvider.USERID);
		u.groupId = number(c, UserContentProvider.GROUPID);
		u.accountId = number(c, UserContentProvider.ACCOUNTID);
		u.checked = number(c, UserContentProvider.CHECKED) != 0;
		u.type = (int) number(c, UserContentProvider.TYPE);
		return u;
	}

	private static String string(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static long number(Cursor c, String column) {
		return c.getLong(c.getColumnIndexOrThrow(column));
	}

	/**
	 * Row of a class or friend group member for the account accountId. The member's id is both its
	 * user id and the id messages go to; every member can be sent to (issend 1).
	 */
	public static ContentValues getUserContentValuesbyFriend(FriendMem friend, long accountId) {
		User u = new User();
		u.id = friend.id;
		u.remote_id = friend.id;
		u.name = friend.name;
		u.nickname = friend.name;
		u.type = friend.type;
		u.profile_url = friend.avatar;
		u.tel = friend.dn2;
		u.groupId = friend.groupid;
		u.accountId = accountId;
		u.issend = 1;
		return getUserContentValues(u);
	}

	/** The provider's columns filled from the user; _id is left to the database. */
	public static ContentValues getUserContentValues(User user) {
		ContentValues values = new ContentValues();
		values.put(UserContentProvider.TIMESTAMP, user.timestamp);
		values.put(UserContentProvider.TEL, user.tel);
		values.put(UserContentProvider.CLASSNAME, user.classname);
		values.put(UserContentProvider.SEX, user.sex);
		values.put(UserContentProvider.SCHOOL, user.school);
		values.put(UserContentProvider.PROVINCE_ADD, user.province_add);
		values.put(UserContentProvider.NAME, user.name);
		values.put(UserContentProvider.NICKNAME, user.nickname);
		values.put(UserContentProvider.PROFILE_URL, user.profile_url);
		values.put(UserContentProvider.ISSEND, user.issend);
		values.put(UserContentProvider.REMOTE_ID, user.remote_id);
		values.put(UserContentProvider.USERID, user.id);
		values.put(UserContentProvider.GROUPID, user.groupId);
		values.put(UserContentProvider.ACCOUNTID, user.accountId);
		values.put(UserContentProvider.CHECKED, user.checked ? 1 : 0);
		values.put(UserContentProvider.TYPE, user.type);
		return values;
	}
}
