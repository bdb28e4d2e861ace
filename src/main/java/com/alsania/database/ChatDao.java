package com.alsania.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alsania.model.ChatMessage2;
import com.alsania.model.ChatMessageRecord;
import com.alsania.model.MoneyRecord;
import com.alsania.ui.ShowSelfApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Private chat in message.db: the messages (chat_message), one conversation row per partner
 * (chat_user) and the server's list of chat partners (chat_temp). Like ChatMessageStore, every
 * method opens the database and closes it again, and methods are synchronized.
 *
 * Message states: 1 read, 2 sending, 3 sent, or received and not yet read, 4 failed, 6 received
 * but locked until the user has the VIP permission.
 */
public class ChatDao implements MessageStore {
	private MessageDatabaseHelper helper;

	public ChatDao() {
		helper = new MessageDatabaseHelper(ShowSelfApp.getInstance());
	}

	/** Returns the new row id, or -1 when the insert failed. */
	public synchronized long insertMessage(ChatMessage2 message) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("senderid", message.getSenderId());
			values.put("receiverid", message.getTo());
			values.put("content", message.getContent());
			values.put("type", message.getType());
			values.put("state", message.getState());
			values.put("dateline", message.getTime());
			values.put("loginuserid", message.getTargetId());
			values.put("extra", message.getExtra());
			values.put("latitude", message.getLatitude());
			values.put("longitude", message.getLongitude());
			values.put("avatar", message.getAvatar());
			values.put("gender", message.getGender());
			values.put("duration", message.getDuration());
			values.put("thumburl", message.getThumbUrl());
			values.put("giftnote", message.getGiftNote());
			values.put("sequence", message.getSequence());
			values.put("seq", message.getSeq());
			return db.insert("chat_message", null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * The messages between uid and fuid, newest first: count of them after skipping the offset
	 * newest ones.
	 */
	public synchronized List<ChatMessage2> queryMessages(int uid, int fuid, int offset, int count) {
		List<ChatMessage2> list = new ArrayList<ChatMessage2>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from chat_message where loginuserid = ? and ((senderid = ? and receiverid = ?) or (senderid = ? and receiverid = ?))"
					+ " order by _id desc limit ? offset ?", new String[] { "" + uid, "" + uid, "" + fuid, "" + fuid, "" + uid, "" + count, "" + offset });
			while (cursor.moveToNext()) {
				ChatMessage2 message = new ChatMessage2(cursor.getInt(cursor.getColumnIndex("senderid")), cursor.getInt(cursor.getColumnIndex("receiverid")),
						cursor.getString(cursor.getColumnIndex("content")), cursor.getInt(cursor.getColumnIndex("type")), cursor.getInt(cursor.getColumnIndex("state")),
						cursor.getLong(cursor.getColumnIndex("dateline")), cursor.getInt(cursor.getColumnIndex("loginuserid")), cursor.getString(cursor.getColumnIndex("extra")),
						cursor.getDouble(cursor.getColumnIndex("latitude")), cursor.getDouble(cursor.getColumnIndex("longitude")), cursor.getString(cursor.getColumnIndex("avatar")),
						cursor.getInt(cursor.getColumnIndex("gender")), cursor.getInt(cursor.getColumnIndex("duration")), cursor.getString(cursor.getColumnIndex("thumburl")),
						cursor.getString(cursor.getColumnIndex("giftnote")), cursor.getLong(cursor.getColumnIndex("sequence")));
				message.setId(cursor.getString(cursor.getColumnIndex("_id")));
				list.add(message);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}

	/** Whether a message with this sender's seq is already stored for its owner. */
	public synchronized boolean containsSeq(ChatMessage2 message) {
		if (TextUtils.isEmpty(message.getSeq())) {
			return false;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select _id from chat_message where seq = ? and senderid = ? and loginuserid = ?",
					new String[] { message.getSeq(), "" + message.getSenderId(), "" + message.getTargetId() });
			return cursor.moveToNext();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	public synchronized void setMessageState(String id, int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		update("chat_message", values, "_id = ?", new String[] { id });
	}

	/** Marks the unread messages that fuid sent to uid with the given state. */
	public synchronized void markAsRead(int state, int fuid, int uid) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		update("chat_message", values, "loginuserid = ? and senderid = ? and receiverid = ? and state = 3", new String[] { "" + uid, "" + fuid, "" + uid });
	}

	/** Marks the sent messages from uid to fuid with the given state once fuid has seen them. */
	public synchronized void updateReceivedState(int state, int fuid, int uid) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		update("chat_message", values, "loginuserid = ? and senderid = ? and receiverid = ? and state = 3", new String[] { "" + uid, "" + uid, "" + fuid });
	}

	/** Unlocks the messages of uid held back for want of the VIP permission. */
	public synchronized void updateStatus(int uid) {
		ContentValues values = new ContentValues();
		values.put("state", 3);
		update("chat_message", values, "loginuserid = ? and state = 6", new String[] { "" + uid });
	}

