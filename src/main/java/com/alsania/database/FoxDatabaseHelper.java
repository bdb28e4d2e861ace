/*
 * Creates six tables in one pass the first time fox.db is opened at version 1. Every table links
 * its rows by uid columns and has no declared foreign keys. onUpgrade is empty, so raising
 * DB_VERSION alone leaves existing tables unchanged.
 */
package com.alsania.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens fox.db, the tables of FoxMessageDao: the fox message groups (foxmessage) and their
 * entries (action), the server's reply and resource texts (chatreplay), the user's VIP
 * permissions (vipinfo) and how often each was used on whom (vipnuminfo).
 */
public class FoxDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "fox.db";
	/**
	 * Raising it makes SQLiteOpenHelper call onUpgrade, not onCreate, on devices that already have
	 * the file.
	 */
	private static final int DB_VERSION = 1;

	public FoxDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction, so a failing statement leaves none of the
	 * tables behind.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// foxid holds the group title, a number, and is sorted and read back as one.
		db.execSQL("CREATE TABLE foxmessage (uid INTEGER, foxid INTEGER, foximage TEXT)");
		// Entries link to their group by uid and foxid. Every other column is TEXT, so numbers
		// stored in praise_num or comment_num are read back as strings.
		db.execSQL("CREATE TABLE action (uid INTEGER, foxid INTEGER, action_type TEXT, action_sub_type TEXT, content TEXT, first_button TEXT, fuid TEXT,"
				+ " avatar TEXT, nickname TEXT, act_id TEXT, act_title TEXT, act_rule TEXT, act_status TEXT, pid TEXT, bigurl TEXT, praise_num TEXT,"
				+ " comment_num TEXT, is_prise TEXT, gender TEXT)");
		db.execSQL("CREATE TABLE chatreplay (id INTEGER, type INTEGER, subtype INTEGER, gender INTEGER, key TEXT, content TEXT)");
		db.execSQL("CREATE TABLE vipinfo (uid INTEGER, type TEXT, num INTEGER)");
		// getVipNumInfos reads the columns by position and skips column 0.
		db.execSQL("CREATE TABLE vipnuminfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, auid INTEGER, buid INTEGER, type TEXT, num INTEGER, syntype INTEGER)");
		// Only ever cleared by deleteAllFoxMessages.
		db.execSQL("CREATE TABLE propguide (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
