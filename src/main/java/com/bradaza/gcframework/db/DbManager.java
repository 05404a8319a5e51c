/*
 * Maps plain beans to rows of one SQLite file. getTable turns a class into a DbTable once and runs
 * its CREATE TABLE. save, update and delete write the bean's columns through values() and match
 * rows by the id field. Selector builds a parameterised WHERE, queries, and fills new bean
 * instances by reflection through read(). The table cache and the open helper are shared by every
 * caller through the one instance, and getTable, save, update and delete are synchronized on it.
 * SQLite and reflection failures come back as GCFrameworkException carrying the SQL, or the
 * operation and table name.
 */
package com.bradaza.gcframework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradaza.gcframework.bean.db.GCDbSequenceBean;
import com.bradaza.gcframework.db.table.DbTable;
import com.bradaza.gcframework.exception.GCFrameworkException;
import com.bradaza.gcframework.utils.GCUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The framework's SQLite database: beans saved, updated, deleted and selected by their id and
 * fields (see DbTable). Tables are created on first use. Failures come as GCFrameworkException.
 */
public class DbManager {

	private static final String DB_NAME = "gcframework.db";
	private static DbManager instance;

	private final SQLiteOpenHelper helper;
	private final Map<Class<?>, DbTable> tables = new HashMap<>();

