/*
 * Stores chat messages in the SQLite table R_message through MessageDatabaseHelper. Each public
 * method opens a database from the helper, runs one insert, query, update or delete, and closes it
 * in a finally block. Every method is synchronized and overwrites the shared field database, so
 * one call's open and close cannot interleave with another call on the same instance. The update,
 * delete and state methods find rows by the _id column passed as a String, while hasMessage checks
 * the separate _seq column. getMessages puts _id into each message's seq property, so a seq read
 * back from it is the key those methods expect.
 */
package com.alsania.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alsania.model.ChatMessage3;
import com.alsania.ui.ShowSelfApp;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageStore implements MessageStore {
	/**
	 * Reassigned at the start of every method and closed at its end; it holds no connection
	 * between calls.
	 */
	SQLiteDatabase database;
	private MessageDatabaseHelper helper;

	public ChatMessageStore() {
		helper = new MessageDatabaseHelper(ShowSelfApp.getInstance());
	}

	/**
	 * Returns the row ID from SQLiteDatabase.insert, or -1 if the insert fails; errors from
	 * opening the database are not caught and propagate once finally has closed it.
	 */
	public synchronized long insertMessage(ChatMessage3 chatMessage) {
		try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("type", chatMessage.getType());
			values.put("state", chatMessage.getState());
			values.put("message", chatMessage.getMessage());
			values.put("url", chatMessage.getUrl());
			values.put("familyid", chatMessage.getFamilyId());
			values.put("uid", chatMessage.getUid());
			values.put("dateline", chatMessage.getDateline());
			values.put("avatar", chatMessage.getAvatar());
			values.put("audioduration", chatMessage.getDuration());
			values.put("thumburl", chatMessage.getThumbUrl());
			values.put("username", chatMessage.getUsername());
			values.put("loginuserid", chatMessage.getLoginUserId());
			values.put("latitude", chatMessage.getLatitude());
			// The message's seq goes into _seq, not _id; _id is assigned by SQLite and is what the
			// other methods use as the key.
			values.put("_seq", chatMessage.getSeq());
			values.put("sysdateline", chatMessage.getSysDateline());
			long row = database.insert("R_message", null, values);
			return row;
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Returns only the rows matching both the family and the login user, oldest sysdateline first;
	 * on any error the stack trace is printed and the rows read so far are returned.
	 */
	public synchronized List<ChatMessage3> getMessages(int familyId, int loginUserId) {
		List<ChatMessage3> list = new ArrayList<ChatMessage3>();
		Cursor cursor = null;
		try {
			database = helper.getReadableDatabase();
			// Numbers are bound as strings by concatenation, e.g. familyId 12 becomes "12".
			cursor = database.rawQuery("select * from R_message where familyid= ? and loginuserid = ? order by sysdateline asc", new String[] { "" + familyId, "" + loginUserId });
			while (cursor.moveToNext()) {
				ChatMessage3 chatMessage = new ChatMessage3();
				chatMessage.setType(cursor.getInt(cursor.getColumnIndex("type")));
				chatMessage.setState(cursor.getInt(cursor.getColumnIndex("state")));
				chatMessage.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				chatMessage.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				chatMessage.setFamilyId(cursor.getInt(cursor.getColumnIndex("familyid")));
				chatMessage.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
				chatMessage.setDateline(cursor.getLong(cursor.getColumnIndex("dateline")));
				chatMessage.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				chatMessage.setDuration(cursor.getInt(cursor.getColumnIndex("audioduration")));
				chatMessage.setThumbUrl(cursor.getString(cursor.getColumnIndex("thumburl")));
				chatMessage.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				chatMessage.setSysDateline(cursor.getLong(cursor.getColumnIndex("sysdateline")));
				// seq is filled from the row key _id rather than from _seq, so callers can pass it
				// straight to the update and delete methods.
				chatMessage.setSeq(cursor.getString(cursor.getColumnIndex("_id")));
				list.add(chatMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

	/**
	 * Returns 0 both when no row has this _id and when the query fails, so 0 cannot be told apart
	 * from a stored state of 0.
	 */
	@Override
	public synchronized int getMessageState(String seq) {
		Cursor cursor = null;
		int state = 0;
		try {
			database = helper.getWritableDatabase();
			String sql = "select state from R_message where _id = ?";
			cursor = database.rawQuery(sql, new String[] { String.valueOf(seq) });
			if (cursor.moveToNext()) {
				state = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return state;
	}

	/**
	 * Only a row whose current state is 2 or 4 is changed: a row in state 4 updated to 5 becomes
	 * 5, a row in state 3 is left as it is with no sign to the caller.
	 */
	public synchronized void updateMessageState(String seq, int state) {
		try {
			database = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("state", state);
			database.update("R_message", values, "_id = ? and ( state=2 or state = 4 )", new String[] { seq });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Returns false when a row with this _id was in matchState and the update was issued, and true
	 * when no such row was found. Example: matchState 2, updateState 3, row in state 2 gives state
	 * 3 and false. If the query throws, the initial true is returned.
	 */
	@Override
	public synchronized boolean updateStateIfMatch(String seq, int matchState, int updateState) {
		Cursor cursor = null;
		boolean nSuc = true;
		try {
			database = helper.getWritableDatabase();
			// The check and the update are two statements; the update repeats the state condition
			// so it changes nothing if the row has already moved on.
			cursor = database.rawQuery("select * from R_message where state = ? and _id = ?", new String[] { matchState + "", seq });
			if (cursor.moveToNext()) {
				nSuc = false;
				ContentValues values = new ContentValues();
				values.put("state", updateState);
				database.update("R_message", values, "state=? and _id = ?", new String[] { matchState + "", seq });
			} else {
				// 没有处于匹配状态的消息
				nSuc = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return nSuc;
	}

	/**
	 * Only android.database.SQLException is caught; other runtime exceptions propagate after the
	 * database is closed.
	 */
	public synchronized void deleteMessage(String seq) {
		try {
			database = helper.getWritableDatabase();
			database.delete("R_message", "_id = ?", new String[] { String.valueOf(seq) });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Returns false at once for a null or empty seq without opening the database; otherwise it
	 * looks up _seq, the column insertMessage fills, and lets query errors propagate after
	 * closing.
	 */
	public synchronized boolean hasMessage(ChatMessage3 chatMessage) {
		boolean bEx = false;
		if (!TextUtils.isEmpty(chatMessage.getSeq())) {
			database = helper.getReadableDatabase();
			Cursor c = null;
			try {
				c = database.rawQuery("select * from R_message where _seq = ?", new String[] { chatMessage.getSeq() });
				if (c.moveToNext()) {
					bEx = true;
				}
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
				database.close();
			}
		}
		return bEx;
	}

}
