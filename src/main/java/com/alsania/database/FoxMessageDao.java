/*
 * A singleton data-access layer over one SQLite database opened through FoxDatabaseHelper. It
 * stores grouped activity messages in the foxmessage and action tables, per-user VIP limits in
 * vipinfo, per-target usage counters in vipnuminfo, and reply texts in chatreplay. Each data
 * method gets the shared handle from openDatabase, runs its statements, and releases it in a
 * finally block through closeDatabase. A reference count means only the first open fetches the
 * database and only the last close closes it. Failures are mostly caught and logged, and the
 * method then returns its default value.
 */
package com.alsania.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.alsania.model.ActivityGroup;
import com.alsania.model.ActivityItem;
import com.alsania.model.Permission;
import com.alsania.model.PermissionLeft;
import com.alsania.model.UserInfo;
import com.alsania.model.UserRank;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Obtain it through getInstance; the constructor reads ShowSelfApp.getInstance(), so the
 * application object must already exist at first use.
 */
public class FoxMessageDao {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static FoxMessageDao instance;
	private FoxDatabaseHelper dbHelper;
	/**
	 * Read once in the constructor and not re-read in this class; saveVipInfo, clearVipLimitInfo
	 * and the subtype-1 branch of getChatReplayContent use this cached user.
	 */
	private UserInfo userInfo;
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase; it decides when the handle is
	 * really opened and closed.
	 */
	private AtomicInteger openCount = new AtomicInteger();
	/**
	 * Shared handle that every data method reassigns from openDatabase; the null check in each
	 * finally block keeps closeDatabase from running when no handle was obtained.
	 */
	SQLiteDatabase database;

	private FoxMessageDao() {
		dbHelper = new FoxDatabaseHelper(ShowSelfApp.getInstance().getApplicationContext());
		userInfo = AppPrefs.getUserInfo(ShowSelfApp.getInstance().getApplicationContext());
	}

	/**
	 * Double-checked creation: the check inside the class lock ensures that two threads racing on
	 * the first call still end up sharing one instance.
	 */
	public static FoxMessageDao getInstance() {
		if (instance == null) {
			synchronized (FoxMessageDao.class) {
				if (instance == null) {
					instance = new FoxMessageDao();
				}
			}
		}
		return instance;
	}

