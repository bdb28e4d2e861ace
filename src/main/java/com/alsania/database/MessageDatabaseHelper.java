/*
 * Creates four tables in message.db the first time it is opened at version 1, and leaves onUpgrade
 * empty, so a higher version alone changes no table. Every table carries loginuserid, which keeps
 * the rows of different accounts on one device apart. chat_message and R_message get autoincrement
 * ids, while chat_user and chat_temp have no key.
 */
package com.alsania.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens message.db, which holds the family chat (R_message, ChatMessageStore) and the private
 * chat (chat_message, chat_user, chat_temp, ChatDao).
 */
public class MessageDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "message.db";
	private static final int DB_VERSION = 1;

	public MessageDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction, so a failure creates none of the four
	 * tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE R_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, state INTEGER, message TEXT, url TEXT, familyid INTEGER,"
				+ " uid INTEGER, dateline INTEGER, avatar TEXT, audioduration INTEGER, thumburl TEXT, username TEXT, loginuserid INTEGER,"
				+ " latitude REAL, _seq TEXT, sysdateline INTEGER)");
		// One row per private message; loginuserid is the user of this device who owns the row.
		db.execSQL("CREATE TABLE chat_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, senderid INTEGER, receiverid INTEGER, content TEXT,"
				+ " type INTEGER, state INTEGER, dateline INTEGER, loginuserid INTEGER, extra TEXT, latitude REAL, longitude REAL, avatar TEXT,"
				+ " gender INTEGER, duration INTEGER, thumburl TEXT, giftnote TEXT, sequence INTEGER, seq TEXT)");
		// One row per conversation: the last message and the partner's profile.
		db.execSQL("CREATE TABLE chat_user (loginuserid INTEGER, fuid INTEGER, senderid INTEGER, receiverid INTEGER, content TEXT,"
				+ " contenttype INTEGER, messagetype INTEGER, dateline INTEGER, avatar TEXT, gender INTEGER, nickname TEXT, relation INTEGER)");
		// The chat partners list the server last sent.
		db.execSQL("CREATE TABLE chat_temp (loginuserid INTEGER, fuid INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
