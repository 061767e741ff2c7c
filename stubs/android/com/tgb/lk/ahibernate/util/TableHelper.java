// Stand-in for the AHibernate annotation ORM (com.tgb.lk.ahibernate.util.TableHelper): reads an
// entity class's @Table/@Column/@Id annotations and builds its CREATE TABLE statement.
package com.tgb.lk.ahibernate.util;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TableHelper {

	/** The @Table name, or the simple class name when the class has none. */
	public static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	/** The @Column fields of the class and its superclasses, superclass fields first. */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		if (clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class) {
			fields.addAll(getColumnFields(clazz.getSuperclass()));
		}
		for (Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** The @Id field, or null when the entity has none. */
	public static Field getIdField(Class<?> clazz) {
		for (Field field : getColumnFields(clazz)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
		}
		return null;
	}

	public static String getCreateSql(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(getTableName(clazz)).append(" (");
		List<Field> fields = getColumnFields(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			Column column = field.getAnnotation(Column.class);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(column.name()).append(' ');
			if (field.isAnnotationPresent(Id.class)) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else if (column.type().length() > 0) {
				sql.append(column.type());
			} else {
				sql.append(sqlType(field.getType(), column.length()));
			}
		}
		return sql.append(')').toString();
	}

	private static String sqlType(Class<?> type, int length) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return length > 0 ? "VARCHAR(" + length + ")" : "TEXT";
	}
}