	// 打开数据库
	private synchronized SQLiteDatabase openDatabase() {
		// Only the move from 0 to 1 opens the database. For example, with two overlapping calls
		// the first raises the count to 1 and opens, the second raises it to 2 and reuses the
		// handle; their closes bring it to 1 and then 0, and only the last close releases it.
		if (openCount.incrementAndGet() == 1) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	// 关闭数据库
	private synchronized void closeDatabase() {
		// Closes only when the last outstanding open is released, so a caller still holding the
		// shared handle is not cut off.
		if (openCount.decrementAndGet() == 0) {
			database.close();
		}
	}

	/**
	 * 查询表一共有多少记录
	 * 
	 * @param uid
	 */
	public int getFoxMessageCount(int uid) {
		int count = 0;
		Cursor cursor = null;
		try {
			database = openDatabase();
			// rawQuery binds its arguments as strings, which is why the int uid is turned into
			// text with + "".
			cursor = database.rawQuery("select count(*) from foxmessage where uid = ?", new String[] { uid + "" });
			// count(*) always yields exactly one row, so count stays 0 only if the query throws.
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (SQLException e) {
			DebugLog.logDebug("FoxMessageDao", "addFoxMessage()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return count;
	}

	public String getChatReplayContent(int key, int subtype) {
		String content = null;
		Cursor cursor = null;
		try {
			database = openDatabase();
			// When subtype is 1, rows must also match the gender of the user cached at construction.
			// Returns null when nothing matches or the query fails.
			if (subtype == 1) {
				// The type is fixed at 100 here, and only the content column of the first matching
				// row is read.
				cursor = database.rawQuery("select * from chatreplay where type = 100 and subtype = ? and key = ? and gender = ?", new String[] { subtype + "", key + "", userInfo.getGender() + "" });
			} else {
				cursor = database.rawQuery("select * from chatreplay where type = 100 and subtype = ? and key = ?", new String[] { subtype + "", key + "" });
			}
			if (cursor.moveToNext()) {
				content = cursor.getString(cursor.getColumnIndex("content"));
			}
		} catch (SQLException e) {
			DebugLog.logDebug("FoxMessageDao", "getVipInfo()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return content;
	}

	public String getPrivilegePrompt(int type, int subType, int gender, String levelType) {
		String content = null;
		Cursor cursor = null;
		try {
			database = openDatabase();
			// All four columns must match; levelType is bound as text against the key column.
			cursor = database.rawQuery("select * from chatreplay where type = ? and subtype = ? and gender = ? and key = ?", new String[] { type + "", subType + "", gender + "", levelType });
			if (cursor.moveToNext()) {
				content = cursor.getString(cursor.getColumnIndex("content"));
			}
		} catch (SQLException e) {
			DebugLog.logDebug("FoxMessageDao", "privilegePrompt()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return content;
	}

	public String getChatReplayByKey(int type, String key) {
		// Returns an empty string, not null, when no row matches or the query fails.
		String content = "";
		// type is written into the SQL text as a number, while key is bound as a parameter.
		String sql = "SELECT content FROM chatreplay WHERE type = " + type + " and key = ?";
		Cursor cursor = null;
		try {
			database = openDatabase();
			cursor = database.rawQuery(sql, new String[] { key });
			if (cursor.moveToNext()) {
				content = cursor.getString(0);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return content;
	}

	/**
	 * Upserts a per-target usage counter. syntype 1 marks the row as changed locally, which is the
	 * value getVipNumInfos selects; saveVipNumInfo writes 0 instead.
	 */
	public void incrementVipNumInfo(int auid, int buid, String type) {
		Cursor cursor = null;
		try {
			database = openDatabase();
			cursor = database.rawQuery("SELECT * from vipnuminfo where auid = ? and buid = ? and type = ?", new String[] { auid + "", buid + "", type });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					database.execSQL("update vipnuminfo set num = num + 1, syntype = 1 where auid = ? and buid = ? and type = ?", new String[] { auid + "", buid + "", type });
				} else {
					// The first recorded use of a type for a pair (auid, buid) starts the counter
					// at 1.
					database.execSQL("insert into vipnuminfo (auid, buid, type, num, syntype) values (?,?,?,?,?)", new String[] { auid + "", buid + "", type, "1", "1" });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
	}

	/**
	 * 插入FoxMessage
	 * 
	 * @param activityGroup
	 */
	public void insertFoxMessage(int uid, ActivityGroup activityGroup, int countSize) {
		Cursor cursor = null;
		try {
			database = openDatabase();
			// getItems() must be non-null and non-empty here, since item 0 is read before the list
			// check below. Groups whose first item has action subtype "27" or "34" are not stored
			// at all.
			if ("27".equals(activityGroup.getItems().get(0).getActionSubType()) || "34".equals(activityGroup.getItems().get(0).getActionSubType())) {
				// Returning here still runs the finally block, so the earlier open is balanced by
				// a close.
				return;
			}
			// The group title is stored as foxid, and the action rows below are keyed by that same
			// foxid and uid. getAllFoxMessages maps foxid back to the title.
			database.execSQL("insert into foxmessage (uid,foxid,foximage) values (?,?,?)", new String[] { uid + "", activityGroup.getTitle(), activityGroup.getSubtitle() });
			List<ActivityItem> list = activityGroup.getItems();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					ActivityItem act = list.get(i);
					database.execSQL("insert into action (uid,foxid,action_type,action_sub_type,content,first_button,fuid,avatar,nickname,act_id,act_title,act_rule,act_status,pid,bigurl,praise_num,comment_num,is_prise,gender) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new String[] { uid + "", activityGroup.getTitle(), act.getActionType(), act.getActionSubType(), act.getContent(), act.getFirstButton(), act.getFuid(), act.getAvatar(), act.getNickname(), act.getActId(), act.getActTitle(), act.getActRule(), act.getActStatus(), act.getPid(), act.getBigUrl(), act.getPraiseNum(), act.getCommentNum(), act.getIsPrise(), act.getGender() });
				}
			}
			// Trimming to countSize happens after the new group is inserted.
			cursor = database.rawQuery("select count(*) from foxmessage where uid = ?", new String[] { uid + "" });
			int count = 0;
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			// Closed here because the variable is reused for the next query; the finally block
			// closes whichever cursor is assigned last.
			cursor.close();
			// At most one group is removed per call. For example, with countSize 20 and 21 groups
			// after the insert, the group with the smallest foxid and its action rows are deleted,
			// leaving 20.
			if (count > countSize) {
				cursor = database.rawQuery("SELECT foxid from foxmessage WHERE uid = ? ORDER BY foxid asc limit 1", new String[] { uid + "" });
				if (cursor.moveToNext()) {
					int foxId = cursor.getInt(0);
					// execSQL takes Object[] bind arguments, so Integer values can be passed
					// directly here.
					database.execSQL("DELETE from foxmessage where foxid = ? and uid = ?", new Integer[] { foxId, uid });
					database.execSQL("DELETE from action where foxid = ? and uid = ?", new Integer[] { foxId, uid });
				}
			}
		} catch (SQLException e) {
			DebugLog.logDebug("FoxMessageDao", "addFoxMessage()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
	}

	/**
	 * 获取所有的FoxMessage
	 * 
	 * @return
	 */
	public List<ActivityGroup> getAllFoxMessages(int uid) {
		// Groups come back newest first, ordered by foxid descending, and each group is filled by
		// a second query on action. If an exception occurs, the groups built so far are still
		// returned.
		Cursor cursor = null;
		List<ActivityGroup> list = new ArrayList<ActivityGroup>();
		Cursor foxCursor = null;
		try {
			database = openDatabase();
			foxCursor = database.rawQuery("select * from foxmessage where uid = ? order by foxid desc", new String[] { uid + "" });
			while (foxCursor.moveToNext()) {
				ActivityGroup group = new ActivityGroup();
				// The foxid is read as a string so it can be bound back unchanged in the action
				// query and restored as the group title.
				String foxId = foxCursor.getString(foxCursor.getColumnIndex("foxid"));
				String image = foxCursor.getString(foxCursor.getColumnIndex("foximage"));
				group.setTitle(foxId);
				group.setSubtitle(image);
				// A new action cursor is opened for each group and closed after its rows are read,
				// so at most one is open alongside foxCursor.
				cursor = database.rawQuery("select * from action where foxid = ? and uid = ?", new String[] { foxId, uid + "" });
				List<ActivityItem> l = new ArrayList<ActivityItem>();
				while (cursor.moveToNext()) {
					ActivityItem act = new ActivityItem();
					// These column names match those written by insertFoxMessage, so an item read
					// here carries the same fields it was stored with.
					act.setActionType(cursor.getString(cursor.getColumnIndex("action_type")));
					act.setActionSubType(cursor.getString(cursor.getColumnIndex("action_sub_type")));
					act.setContent(cursor.getString(cursor.getColumnIndex("content")));
					act.setFirstButton(cursor.getString(cursor.getColumnIndex("first_button")));
					act.setFuid(cursor.getString(cursor.getColumnIndex("fuid")));
					act.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
					act.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
					act.setActId(cursor.getString(cursor.getColumnIndex("act_id")));
					act.setActTitle(cursor.getString(cursor.getColumnIndex("act_title")));
					act.setActRule(cursor.getString(cursor.getColumnIndex("act_rule")));
					act.setActStatus(cursor.getString(cursor.getColumnIndex("act_status")));
					act.setPid(cursor.getString(cursor.getColumnIndex("pid")));
					act.setBigUrl(cursor.getString(cursor.getColumnIndex("bigurl")));
					act.setPraiseNum(cursor.getString(cursor.getColumnIndex("praise_num")));
					act.setCommentNum(cursor.getString(cursor.getColumnIndex("comment_num")));
					act.setIsPrise(cursor.getString(cursor.getColumnIndex("is_prise")));
					act.setGender(cursor.getString(cursor.getColumnIndex("gender")));
					l.add(act);
				}
				cursor.close();
				group.setItems(l);
				list.add(group);
			}
		} catch (Exception e) {
			DebugLog.logDebug("FoxMessageDao", "getAllFoxMessages()--error");
			e.printStackTrace();
		} finally {
			if (foxCursor != null) {
				foxCursor.close();
			}
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return list;
	}

	public void deleteFoxMessageById(String id, int uid) {
		// A null or empty id returns before opening, so no open/close pair takes place.
		if (id == null || "".equals(id)) {
			return;
		}
		try {
			database = openDatabase();
			// The group row and its action rows are removed together, so no action rows stay
			// behind without their group.
			database.execSQL("delete from foxmessage where foxid = ? and uid = ?", new String[] { id, uid + "" });
			database.execSQL("delete from action where foxid = ? and uid = ?", new String[] { id, uid + "" });
		} catch (SQLException e) {
			DebugLog.logDebug("FoxMessageDao", "deleteFoxMessageById--error");
			e.printStackTrace();
		} finally {
			if (database != null) {
				closeDatabase();
			}
		}
	}

	/**
	 * 删除所有Fox的消息
	 */
	public void deleteAllFoxMessages() {
		try {
			database = openDatabase();
			// Clears these five tables for every user, not only the cached one; chatreplay is left
			// as it is.
			database.execSQL("delete from foxmessage", new Object[] {});
			database.execSQL("delete from action", new Object[] {});
			database.execSQL("delete from vipinfo", new Object[] {});
			database.execSQL("delete from vipnuminfo", new Object[] {});
			database.execSQL("delete from propguide", new Object[] {});
		} catch (SQLException e) {
			DebugLog.logDebug("FoxMessageDao", "deleteAllFoxMessages--error");
			e.printStackTrace();
		} finally {
			if (database != null) {
				closeDatabase();
			}
		}
	}

	/**
	 * Uses the cached user's id. If that user already has any vipinfo row, each entry is only
	 * updated by uid and type, so a type that has no row yet is not added; if the user has no
	 * rows, every entry is inserted. For example, with stored types 1 and 3 and entries 1 and 2,
	 * type 1 is updated and type 2 is not written.
	 */
	public void saveVipInfo(List<Permission> pm) {
		Cursor cursor = null;
		try {
			database = openDatabase();
			cursor = database.rawQuery("SELECT count(*) from vipinfo where uid = ?", new String[] { userInfo.getUserId() + "" });
			int count = 0;
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			for (int i = 0; i < pm.size(); i++) {
				if (count > 0) {
					ContentValues values = new ContentValues();
					values.put("num", pm.get(i).getNum());
					database.update("vipinfo", values, "uid= ? and type = ?", new String[] { userInfo.getUserId() + "", pm.get(i).getType() });
				} else {
					database.execSQL("insert into vipinfo (uid, type, num) values (?,?,?)", new String[] { userInfo.getUserId() + "", pm.get(i).getType(), pm.get(i).getNum() + "" });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
	}

	/**
	 * 检查某类VIP权限对目标用户的使用次数是否未达上限
	 * 
	 * @param type
	 * @param uid
	 * @param targetId
	 * @return
	 */
	public boolean checkVipLimit(String type, int uid, int targetId) {
		Cursor cursor = null;
		int num = -1, nums = -1;
		try {
			database = openDatabase();
			String sql = "select num from vipinfo where type = ? and uid = ?";
			cursor = database.rawQuery(sql, new String[] { type, uid + "" });
			if (cursor.moveToFirst()) {
				nums = cursor.getInt(0);
				cursor.close();
			} else {
				cursor.close();
				// Returning inside try still runs finally; the isClosed check there keeps the
				// cursor closed here from being closed a second time.
				return true;
			}
			if (nums == -1) {
				return true;
			}
			sql = "select num from vipnuminfo where type = ? and auid = ? and buid = ?";
			cursor = database.rawQuery(sql, new String[] { type, uid + "", targetId + "" });
			if (cursor.moveToFirst()) {
				num = cursor.getInt(0);
				cursor.close();
			}
			// Falling through to the final return false means the counter has reached or passed
			// the limit.
			if (num < nums) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return false;
	}

	/**
	 * Writes counters received as a list, marking each row syntype 0, whereas incrementVipNumInfo
	 * marks local changes with 1; an existing row for the same auid, buid and type is overwritten.
	 */
	public void saveVipNumInfo(List<PermissionLeft> vn) {
		Cursor cursor = null;
		try {
			database = openDatabase();
			for (PermissionLeft v : vn) {
				cursor = database.rawQuery("SELECT * from vipnuminfo where auid = ? and buid = ? and type = ?", new String[] { v.getAuid(), v.getBuid(), v.getType() });
				if (cursor != null) {
					if (cursor.moveToNext()) {
						ContentValues values = new ContentValues();
						values.put("num", v.getNum());
						values.put("syntype", "0");
						database.update("vipnuminfo", values, "auid= ? and buid = ? and type = ?", new String[] { v.getAuid(), v.getBuid(), v.getType() });
					} else {
						database.execSQL("insert into vipnuminfo (auid, buid, type, num, syntype) values (?,?,?,?,?)", new String[] { v.getAuid(), v.getBuid(), v.getType(), v.getNum() + "", "0" });
					}
				}
				// Each iteration's cursor is closed before the next query replaces it.
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
	}

	/**
	 * 获取最新的FoxMessageId
	 * 
	 * @return
	 */
	public int getLastFoxMessageId(int uid) {
		// Returns 0 when the user has no stored groups or the query fails.
		Cursor cursor = null;
		int lastId = 0;
		try {
			database = openDatabase();
			cursor = database.rawQuery("SELECT foxid from foxmessage where uid = ? ORDER BY foxid desc limit 1", new String[] { uid + "" });
			if (cursor.moveToNext()) {
				lastId = cursor.getInt(0);
			}
		} catch (SQLException e) {
			DebugLog.logDebug("FoxMessageDao", "getLastFoxMessageId--error");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return lastId;
	}

	public void clearVipLimitInfo() {
		try {
			database = openDatabase();
			// Removes only the counters where the cached user is auid, the side that made the use.
			database.execSQL("delete from vipnuminfo where auid = ?", new Object[] { userInfo.getUserId() + "" });
		} catch (SQLException e) {
			DebugLog.logDebug("FoxMessageDao", "clearVipLimitInfo--error");
			e.printStackTrace();
		} finally {
			if (database != null) {
				closeDatabase();
			}
		}
	}

	/**
	 * Upserts chatreplay rows keyed by id, mapping UserRank fields onto columns: userId to id,
	 * level to type, count to subtype, rank to gender, icon to key, and title to content.
	 */
	public void insertQuickReplayContent(List<UserRank> list) {
		Cursor cursor = null;
		try {
			database = openDatabase();
			for (UserRank rank : list) {
				cursor = database.rawQuery("select * from chatreplay where id = ?", new String[] { rank.getUserId() + "" });
				if (cursor.moveToNext()) {
					database.execSQL("update chatreplay set type = ?,subtype = ?,gender = ?,key = ?,content = ? where id = ?", new String[] { rank.getLevel() + "", rank.getCount() + "", rank.getRank() + "", rank.getIcon(), rank.getTitle(), rank.getUserId() + "" });
				} else {
					database.execSQL("insert into chatreplay (id,type,subtype,gender,key,content) values (?,?,?,?,?,?)",
							new String[] { rank.getUserId() + "", rank.getLevel() + "", rank.getCount() + "", rank.getRank() + "", rank.getIcon(), rank.getTitle() });
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (SQLException e) {
			DebugLog.logDebug("FoxMessageDao", "insertQuickReplayContent()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}

	}

	/**
	 * 按VIP类型取出剩余数量的
	 * 
	 * @param uid
	 * @return
	 */
	public List<PermissionLeft> getVipNumInfos(int uid) {
		Cursor cursor = null;
		List<PermissionLeft> list = new ArrayList<PermissionLeft>();
		try {
			database = openDatabase();
			String sql = "select type from vipinfo where num = -1 and uid = '" + uid + "'";
			cursor = database.rawQuery(sql, null);
			String type = "";
			while (cursor.moveToNext()) {
				// Builds the exclusion clause; for example, unlimited types 1 and 3 produce " and
				// type != '1' and type != '3'". If no type is unlimited, the clause stays empty.
				type = type + " and type != '" + cursor.getInt(0) + "'";
			}
			cursor.close();
			sql = "select * from vipnuminfo where syntype = '1' and auid = '" + uid + "'" + type;
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// Columns are read by position 1 to 5, skipping position 0, so this depends on the
				// vipnuminfo column order rather than on names.
				String ty = cursor.getString(1);
				String ui = cursor.getString(2);
				String t = cursor.getString(3);
				int limitu = cursor.getInt(4);
				String sy = cursor.getString(5);
				list.add(new PermissionLeft(ty, ui, t, limitu, sy));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return list;
	}

	/**
	 * Compares the type-1 limit in vipinfo with the sum of type-2 counters across all targets of
	 * uid. For example, with a limit of 5, a sum of 4 gives true and 5 gives false. A missing
	 * limit row, a limit of -1 or an exception each give true.
	 */
	public boolean hasVipQuota(int uid) {
		Cursor cursor = null;
		int num = -1, nums = -1;
		try {
			database = openDatabase();
			String sql = "select num from vipinfo where type = '1' and uid = '" + uid + "'";
			cursor = database.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				nums = cursor.getInt(0);
				cursor.close();
			} else {
				cursor.close();
				return true;
			}
			if (nums == -1) {
				return true;
			}
			// sum() is an aggregate, so this query returns one row even when the user has no
			// counters.
			sql = "select sum(num) from vipnuminfo where type = '2' and auid = '" + uid + "'";
			cursor = database.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				num = cursor.getInt(0);
				cursor.close();
			}
			if (num < nums) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return false;
	}

	/**
	 * 获取快捷回复列表
	 * 
	 * @param gender
	 * @return
	 */
	public List<UserRank> getQuickReplayList(int gender) {
		Cursor cursor = null;
		List<UserRank> list = new ArrayList<UserRank>();
		try {
			database = openDatabase();
			// Only type-1 rows are read, matching on gender.
			cursor = database.rawQuery("select * from chatreplay where gender = ? and type = 1", new String[] { gender + "" });
			while (cursor.moveToNext()) {
				// The constructor receives the chatreplay columns in the order id, type, subtype,
				// gender, key, content.
				list.add(new UserRank(cursor.getInt(cursor.getColumnIndex("id")), cursor.getInt(cursor.getColumnIndex("type")), cursor.getInt(cursor.getColumnIndex("subtype")), cursor
						.getInt(cursor.getColumnIndex("gender")), cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("content"))));
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return list;
	}

	/**
	 * 获取点赞次数
	 * 
	 * @param uid
	 * @return
	 */
	public int getThumbCount(int uid) {
		Cursor cursor = null;
		// Stays -1 when the user has no type-3 vipinfo row or the query fails.
		int count = -1;
		try {
			database = openDatabase();
			cursor = database.rawQuery("select num from vipinfo where type = 3 and uid = ?", new String[] { uid + "" });
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (SQLException e) {
			DebugLog.logDebug("FoxMessageDao", "getThumbCount()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return count;
	}

	/**
	 * 获取 type 为 123 且 key 为 uid 的回复内容
	 * 
	 * @param uid
	 * @return
	 */
	public List<String> getTypeContentList(int uid) {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		try {
			database = openDatabase();
			// Returns every matching row, in the order the query yields them; the list is empty
			// when none match.
			cursor = database.rawQuery("select content from chatreplay where type = 123 and key = ?", new String[] { uid + "" });
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} catch (SQLException e) {
			DebugLog.logDebug("FoxMessageDao", "getThumbCount()--error");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				closeDatabase();
			}
		}
		return list;
	}

}
