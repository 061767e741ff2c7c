// Stand-in for the AHibernate annotation ORM (com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl): the
// generic DAO. T is the entity class named by the subclass's type argument; rows map to its
// @Column fields by column name. Each call opens the helper's database and closes it again.
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.util.TableHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class BaseDaoImpl<T> {
	private final SQLiteOpenHelper dbHelper;
	private final Class<T> clazz;
	private final String tableName;
	private final Field idField;
	private final List<Field> columnFields;

	@SuppressWarnings("unchecked")
	public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		tableName = TableHelper.getTableName(clazz);
		idField = TableHelper.getIdField(clazz);
		columnFields = TableHelper.getColumnFields(clazz);
	}

	/** The row with this primary key, or null. */
	public T get(int id) {
		List<T> list = find(null, idColumn() + " = ?", new String[] { String.valueOf(id) }, null, null, null, null);
		return list.size() > 0 ? list.get(0) : null;
	}

	public List<T> find() {
		return find(null, null, null, null, null, null, null);
	}

	public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			return toList(db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
		} finally {
			db.close();
		}
	}

	public List<T> rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			return toList(db.rawQuery(sql, selectionArgs));
		} finally {
			db.close();
		}
	}

	/** True when the query returns at least one row. */
	public boolean isExist(String sql, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			return cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/** Inserts the entity and returns its row id, which is also set on its @Id field. */
	public long insert(T entity) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			return insert(db, entity);
		} finally {
			db.close();
		}
	}

	/** Inserts all entities in one transaction. */
	public void insertList(List<T> entities) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			for (T entity : entities) {
				insert(db, entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/** Writes every column of the entity to the row with the entity's primary key. */
	public void update(T entity) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.update(tableName, toValues(entity), idColumn() + " = ?",
					new String[] { String.valueOf(readField(idField, entity)) });
		} finally {
			db.close();
		}
	}

	public void delete(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete(tableName, idColumn() + " = ?", new String[] { String.valueOf(id) });
		} finally {
			db.close();
		}
	}

	/** Runs a statement that returns nothing; bindArgs may be null. */
	public void execSql(String sql, Object[] bindArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			if (bindArgs == null) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql, bindArgs);
			}
		} finally {
			db.close();
		}
	}

	private long insert(SQLiteDatabase db, T entity) {
		long rowId = db.insert(tableName, null, toValues(entity));
		if (idField != null && rowId != -1) {
			try {
				idField.setInt(entity, (int) rowId);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return rowId;
	}

	private String idColumn() {
		if (idField == null) {
			throw new IllegalStateException(clazz.getName() + " has no @Id column");
		}
		return idField.getAnnotation(Column.class).name();
	}

	private ContentValues toValues(T entity) {
		ContentValues values = new ContentValues();
		for (Field field : columnFields) {
			if (field == idField) {
				continue;
			}
			String name = field.getAnnotation(Column.class).name();
			Object value = readField(field, entity);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof Boolean) {
				values.put(name, (Boolean) value ? 1 : 0);
			} else if (value instanceof Float || value instanceof Double) {
				values.put(name, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(name, ((Number) value).longValue());
			} else {
				values.put(name, value.toString());
			}
		}
		return values;
	}

	private List<T> toList(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field field : columnFields) {
					int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
					if (index >= 0 && !cursor.isNull(index)) {
						setField(field, entity, cursor, index);
					}
				}
				list.add(entity);
			}
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static void setField(Field field, Object entity, Cursor cursor, int index) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == int.class || type == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else if (type == short.class || type == Short.class) {
			field.set(entity, cursor.getShort(index));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(entity, cursor.getInt(index) != 0);
		} else if (type == float.class || type == Float.class) {
			field.set(entity, cursor.getFloat(index));
		} else if (type == double.class || type == Double.class) {
			field.set(entity, cursor.getDouble(index));
		} else if (type == String.class) {
			field.set(entity, cursor.getString(index));
		}
	}

	private static Object readField(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
