/*
 * Provides a helper for a province and city database that ships as an app asset. Building the
 * instance copies the asset file over the file of the same name in the app's databases directory,
 * creating the directory and file first if needed. The synchronized getInstance builds it once per
 * process, so the copy runs once per process, before the base helper opens the file. Copy errors
 * are printed and not rethrown, so the instance is still returned.
 */
package com.alsania.database;

import android.database.sqlite.SQLiteDatabase;

import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 地址数据库，copy asset文件夹下的数据库到应用的databases目录下。
 */
public class ProvinceCityDatabase extends BaseDatabaseHelper {
	private static ProvinceCityDatabase instance;

	public ProvinceCityDatabase() {
		// The super call comes first, so the helper is set up before the file exists; the copy
		// must finish before a database is opened from it.
		super(ShowSelfApp.getInstance(), "china_Province_city_zone.db", null, 2);
		try {
			InputStream fis = ShowSelfApp.getInstance().getAssets().open("china_Province_city_zone.db");
			File path = ShowSelfApp.getInstance().getDatabasePath("china_Province_city_zone.db").getParentFile();
			// mkdir creates only the last missing directory level.
			if (!path.exists()) {
				path.mkdir();
			}
			File dbFile = ShowSelfApp.getInstance().getDatabasePath("china_Province_city_zone.db");
			// The asset is copied over the file whether it is new or already present, replacing
			// any earlier contents.
			if (!dbFile.exists()) {
				dbFile.createNewFile();
			}
			// 数据库内容copy
			copyStream(fis, dbFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Copies in 8 KB chunks until read returns -1, then closes both streams; errors are printed
	 * and leave a partly written file.
	 */
	public static void copyStream(InputStream inputStream, File destination) {
		try {
			FileOutputStream out = new FileOutputStream(destination);
			byte[] buffer = new byte[1024 * 8];
			int length = -1;
			while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, length);
			}
			out.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized, so two threads calling it together still run the constructor and its file copy
	 * only once.
	 */
	public synchronized static ProvinceCityDatabase getInstance() {
		if (instance == null) {
			instance = new ProvinceCityDatabase();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
	}

	/**
	 * Upgrades do nothing here; the file's contents come from the asset copy made at construction.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
