/*
 * Exposes the local user table through a content provider. A UriMatcher turns each content URI
 * into one of eighteen codes: the whole table, one row by numeric _id, or the rows whose named
 * column equals the last path segment. query, delete and update each switch on that code to build
 * a WHERE clause, join it with any caller selection using AND, and run it on a database from the
 * DBHelper that onCreate builds. insert accepts only the bare table URI. Writes notify the content
 * resolver, query registers its cursor for the same URI, and applyBatch runs a batch inside one
 * database transaction.
 */
package com.ralsarex.mobile72.js.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsarex.mobile72.js.util.DBHelper;
import com.ralsarex.mobile72.js.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 该类为UserContentProvider的操作类
 * 该类提供对数据库进行操作的相关方法
 * 提供query/delete/update/insert方法。
 */
public class UserContentProvider extends ContentProvider 
	{
		/**
		 * Serves as the SQL table name and, through toLowerCase, as the first path segment of
		 * every URI the matcher accepts.
		 */
		private static final String TABLE_NAME = "user";

		/**
		 * Column names used in SQL and as ContentValues keys. USERID, GROUPID and ACCOUNTID are
		 * camelCase here, while the SQL built below writes them in lowercase. SQLite compares
		 * identifiers case-insensitively, so both spellings name the same column.
		 */
		public static final String _ID = "_id";
		public static final String TIMESTAMP = "timestamp";
		public static final String TEL = "tel";
		public static final String CLASSNAME = "classname";
		public static final String SEX = "sex";
		public static final String SCHOOL = "school";
		public static final String PROVINCE_ADD = "province_add";
		public static final String NAME = "name";
		public static final String NICKNAME = "nickname";
		public static final String PROFILE_URL = "profile_url";
		public static final String ISSEND = "issend";
		public static final String REMOTE_ID = "remote_id";
		public static final String USERID = "userId";
		public static final String GROUPID = "groupId";
		public static final String ACCOUNTID = "accountId";
		public static final String CHECKED = "checked";
		public static final String TYPE = "type";
	
	/**
	 * ContentProvider的标志，这个字符串在整个系统中是唯一的、是个常量
	 */
	public static final String AUTHORITY = "com.ralsarex.mobile72.js.data.provider.usercontentprovider";
	
	/**
	 * user表的内容URI
	 */
	public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME);
	
	/**
	 * 根据主键_id
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	
	/**
	 * 根据时间戳
	 */
	public static final Uri TIMESTAMP_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() +"/timestamp");
	
	/**
	 * 根据手机号
	 */
	public static final Uri TEL_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/tel");
	
	/**
	 * 根据班级名称
	 */
	public static final Uri CLASSNAME_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/classname");
	
	/**
	 * 根据性别
	 */
	public static final Uri SEX_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/sex");
	
	/**
	 * 根据学校名称
	 */
	public static final Uri SCHOOL_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/school");
	
	/**
	 * 根据地址
	 */
	public static final Uri PROVINCE_ADD_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/province_add");
	
	/**
	 * 根据姓名
	 */
	public static final Uri NAME_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/name");
	
	/**
	 * 根据昵称
	 */
	public static final Uri NICKNAME_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/nickname");
	
	/**
	 * 根据头像地址
	 */
	public static final Uri PROFILE_URL_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/profile_url");
	
	/**
	 * 根据是否已发送标志位
	 */
	public static final Uri ISSEND_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/issend");
	
	/**
	 * 根据远程_Id
	 */
	public static final Uri REMOTE_ID_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/remote_id");
	
	/**
	 * 根据用户Id
	 */
	public static final Uri USERID_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/userid");
	
	/**
	 * 根据分组Id
	 */
	public static final Uri GROUPID_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/groupid");
	
	/**
	 * 根据账户Id
	 */
	public static final Uri ACCOUNTID_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/accountid");
	
	/**
	 * 根据是否选中
	 */
	public static final Uri CHECKED_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/checked");
	
	/**
	 * 根据类型
	 */
	public static final Uri TYPE_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT
	      + "://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/type");
	
	/**
	 * Used by query whenever the caller passes a null or empty sort, so rows come back in
	 * ascending _id order.
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

	/**
	 * Match codes returned by URL_MATCHER. They only need to be distinct from each other and from
	 * UriMatcher.NO_MATCH. Each switch below selects its WHERE clause by these values.
	 */
	private static final int USER = 1;
	private static final int USER__ID = 2;
	private static final int USER_TIMESTAMP = 3;
	private static final int USER_TEL = 4;
	private static final int USER_CLASSNAME = 5;
	private static final int USER_SEX = 6;
	private static final int USER_SCHOOL = 7;
	private static final int USER_PROVINCE_ADD = 8;
	private static final int USER_NAME = 9;
	private static final int USER_NICKNAME = 10;
	private static final int USER_PROFILE_URL = 11;
	private static final int USER_ISSEND = 12;
	private static final int USER_REMOTE_ID = 13;
	private static final int USER_USERID = 14;
	private static final int USER_GROUPID = 15;
	private static final int USER_ACCOUNTID = 16;
	private static final int USER_CHECKED = 17;
	private static final int USER_TYPE = 18;

	/**
	 * 创建了一个UriMatcher类的对象
	 */
	private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	// Create and initialize URL matcher.
	static {
	    	// The bare table path maps to USER, the only code that insert accepts and the only one
	    	// getType reports as a directory.
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), USER);
	    	// "#" matches a single all-digit segment, so user/5 gives USER__ID while user/abc
	    	// matches nothing and every operation rejects it with IllegalArgumentException.
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", USER__ID);
	    	// "*" matches any one segment, so user/timestamp/X has path segments [user, timestamp,
	    	// X] and the operations read the value at index 2. A value that contains "/" adds a
	    	// fourth segment and fails to match.
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/timestamp" + "/*", USER_TIMESTAMP);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/tel" + "/*", USER_TEL);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/classname" + "/*", USER_CLASSNAME);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/sex" + "/*", USER_SEX);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/school" + "/*", USER_SCHOOL);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/province_add" + "/*", USER_PROVINCE_ADD);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/name" + "/*", USER_NAME);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/nickname" + "/*", USER_NICKNAME);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/profile_url" + "/*", USER_PROFILE_URL);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/issend" + "/*", USER_ISSEND);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/remote_id" + "/*", USER_REMOTE_ID);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/userid" + "/*", USER_USERID);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/groupid" + "/*", USER_GROUPID);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/accountid" + "/*", USER_ACCOUNTID);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/checked" + "/*", USER_CHECKED);
	    	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/type" + "/*", USER_TYPE);
	}

	/**
	 * 要操作的数据库表的字段对象的列表
	 */
	private static HashMap<String, String> USER_PROJECTION_MAP;

	static {
	    	// Keys are the column names callers may request, and values are the SQL expressions
	    	// put in their place. SQLiteQueryBuilder applies this map only in the USER case of
	    	// query, where it is installed.
	    	USER_PROJECTION_MAP = new HashMap<String, String>();
	    	USER_PROJECTION_MAP.put(_ID, _ID);
	    	USER_PROJECTION_MAP.put(TIMESTAMP, TIMESTAMP);
	    	USER_PROJECTION_MAP.put(TEL, TEL);
	    	USER_PROJECTION_MAP.put(CLASSNAME, CLASSNAME);
	    	USER_PROJECTION_MAP.put(SEX, SEX);
	    	USER_PROJECTION_MAP.put(SCHOOL, SCHOOL);
	    	USER_PROJECTION_MAP.put(PROVINCE_ADD, PROVINCE_ADD);
	    	USER_PROJECTION_MAP.put(NAME, NAME);
	    	USER_PROJECTION_MAP.put(NICKNAME, NICKNAME);
	    	USER_PROJECTION_MAP.put(PROFILE_URL, PROFILE_URL);
	    	USER_PROJECTION_MAP.put(ISSEND, ISSEND);
	    	USER_PROJECTION_MAP.put(REMOTE_ID, REMOTE_ID);
	    	// Maps the camelCase public name to the lowercase spelling used in the SQL strings
	    	// below. The next two entries do the same.
	    	USER_PROJECTION_MAP.put(USERID, "userid");
	    	USER_PROJECTION_MAP.put(GROUPID, "groupid");
	    	USER_PROJECTION_MAP.put(ACCOUNTID, "accountid");
	    	USER_PROJECTION_MAP.put(CHECKED, CHECKED);
	    	USER_PROJECTION_MAP.put(TYPE, TYPE);
	}
	/**
	 * 数据库操作的帮助类
	 */
	private DBHelper dbHelper;

	/**
	 * 创建数据库的帮助类实例
	 */
	@Override
	public boolean onCreate() 
	{
	    	// Only builds the helper. Every later operation asks it for a readable or writable
	    	// database when it runs.
	    	dbHelper = new DBHelper(getContext());
	    	return dbHelper != null;
	}

	/**
	 * 根据参数查询数据库
	 */
	@Override
	public Cursor query(Uri url, String[] projection, String selection,String[] selectionArgs, String sort) 
	{
    		// A fresh builder per call carries the table, the optional projection map and the
    		// URI-derived WHERE fragment, so calls share no query state.
    		SQLiteDatabase mDB = dbHelper.getReadableDatabase();
    		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    		String orderBy;

    		// Each case sets the table and, except USER, appends a WHERE fragment taken from the
    		// URI. The caller's selection is added later by qb.query.
    		switch (URL_MATCHER.match(url)) 
    		{
	        	case USER:
	            	qb.setTables(TABLE_NAME);
	            	// With a projection map set, requested column names are rewritten through
	            	// USER_PROJECTION_MAP. The filtered cases below pass projections through
	            	// unchanged.
	            	qb.setProjectionMap(USER_PROJECTION_MAP);
	            	break;
	    		
	        	case USER__ID:
	        		qb.setTables(TABLE_NAME);
				// The "#" pattern guarantees that segment 1 is digits, so it is appended unquoted.
				// For example, user/5 yields the fragment _id=5.
				qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
				break;

			case USER_TIMESTAMP:
				qb.setTables(TABLE_NAME);
				// sqlEscapeString wraps the value in single quotes and doubles any inner quote.
				// For example, segment 1 yields timestamp='1', so the comparison is textual. The
				// same escaping is used in every case below.
				qb.appendWhere(TIMESTAMP + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_TEL:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(TEL + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_CLASSNAME:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(CLASSNAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_SEX:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(SEX + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_SCHOOL:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(SCHOOL + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_PROVINCE_ADD:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PROVINCE_ADD + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_NAME:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(NAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_NICKNAME:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(NICKNAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_PROFILE_URL:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PROFILE_URL + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_ISSEND:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(ISSEND + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_REMOTE_ID:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(REMOTE_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_USERID:
				qb.setTables(TABLE_NAME);
				// Uses the lowercase column literal instead of the USERID constant. As noted for
				// the column constants, both spellings name the same SQLite column. The GROUPID
				// and ACCOUNTID cases do the same.
				qb.appendWhere("userid=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_GROUPID:
				qb.setTables(TABLE_NAME);
				qb.appendWhere("groupid=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_ACCOUNTID:
				qb.setTables(TABLE_NAME);
				qb.appendWhere("accountid=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_CHECKED:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(CHECKED + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case USER_TYPE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(TYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			default:
				// Any URI that no pattern matches ends the call here, before the database is
				// queried.
				throw new IllegalArgumentException("Unknown URL " + url);
	    	}

	    	// TextUtils.isEmpty treats both null and "" as empty, so either value falls back to
	    	// DEFAULT_SORT_ORDER.
	    	if (TextUtils.isEmpty(sort)) 
	    	{
	        	orderBy = DEFAULT_SORT_ORDER;
	    	} 
	    	else 
	    	{
	        	orderBy = sort;
	    	}

	    	// SQLiteQueryBuilder combines the appended fragment and the caller's selection as
	    	// (fragment) AND (selection). For user/sex/1 with selection "issend=?", that gives
	    	// sex='1' AND issend=?. GROUP BY and HAVING are not used.
	    	Cursor c = qb.query(mDB, projection, selection, selectionArgs, null,null, orderBy);
	    	// Ties the cursor to the exact request URI, so a notifyChange on that URI from delete
	    	// or update can prompt the cursor's observers to reload.
	    	c.setNotificationUri(getContext().getContentResolver(), url);
	    	return c;
	}

	/**
	 * 返回URI对应的MIME类型
	 */
	@Override
	public String getType(Uri url) 
	{
    		String s;
    		// Uses the same match codes as query, so getType accepts exactly the URIs query
    		// accepts.
    		switch (URL_MATCHER.match(url)) 
    		{
	        	case USER:
				// The bare table URI reports the directory MIME type.
				s = "vnd.android.cursor.dir/vnd.com.linkage.mobile72.js.data.provider.user";
				break;
			case USER__ID:

	        	case USER_TIMESTAMP:

	        	case USER_TEL:

	        	case USER_CLASSNAME:

	        	case USER_SEX:

	        	case USER_SCHOOL:

	        	case USER_PROVINCE_ADD:

	        	case USER_NAME:

	        	case USER_NICKNAME:

	        	case USER_PROFILE_URL:

	        	case USER_ISSEND:

	        	case USER_REMOTE_ID:

	        	case USER_USERID:

	        	case USER_GROUPID:

	        	case USER_ACCOUNTID:

	        	case USER_CHECKED:

	        	case USER_TYPE:
				// All sixteen column filters and the _id URI fall through to this case and report
				// the single-item MIME type.
				s = "vnd.android.cursor.item/vnd.com.linkage.mobile72.js.data.provider.user";
				break;

			default:
				// Unmatched URIs throw here instead of returning null.
				throw new IllegalArgumentException("Unknown URL " + url);
	    	}

    		return s;
	}

	/**
	 * INSERT：表示插入方法
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) 
	{
		// The write path always asks the helper for a writable database, even if the URI is
		// rejected a few lines later.
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		ContentValues values;
		if (initialValues != null) 
		{
			// Works on a new ContentValues built from the caller's values, and uses an empty set
			// when initialValues is null, so the insert call below never receives null values.
			values = new ContentValues(initialValues);
		} 
		else 
		{
			values = new ContentValues();
		}

		// Only the bare table URI is accepted. Row or column-filter URIs throw
		// IllegalArgumentException before anything is written.
		switch (URL_MATCHER.match(url)) 
		{
	    		case USER:
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}

		// _ID is passed as the nullColumnHack, so an empty ContentValues still produces a valid
		// INSERT that sets that one column to NULL.
		long rowID = mDB.insert(TABLE_NAME,_ID, values);
		// SQLiteDatabase.insert returns -1 when the insert fails, which leads to the else branch.
		if (rowID > 0) 
		{
			// The returned URI is the table URI plus the new row id. For example, rowID 7 gives
			// .../user/7, which matches USER__ID, so callers can pass it straight back to query,
			// update or delete.
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			// Notification goes out for the new row's URI, not for the bare table URI.
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		} 
		else 
		{
			// A failed insert surfaces as an SQLException instead of a null result.
			throw new SQLException("Failed to insert row into " + url);
		}
	}

	/**
	 * 删除接口，根据不同的条件删除数据
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) 
	{
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;
		String segment;
		// Each case builds "<column>=<value>" from the URI and, if the caller's where is
		// non-empty, appends " AND (where)". The whereArgs bind only to placeholders in the
		// caller's part.
		switch (URL_MATCHER.match(url)) 
		{
	    		case USER:
				// The bare table URI passes the caller's where unchanged. With a null where,
				// SQLiteDatabase.delete removes every row and returns their count.
				count = mDB.delete(TABLE_NAME, where, whereArgs);
				break;

			case USER__ID:
				segment = url.getPathSegments().get(1);
				// For example, user/5 with where "issend=?" and whereArgs {"1"} deletes with _id=5
				// AND (issend=?).
				count = mDB.delete(TABLE_NAME, _ID + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where+ ")": ""), whereArgs);
				break;

			case USER_TIMESTAMP:
				// The value is escaped and quoted before concatenation, as in query. For example,
				// segment a'b becomes 'a''b'.
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, TIMESTAMP + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;

			case USER_TEL:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, TEL + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where+ ")": ""), whereArgs);
				break;

			case USER_CLASSNAME:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, CLASSNAME + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "("	+ where + ")": ""), whereArgs);
				break;

			case USER_SEX:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, SEX + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where+ ")": ""), whereArgs);
				break;

			case USER_SCHOOL:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, SCHOOL + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")": ""), whereArgs);
				break;

			case USER_PROVINCE_ADD:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, PROVINCE_ADD + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")"	: ""), whereArgs);
				break;

			case USER_NAME:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, NAME + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;

			case USER_NICKNAME:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, NICKNAME + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;

			case USER_PROFILE_URL:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, PROFILE_URL + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "("	+ where + ")": ""), whereArgs);
				break;

			case USER_ISSEND:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, ISSEND + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;

			case USER_REMOTE_ID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, REMOTE_ID + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where+ ")": ""), whereArgs);
				break;

			case USER_USERID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// Matches the lowercase userid column, as query does for this case.
				count = mDB.delete(TABLE_NAME, "userid=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;

			case USER_GROUPID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, "groupid=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;

			case USER_ACCOUNTID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, "accountid=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where+ ")": ""), whereArgs);
				break;

			case USER_CHECKED:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, CHECKED + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;

			case USER_TYPE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(TABLE_NAME, TYPE + "=" + segment + (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")": ""), whereArgs);
				break;

			default:
				// An unmatched URI throws before any row is touched and before any notification is
				// sent.
				throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Notifies the URI that was passed in, even when count is 0.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * 跟新接口，可根据不同的条件跟新数据
	 */
	@Override
	public int update(Uri url, ContentValues values, String where,String[] whereArgs) 
	{
		// update mirrors delete case by case: the same URI-derived fragment, the same AND join
		// with the caller's where, and the same quoting.
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;
		String segment;
		switch (URL_MATCHER.match(url)) 
		{
	    		case USER:
				// The bare table URI updates every row that the caller's where selects, or all
				// rows when it is null.
				count = mDB.update(TABLE_NAME, values, where, whereArgs);
				break;
			case USER__ID:
				segment = url.getPathSegments().get(1);
				// For example, user/5 with where null updates only _id=5. The count returned is
				// the number of rows changed.
				count = mDB.update(TABLE_NAME, values, _ID + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;
			case USER_TIMESTAMP:
				// Same escaped equality as delete. A URI such as user/timestamp/0 updates every
				// row whose timestamp equals '0'.
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, TIMESTAMP + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;
			case USER_TEL:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, TEL + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where+ ")": ""), whereArgs);
				break;
			case USER_CLASSNAME:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, CLASSNAME + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where+ ")": ""), whereArgs);
				break;
			case USER_SEX:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, SEX + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")": ""), whereArgs);
				break;
			case USER_SCHOOL:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, SCHOOL + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")": ""), whereArgs);
				break;
			case USER_PROVINCE_ADD:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, PROVINCE_ADD + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where+ ")": ""), whereArgs);
				break;
			case USER_NAME:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, NAME + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;
			case USER_NICKNAME:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, NICKNAME + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")"	: ""), whereArgs);
				break;
			case USER_PROFILE_URL:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, PROFILE_URL + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where+ ")": ""), whereArgs);
				break;
			case USER_ISSEND:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, ISSEND + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;
			case USER_REMOTE_ID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, REMOTE_ID + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;
			case USER_USERID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// Uses the lowercase column literal here too.
				count = mDB.update(TABLE_NAME, values, "userid=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;
			case USER_GROUPID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, "groupid=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;
			case USER_ACCOUNTID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, "accountid=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where+ ")": ""), whereArgs);
				break;
			case USER_CHECKED:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, CHECKED + "=" + segment	+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where	+ ")": ""), whereArgs);
				break;
			case USER_TYPE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(TABLE_NAME, values, TYPE + "=" + segment+ (!TextUtils.isEmpty(where) ? " AND " + "(" + where + ")" : ""), whereArgs);
				break;
			default:
				// Unknown URIs throw before any update runs.
				throw new IllegalArgumentException("Unknown URL " + url);
		}
	
		// Notifies the URI that was passed in after the update, whatever the count.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
     	* 应用了批处理操作，并且在其中开启了一个数据库的事务（如果发生异常，会RollBack这个事务）；
    	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) 
	{
    		// The per-operation insert, update and delete calls made by super.applyBatch get their
    		// own database from dbHelper. They run inside this transaction if that is the same
    		// database object.
    		SQLiteDatabase db = dbHelper.getWritableDatabase();
    		ContentProviderResult[] results = null;
    		// The transaction has to begin before any operation runs, so that all of them commit
    		// together or not at all.
    		db.beginTransaction();
   		try 
   		{
       			// The base class applies each operation in order and collects one result per
       			// operation. It throws if an operation fails, which skips
       			// setTransactionSuccessful.
       			results = super.applyBatch(operations);
       			// Marks the transaction for commit. It is reached only when every operation
       			// succeeded.
       			db.setTransactionSuccessful();
   		} 
   		catch (Exception e) 
   		{
       			// Any exception, including OperationApplicationException, is logged and not
       			// rethrown. Because the success flag was never set, endTransaction rolls the batch
       			// back.
       			LogUtil.d("UserContentProvider", "batch failed: " + e.getLocalizedMessage());
   		} 
   		finally 
   		{
       			// Runs on both paths. It commits if the transaction was marked successful and
       			// rolls back otherwise.
       			db.endTransaction();
   		}

    		// Callers receive null when the batch failed and was rolled back, and the full result
    		// array otherwise.
    		return results;
	}
}
