/*
 * Keeps upload records for media files in a single videoinfo table, using one SQLiteOpenHelper
 * instance for the process. Rows are matched by mediaPath: insertMedia adds a row only when that
 * path is absent, and the update methods change a row only when it is present, so these methods
 * keep one row per path. Other queries select by user id, alone or with one or two state values.
 * Every method is synchronized on the shared instance and fetches its database from the helper,
 * and most close it before returning. The two count methods rebuild full MediaRecord objects from
 * the cursor and return how many they built.
 */
package com.alsania.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dreamwin.upload.UploadInfo;
import com.dreamwin.upload.VideoInfo;
import com.alsania.model.MediaRecord;

import java.util.ArrayList;

public class MediaDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "media_db";
	/**
	 * onUpgrade is empty, so raising this version changes no existing table.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Created on the first getInstance call with that call's context, then returned to every later
	 * caller.
	 */
	private static MediaDatabase instance;

	private MediaDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes creation a no-op when the table is already there. SQLite maps the
		// declared types by name: VERCHAR contains CHAR and gets TEXT affinity, while long matches
		// no rule and gets NUMERIC affinity.
		String sql = "CREATE TABLE IF NOT EXISTS videoinfo(_id INTEGER PRIMARY KEY,"
				+ "userid INTEGER,"
				+ "videoId TEXT,"
				+ " imagePath TEXT,"
				+ " mediaPath TEXT,"
				+ "tag VERCHAR,"
				+ "time long,"
				+ "size long,"
				+ "mediaTime INTEGER,"
				+ "video_discrible TEXT,"
				+ "range long,"// 当前处于第几片
				+ "uploadSize long,"// 当前已经上传多少字节
				+ "state INTEGER,"
				+ " startDate VERCHAR,"
				+ "serviceType VERCHAR,"
				+ "priority VERCHAR,"
				+ "encodeType VERCHAR,"
				+ "serverDomain VERCHAR,"
				+ "fileName VERCHAR,"
				+ "fileLength VERCHAR,"// 文件大小
				+ "md5 VERCHAR,"// md5
				+ "title VERCHAR," + "firstOrResume VERCHAR)";
		db.execSQL(sql);
	}

	/*
	 * (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * {@link MediaDatabase} return MediaDatabase instance
	 */
	public static MediaDatabase getInstance(Context context) {
		// getInstance itself is not synchronized, unlike the instance methods.
		if (instance == null) {
			instance = new MediaDatabase(context);
		}
		return instance;
	}

	/**
	 * {@link MediaRecord} 更新上传进度
	 */
	public synchronized void updateUploadProgress(long range, long uploadSize, UploadInfo uInfo) {

		// Finds the row by the upload's path stored in mediaPath, and if it exists writes the
		// chunk index, the bytes uploaded and state 3. Example: range 4 and uploadSize 8388608
		// leave that row with range 4, uploadSize 8388608 and state 3.
		String sql = "SELECT * FROM videoinfo WHERE mediaPath=?";
		String[] selectionArgs = { String.valueOf(uInfo.getPath()) };
		SQLiteDatabase db;
		boolean isExists;
		db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// Only whether a row exists matters here, so the cursor is closed at once.
		isExists = cursor.getCount() != 0 ? true : false;
		cursor.close();
		if (isExists) {
			ContentValues cv = new ContentValues();
			cv.put("range", range);
			cv.put("state", 3);
			cv.put("uploadSize", uploadSize);
			db.update("videoinfo", cv, "mediaPath=?", selectionArgs);
		}
		db.close();
	}

	/**
	 * 更新媒体信息
	 */
	public synchronized void updateMedia(MediaRecord media) {
		// Overwrites only the MediaRecord columns of an existing row; the upload columns written
		// by insertMedia (videoId through firstOrResume) are left untouched, and nothing happens
		// if no row has this path.
		String sql = "SELECT * FROM videoinfo WHERE mediaPath=?";
		String[] selectionArgs = { String.valueOf(media.getMediaPath()) };
		SQLiteDatabase db;
		boolean isExists;
		db =  getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		isExists = cursor.getCount() != 0 ? true : false;
		cursor.close();
		if (isExists) {
			ContentValues cv = new ContentValues();
			cv.put("userid", media.getUserId());
			cv.put("imagePath", media.getImagePath());
			cv.put("mediaPath", media.getMediaPath());
			cv.put("tag", media.getTag());
			cv.put("time", media.getTime());
			cv.put("size", media.getSize());
			cv.put("mediaTime", media.getMediaTime());
			cv.put("video_discrible", media.getVideoDescribe());
			cv.put("range", media.getRange());
			cv.put("uploadSize", media.getUploadSize());
			cv.put("state", media.getState());
			db.update("videoinfo", cv, "mediaPath=?", selectionArgs);
		}
		db.close();
	}

	/**
	 * 插入媒体记录
	 */
	public synchronized void insertMedia(MediaRecord media, VideoInfo vInfo) {
		// Does nothing when a row with this mediaPath already exists, so a second insert for the
		// same path neither adds a row nor refreshes the stored values.
		String sql = "SELECT * FROM videoinfo WHERE mediaPath=?";
		String[] selectionArgs = { String.valueOf(media.getMediaPath()) };
		SQLiteDatabase db;
		boolean isExists;
		db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		isExists = cursor.getCount() != 0 ? true : false;
		cursor.close();
		if (!isExists) {
			ContentValues cv = new ContentValues();
			cv.put("userid", media.getUserId());
			cv.put("imagePath", media.getImagePath());
			cv.put("mediaPath", media.getMediaPath());
			cv.put("tag", media.getTag());
			cv.put("time", media.getTime());
			cv.put("size", media.getSize());
			cv.put("mediaTime", media.getMediaTime());
			cv.put("video_discrible", media.getVideoDescribe());
			cv.put("range", media.getRange());
			cv.put("uploadSize", media.getUploadSize());
			cv.put("state", media.getState());
			cv.put("videoId", vInfo.getVideoId());
			cv.put("startDate", vInfo.getStartDate());
			cv.put("serviceType", vInfo.getServicetype());
			cv.put("priority", vInfo.getPriority());
			cv.put("encodeType", vInfo.getEncodetype());
			cv.put("serverDomain", vInfo.getServer());
			cv.put("fileName", vInfo.getFileName());
			// fileLength is stored as the byte size given by VideoInfo; getVideoInfo reads it back
			// as a string.
			cv.put("fileLength", vInfo.getFileByteSize());// 文件大小
			cv.put("md5", vInfo.getMd5());// md5
			cv.put("title", vInfo.getTitle());
			cv.put("firstOrResume", vInfo.getFirstOrResume());
			db.insert("videoinfo", null, cv);
		}
	}

	/**
	 * Reads mediaTime from the first row with this path and returns 0 when there is none.
	 */
	public synchronized int getMediaTime(String mediaPath) {
		int mediaTime = 0;
		String sql = "SELECT * FROM videoinfo WHERE mediaPath=?";
		String[] selectionArgs = { String.valueOf(mediaPath) };
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor.moveToFirst()) {
			mediaTime = cursor.getInt(cursor.getColumnIndex("mediaTime"));
		}
		cursor.close();
		db.close();
		return mediaTime;
	}

	/**
	 * The ints are concatenated into the SQL, so userId 7 and state 3 give "... WHERE userid = 7
	 * and state = 3". Returns 0 when no row matches, otherwise the number of records built, which
	 * equals the cursor's row count.
	 */
	public synchronized int countByUserAndState(int userId, int state) {
		SQLiteDatabase db = getReadableDatabase();
		MediaRecord media = null;
		ArrayList<MediaRecord> list = new ArrayList<MediaRecord>();
		Cursor cursor = null;
		String sql = "SELECT * FROM videoinfo WHERE userid = " + userId + " and state = " + state;
		cursor = db.rawQuery(sql, null);
		if (cursor == null || cursor.getCount() == 0) {
			cursor.close();
			return 0;
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			media = new MediaRecord();
			media.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
			media.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
			media.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
			media.setMediaPath(cursor.getString(cursor.getColumnIndex("mediaPath")));
			media.setMediaTime(cursor.getInt(cursor.getColumnIndex("mediaTime")));
			media.setRange(cursor.getLong(cursor.getColumnIndex("range")));
			media.setSize(cursor.getLong(cursor.getColumnIndex("size")));
			media.setState(cursor.getInt(cursor.getColumnIndex("state")));
			media.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			media.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			media.setUploadSize(cursor.getLong(cursor.getColumnIndex("uploadSize")));
			media.setVideoDescribe(cursor.getString(cursor.getColumnIndex("video_discrible")));
			list.add(media);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return list.size();
	}

	/**
	 * 根据用户的id和视频的状态计算视屏的数量
	 * 
	 * @param userId
	 * @param state1
	 * @param state2
	 * @return
	 */
	public synchronized int countByUserAndStates(int userId, int state1, int state2) {
		// Counts the rows in either state: userId 7, state1 2 and state2 3 give "... WHERE userid
		// = 7 and (state = 2 or state = 3)".
		SQLiteDatabase db = getReadableDatabase();
		MediaRecord media = null;
		ArrayList<MediaRecord> list = new ArrayList<MediaRecord>();
		Cursor cursor = null;
		String sql = "SELECT * FROM videoinfo WHERE userid = " + userId + " and (state = " + state1 + " or state = " + state2 + ")";
		cursor = db.rawQuery(sql, null);
		if (cursor == null || cursor.getCount() == 0) {
			cursor.close();
			return 0;
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			media = new MediaRecord();
			media.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
			media.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
			media.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
			media.setMediaPath(cursor.getString(cursor.getColumnIndex("mediaPath")));
			media.setMediaTime(cursor.getInt(cursor.getColumnIndex("mediaTime")));
			media.setRange(cursor.getLong(cursor.getColumnIndex("range")));
			media.setSize(cursor.getLong(cursor.getColumnIndex("size")));
			media.setState(cursor.getInt(cursor.getColumnIndex("state")));
			media.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			media.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			media.setUploadSize(cursor.getLong(cursor.getColumnIndex("uploadSize")));
			media.setVideoDescribe(cursor.getString(cursor.getColumnIndex("video_discrible")));
			list.add(media);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return list.size();
	}

	/**
	 * Returns null when the user has no row for this path. Only the upload columns are read; if
	 * several rows match, each overwrites vInfo, so the last row's values are returned.
	 */
	public synchronized VideoInfo getVideoInfo(int userId, String mediaPath) {
		SQLiteDatabase db = getReadableDatabase();
		VideoInfo vInfo = null;
		Cursor cursor = null;
		String sql = "SELECT * FROM videoinfo WHERE userid = " + userId + " and mediaPath = ?";
		cursor = db.rawQuery(sql, new String[] { String.valueOf(mediaPath) });
		if (cursor == null || cursor.getCount() == 0) {
			cursor.close();
			return vInfo;
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			vInfo = new VideoInfo();
			vInfo.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
			vInfo.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
			vInfo.setServicetype(cursor.getString(cursor.getColumnIndex("serviceType")));
			vInfo.setPriority(cursor.getString(cursor.getColumnIndex("priority")));
			vInfo.setEncodetype(cursor.getString(cursor.getColumnIndex("encodeType")));
			vInfo.setServer(cursor.getString(cursor.getColumnIndex("serverDomain")));
			vInfo.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
			vInfo.setFileByteSize(cursor.getString(cursor.getColumnIndex("fileLength")));
			vInfo.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
			vInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			vInfo.setFirstOrResume(cursor.getString(cursor.getColumnIndex("firstOrResume")));
			cursor.moveToNext();
		}
		cursor.close();
		return vInfo;
	}

	/**
	 * {@link ArrayList} 通过userid获取所有视频列表
	 */
	public synchronized ArrayList<MediaRecord> getVideosByUser(int userId) {
		// Newest rows first by _id; when the user has no rows an empty list is returned, not null.
		SQLiteDatabase db = getReadableDatabase();
		MediaRecord media = null;
		ArrayList<MediaRecord> list = new ArrayList<MediaRecord>();
		Cursor cursor = null;
		String sql = "SELECT * FROM videoinfo WHERE userid = " + userId + " order by _id desc";
		cursor = db.rawQuery(sql, null);
		if (cursor == null || cursor.getCount() == 0) {
			cursor.close();
			return list;
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			media = new MediaRecord();
			media.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
			media.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
			media.setImagePath(cursor.getString(cursor.getColumnIndex("imagePath")));
			media.setMediaPath(cursor.getString(cursor.getColumnIndex("mediaPath")));
			media.setMediaTime(cursor.getInt(cursor.getColumnIndex("mediaTime")));
			media.setRange(cursor.getLong(cursor.getColumnIndex("range")));
			media.setSize(cursor.getLong(cursor.getColumnIndex("size")));
			media.setState(cursor.getInt(cursor.getColumnIndex("state")));
			media.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			media.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			media.setUploadSize(cursor.getLong(cursor.getColumnIndex("uploadSize")));
			media.setVideoDescribe(cursor.getString(cursor.getColumnIndex("video_discrible")));
			list.add(media);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 根据userid删除已完成的视频
	 * 
	 * @param userId
	 */
	public synchronized void deleteCompletedByUser(int userId) {
		// Removes only this user's rows with state 1, the state the Javadoc calls completed; rows
		// in other states remain.
		String sql = "delete from videoinfo where userid = " + userId + " and state = 1";
		SQLiteDatabase db = getReadableDatabase();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 
	 * 根据mediaPath删除
	 * 
	 */
	public synchronized void deleteByMediaPath(String mediaPath) {
		SQLiteDatabase db = getReadableDatabase();
		// Deletes every row with this path, whatever its user or state.
		db.delete("videoinfo", "mediaPath=?", new String[] { String.valueOf(mediaPath) });
		db.close();
	}

	/**
	 * 根据userId 删除所有数据
	 * 
	 * @param userId
	 */
	public synchronized void deleteAllByUser(int userId) {
		// Deletes every row for the user, whatever its state.
		String sql = "delete  from videoinfo where userid = " + userId;
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
}
