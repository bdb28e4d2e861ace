/*
 * Wraps one SQLiteDatabase so that queries give a null cursor instead of throwing. When the
 * wrapped database is null or already closed, or the call fails, the result is null and any
 * exception goes to DebugLog. Callers must check for null and close the cursors they get.
 */
package com.alsania.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsania.utils.DebugLog;

public class DatabaseProxy {
	private SQLiteDatabase database;

	public DatabaseProxy(SQLiteDatabase database) {
		super();
		this.database = database;
	}

	/**
	 * Null is returned both for a closed database and for a failed query.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		if (this.database != null && this.database.isOpen()) {
			try {
				cursor = this.database.rawQuery(sql, selectionArgs);
			} catch (Exception e) {
				DebugLog.logException("SQLiteDatabaseProxy", "rawQuery", e);
			}
		}
		return cursor;
	}

	/**
	 * Delegates with distinct false and no limit.
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return queryWithDistinct(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	public Cursor queryWithDistinct(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		Cursor cursor = null;
		if (this.database != null && this.database.isOpen()) {
			try {
				cursor = this.database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			} catch (Exception e) {
				DebugLog.logException("SQLiteDatabaseProxy", "query", e);
			}
		}
		return cursor;
	}
}
