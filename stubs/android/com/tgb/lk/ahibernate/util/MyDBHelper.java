// Stand-in for the AHibernate annotation ORM (com.tgb.lk.ahibernate.util.MyDBHelper): an
// SQLiteOpenHelper that creates one table per entity class; on a version change the tables are
// dropped and created again.
package com.tgb.lk.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {
	private final Class<?>[] modelClasses;

	public MyDBHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
			int databaseVersion, Class<?>[] modelClasses) {
		super(context, databaseName, factory, databaseVersion);
		this.modelClasses = modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL(TableHelper.getCreateSql(clazz));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + TableHelper.getTableName(clazz));
		}
		onCreate(db);
	}
}
