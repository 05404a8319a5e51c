package com.bradaza.gcframework.db.table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A bean class as an SQLite table: its instance fields are the columns, "id" is the
 * AUTOINCREMENT key. The name is the class's TABLE_NAME constant if it has one, else its simple
 * name. toString() gives the table name.
 */
public class DbTable {

	private final String name;
	private final List<Field> columns = new ArrayList<>();
	private Field idField;

	public DbTable(Class<?> beanClass) {
		String tableName = beanClass.getSimpleName();
		try {
			// getField sees only public fields, inherited ones included. A failed lookup or a
			// failed cast keeps the simple name.
			tableName = (String) beanClass.getField("TABLE_NAME").get(null);
		} catch (Exception e) {
			// no TABLE_NAME: the class name is the table name
		}
		name = tableName;
		// Walks from the class up to, but not including, Object. The class's own fields come
		// first, then those of each superclass. Static fields and synthetic ones, such as an
		// outer-instance reference, are skipped.
		for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				// Lets private fields be read and set by DbManager.
				field.setAccessible(true);
				// A field named "id" anywhere in the hierarchy becomes the key and is left out of
				// the columns.
				if ("id".equals(field.getName())) {
					idField = field;
				} else {
					columns.add(field);
				}
			}
		}
	}

	public List<Field> getColumns() {
		return columns;
	}

	public Field getIdField() {
		return idField;
	}

	public String createSql() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
				.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns) {
			sb.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
		}
		return sb.append(')').toString();
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		// Everything that is not text or floating point, booleans included, is stored as INTEGER.
		return "INTEGER";
	}

	@Override
	public String toString() {
		return name;
	}
}