	private DbManager() {
		// Schema version 1 with empty create and upgrade hooks: no table exists until getTable
		// creates it. CREATE TABLE IF NOT EXISTS adds no new columns to a table that already
		// exists.
		helper = new SQLiteOpenHelper(GCUtils.getApp(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Built lazily on the first call; synchronized so two threads cannot each build their own
	 * helper.
	 */
	public static synchronized DbManager getInstance() {
		if (instance == null) {
			instance = new DbManager();
		}
		return instance;
	}

	/**
	 * Each bean class is turned into a DbTable, and its CREATE statement runs at most once per
	 * process; later calls return the cached table. GCUtils.getApp() must already be set, since
	 * the helper is built from it.
	 */
	public synchronized DbTable getTable(Class<?> beanClass) throws GCFrameworkException {
		DbTable table = tables.get(beanClass);
		if (table == null) {
			table = new DbTable(beanClass);
			// The table named by GCDbSequenceBean.TABLE_NAME is mapped and cached but never
			// created here.
			if (!GCDbSequenceBean.TABLE_NAME.equals(table.toString())) {
				execNonQuery(table.createSql());
			}
			tables.put(beanClass, table);
		}
		return table;
	}

	/**
	 * getWritableDatabase opens, or first creates, the database file.
	 */
	public void execNonQuery(String sql) throws GCFrameworkException {
		try {
			helper.getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
			throw new GCFrameworkException(sql, e);
		}
	}

	/**
	 * Inserts every column except id, then writes the new row id back into the bean's id field, so
	 * that field must accept a long. insertOrThrow makes a failed insert throw instead of
	 * returning -1.
	 */
	public synchronized void save(Object bean) throws GCFrameworkException {
		DbTable table = getTable(bean.getClass());
		try {
			long id = helper.getWritableDatabase().insertOrThrow(table.toString(), null, values(table, bean));
			table.getIdField().set(bean, id);
		} catch (Exception e) {
			throw new GCFrameworkException("save " + table, e);
		}
	}

	/**
	 * Rewrites every column of the row whose id equals the bean's id field; when no row has that
	 * id, nothing changes and no error is raised.
	 */
	public synchronized void update(Object bean) throws GCFrameworkException {
		DbTable table = getTable(bean.getClass());
		try {
			helper.getWritableDatabase().update(table.toString(), values(table, bean), "id = ?", new String[]{String.valueOf(table.getIdField().get(bean))});
		} catch (Exception e) {
			throw new GCFrameworkException("update " + table, e);
		}
	}

	public synchronized void delete(Object bean) throws GCFrameworkException {
		DbTable table = getTable(bean.getClass());
		try {
			helper.getWritableDatabase().delete(table.toString(), "id = ?", new String[]{String.valueOf(table.getIdField().get(bean))});
		} catch (Exception e) {
			throw new GCFrameworkException("delete " + table, e);
		}
	}

	/**
	 * Counts all rows, creating the table first if needed, so a class that was never saved gives
	 * 0.
	 */
	public long findCount(Class<?> beanClass) throws GCFrameworkException {
		DbTable table = getTable(beanClass);
		try {
			return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table.toString());
		} catch (Exception e) {
			throw new GCFrameworkException("count " + table, e);
		}
	}

	public <T> T findFirst(Class<T> beanClass) throws GCFrameworkException {
		return selector(beanClass).findFirst();
	}

	public <T> Selector<T> selector(Class<T> beanClass) {
		return new Selector<>(beanClass);
	}

	/**
	 * Converts each column to a SQLite value: booleans become 1 or 0, float and double become
	 * doubles, other numbers become longs, null becomes NULL, and anything else is stored as its
	 * toString() text. Example: a Boolean field enabled holding true gives enabled=1.
	 */
	private static ContentValues values(DbTable table, Object bean) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : table.getColumns()) {
			Object value = field.get(bean);
			if (value == null) {
				values.putNull(field.getName());
			} else if (value instanceof Boolean) {
				values.put(field.getName(), (Boolean) value ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float) {
				values.put(field.getName(), ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(field.getName(), ((Number) value).longValue());
			} else {
				values.put(field.getName(), value.toString());
			}
		}
		return values;
	}

	/**
	 * Rows of one table, optionally filtered by column conditions ("==" means equal).
	 */
	public class Selector<T> {
		private final Class<T> beanClass;
		private final StringBuilder where = new StringBuilder();
		private final List<String> args = new ArrayList<>();

		Selector(Class<T> beanClass) {
			this.beanClass = beanClass;
		}

		/**
		 * Conditions are joined with AND, and each value is bound as a string argument rather than
		 * written into the SQL. Example: where("level", "==", 5).where("time", ">", 100) gives
		 * "level = ? AND time > ?" with args ["5", "100"].
		 */
		public Selector<T> where(String column, String op, Object value) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(column).append(' ').append("==".equals(op) ? "=" : op).append(" ?");
			args.add(String.valueOf(value));
			return this;
		}

		/**
		 * Queries with LIMIT 1 and returns null when no row matches.
		 */
		public T findFirst() throws GCFrameworkException {
			List<T> rows = query("1");
			return rows.isEmpty() ? null : rows.get(0);
		}

		public List<T> findAll() throws GCFrameworkException {
			return query(null);
		}

		/**
		 * A null limit means no LIMIT clause, and an empty where is passed as null so all rows
		 * come back. Each row becomes a new bean from the class's no-argument constructor, with id
		 * and column fields copied in. try-with-resources closes the cursor even when a row fails.
		 */
		private List<T> query(String limit) throws GCFrameworkException {
			DbTable table = getTable(beanClass);
			List<T> rows = new ArrayList<>();
			try (Cursor cursor = helper.getReadableDatabase().query(table.toString(), null,
					where.length() > 0 ? where.toString() : null, args.toArray(new String[0]), null, null, null, limit)) {
				while (cursor.moveToNext()) {
					T bean = beanClass.newInstance();
					if (table.getIdField() != null) {
						read(cursor, table.getIdField(), bean);
					}
					for (Field field : table.getColumns()) {
						read(cursor, field, bean);
					}
					rows.add(bean);
				}
			} catch (Exception e) {
				throw new GCFrameworkException("select " + table, e);
			}
			return rows;
		}

		/**
		 * A missing column or an SQL NULL leaves the field as the constructor set it. Booleans are
		 * read back as nonzero integers, matching how values() wrote them.
		 */
		private void read(Cursor cursor, Field field, Object bean) throws IllegalAccessException {
			int index = cursor.getColumnIndex(field.getName());
			if (index < 0 || cursor.isNull(index)) {
				return;
			}
			Class<?> type = field.getType();
			if (type == String.class) {
				field.set(bean, cursor.getString(index));
			} else if (type == long.class || type == Long.class) {
				field.set(bean, cursor.getLong(index));
			} else if (type == int.class || type == Integer.class) {
				field.set(bean, cursor.getInt(index));
			} else if (type == double.class || type == Double.class) {
				field.set(bean, cursor.getDouble(index));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(bean, cursor.getInt(index) != 0);
			}
		}
	}
}