	public synchronized void deleteMessage(String id, long time) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete("chat_message", "_id = ? and dateline = ?", new String[] { id, "" + time });
		} finally {
			db.close();
		}
	}

	public synchronized int getUnreadCount(int uid, int fuid) {
		return queryInt("select count(*) from chat_message where loginuserid = ? and senderid = ? and receiverid = ? and state = 3", new String[] { "" + uid, "" + fuid,
				"" + uid });
	}

	public synchronized int getUnreadTotal(int uid) {
		return queryInt("select count(*) from chat_message where loginuserid = ? and receiverid = ? and senderid != ? and state = 3", new String[] { "" + uid, "" + uid,
				"" + uid });
	}

	/**
	 * Keeps one row per partner with the last message. A message the user sent carries the user's
	 * own gender, so on an existing row it changes only the message columns; a received message
	 * brings the partner's profile and replaces the whole row.
	 */
	public synchronized void saveRecord(ChatMessageRecord record, boolean isSend) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String[] args = new String[] { "" + record.getLoginUserId(), "" + record.getFuid() };
			cursor = db.rawQuery("select fuid from chat_user where loginuserid = ? and fuid = ?", args);
			boolean exists = cursor.moveToNext();
			ContentValues values = new ContentValues();
			values.put("senderid", record.getSenderId());
			values.put("receiverid", record.getReceiverId());
			values.put("content", record.getContent());
			values.put("contenttype", record.getContentType());
			values.put("messagetype", record.getMessageType());
			values.put("dateline", record.getTime());
			if (!(exists && isSend)) {
				values.put("avatar", record.getAvatar());
				values.put("gender", record.getGender());
				values.put("nickname", record.getNickname());
				values.put("relation", record.getRelation());
			}
			if (exists) {
				db.update("chat_user", values, "loginuserid = ? and fuid = ?", args);
			} else {
				values.put("loginuserid", record.getLoginUserId());
				values.put("fuid", record.getFuid());
				db.insert("chat_user", null, values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * The conversations of uid, latest first, with each one's unread count. A partner on the
	 * server's list (chat_temp) is shown as attested.
	 */
	public synchronized List<ChatMessageRecord> getNewUserList(int uid, int offset, int count) {
		List<ChatMessageRecord> list = new ArrayList<ChatMessageRecord>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select u.*, (select count(*) from chat_message m where m.loginuserid = u.loginuserid and m.senderid = u.fuid"
					+ " and m.receiverid = u.loginuserid and m.state = 3) as unread, (select count(*) from chat_temp t where t.loginuserid = u.loginuserid"
					+ " and t.fuid = u.fuid) as listed from chat_user u where u.loginuserid = ? order by u.dateline desc limit ? offset ?",
					new String[] { "" + uid, "" + count, "" + offset });
			while (cursor.moveToNext()) {
				ChatMessageRecord record = new ChatMessageRecord(cursor.getInt(cursor.getColumnIndex("senderid")), cursor.getInt(cursor.getColumnIndex("receiverid")),
						cursor.getString(cursor.getColumnIndex("content")), cursor.getInt(cursor.getColumnIndex("contenttype")),
						cursor.getInt(cursor.getColumnIndex("messagetype")), cursor.getLong(cursor.getColumnIndex("dateline")),
						cursor.getInt(cursor.getColumnIndex("loginuserid")), cursor.getString(cursor.getColumnIndex("avatar")), cursor.getInt(cursor.getColumnIndex("gender")),
						cursor.getString(cursor.getColumnIndex("nickname")), cursor.getInt(cursor.getColumnIndex("relation")), cursor.getInt(cursor.getColumnIndex("fuid")));
				record.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread")));
				record.setAttestation(cursor.getInt(cursor.getColumnIndex("listed")) > 0 ? 1 : 0);
				list.add(record);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}

	/** Removes the conversation of uid with fuid and all its messages. */
	public synchronized void deleteConversation(int uid, int fuid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete("chat_message", "loginuserid = ? and (senderid = ? or receiverid = ?)", new String[] { "" + uid, "" + fuid, "" + fuid });
			db.delete("chat_user", "loginuserid = ? and fuid = ?", new String[] { "" + uid, "" + fuid });
		} finally {
			db.close();
		}
	}

	/** Removes every conversation and message on this device. */
	public synchronized void clearAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete("chat_message", null, null);
			db.delete("chat_user", null, null);
		} finally {
			db.close();
		}
	}

	public synchronized void clearTemporary() {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete("chat_temp", null, null);
		} finally {
			db.close();
		}
	}

	public synchronized void saveTemporary(List<MoneyRecord> persons, int uid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			for (MoneyRecord person : persons) {
				ContentValues values = new ContentValues();
				values.put("loginuserid", uid);
				values.put("fuid", person.getUid());
				db.insert("chat_temp", null, values);
			}
		} finally {
			db.close();
		}
	}

	/** Returns 0 when no message has this row id. */
	@Override
	public synchronized int getMessageState(String seq) {
		return queryInt("select state from chat_message where _id = ?", new String[] { seq });
	}

	@Override
	public synchronized boolean updateStateIfMatch(String seq, int matchState, int updateState) {
		ContentValues values = new ContentValues();
		values.put("state", updateState);
		return update("chat_message", values, "_id = ? and state = ?", new String[] { seq, "" + matchState }) == 0;
	}

	private int update(String table, ContentValues values, String where, String[] args) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			return db.update(table, values, where, args);
		} finally {
			db.close();
		}
	}

	/** The first column of the first row as an int, 0 when there is no row. */
	private int queryInt(String sql, String[] args) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			return cursor.moveToNext() ? cursor.getInt(0) : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}
}
