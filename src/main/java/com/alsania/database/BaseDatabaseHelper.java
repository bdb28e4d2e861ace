/*
 * Passes the name, cursor factory and version straight to SQLiteOpenHelper and leaves onUpgrade,
 * which it does not define, to subclasses.
 */
package com.alsania.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for a database that ships ready-made: its tables come with the file, so creating it adds
 * none.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

	public BaseDatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs only when the file has no version yet; doing nothing leaves the file as it is.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
}
