/*
 * Reads and clears rows of the appclientconfiglist table. deleteAll goes through the inherited
 * execSql. getAppByServerCode opens its own connection to chmobile.db and maps the first matching
 * row to an AppClientConfigList field by field. That connection stays in db between the open and
 * the close() call inside the lookup.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralsarex.mobile72.js.data.model.AppClientConfigList;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class AppClientConfigListDaoImpl extends
		BaseDaoImpl<AppClientConfigList> {

	SQLiteDatabase db;
	private final String dbPath;

	public AppClientConfigListDaoImpl(Context context) {
		super(new DBHelper(context));
		// Resolved once in the constructor; every lookup opens this path.
		dbPath = context.getDatabasePath("chmobile.db").getPath();
	}

	/**
	 * 删除全部数据
	 * 
	 */
	public void deleteAll() {
		// No WHERE clause, so every row is removed.
		String sql = "delete from appclientconfiglist";
		Log.d("AppClientConfigListDaoImpl", sql);
		execSql(sql, null);
	}

	/**
	 * get service object by servercode
	 */
	public AppClientConfigList getAppByServerCode(long servercode) {
		AppClientConfigList appClientConfigList = null;
		// Opens a separate connection to the app's database file. It is kept in db so close() can
		// release it.
		db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		try {
			String sql = "Select * from appclientconfiglist where servercode="
					+ servercode;
			Cursor cursor = db.rawQuery(sql, null);
			// No row for this server code: the cursor and connection are closed and null is
			// returned.
			if (cursor.getCount() <= 0) {
				cursor.close();
				close();
				return null;
			}
			// Only the first row is read if several rows share the server code.
			cursor.moveToFirst();

			appClientConfigList = new AppClientConfigList();
			appClientConfigList.setApplicationencrypt(cursor.getString(cursor
					.getColumnIndex("applicationencrypt")));
			appClientConfigList
					.setApplicationkey(cursor.getString(cursor
							.getColumnIndex("applicationkey")));
			appClientConfigList.setStatus(cursor.getString(cursor
					.getColumnIndex("status")));
			appClientConfigList.setServercode(cursor.getLong(cursor
					.getColumnIndex("servercode")));
			appClientConfigList.setServername(cursor.getString(cursor
					.getColumnIndex("servername")));
			appClientConfigList.setId(cursor.getString(cursor
					.getColumnIndex("appid")));

			// The three address fields are set only when the stored text is neither null nor
			// empty; otherwise the model keeps its initial value for them.
			if (cursor.getString(cursor.getColumnIndex("ipaddress")) != null
					&& !"".equalsIgnoreCase(cursor.getString(cursor
							.getColumnIndex("ipaddress")))) {
				appClientConfigList.setIpaddress(cursor.getString(cursor
						.getColumnIndex("ipaddress")));
			}
			if (cursor.getString(cursor.getColumnIndex("serverport")) != null
					&& !"".equalsIgnoreCase(cursor.getString(cursor
							.getColumnIndex("serverport")))) {
				appClientConfigList.setServerport(cursor.getString(cursor
						.getColumnIndex("serverport")));
			}
			if (cursor.getString(cursor.getColumnIndex("serverurl")) != null
					&& !"".equalsIgnoreCase(cursor.getString(cursor
							.getColumnIndex("serverurl")))) {
				appClientConfigList.setServerurl(cursor.getString(cursor
						.getColumnIndex("serverurl")));
			}
			
			cursor.close();
			close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return appClientConfigList;
	}

	/**
	 * Closes only the lookup connection, and does nothing if no lookup has run yet.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}

}
