package com.bradaza.gcframework.bean.db;

/**
 * A row of SQLite's own sqlite_sequence table: the last AUTOINCREMENT id of a table.
 */
public class GCDbSequenceBean {

	/**
	 * name and seq match the columns of sqlite_sequence. seq is the last id handed out, not a row
	 * count.
	 */
	public static final String TABLE_NAME = "sqlite_sequence";

	private String name;
	private long seq;

	public long getSeq() {
		return seq;
	}
}
