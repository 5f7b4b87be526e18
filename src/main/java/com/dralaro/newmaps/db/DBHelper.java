/*
 * Opens one SQLite file per site and hands out ORMLite DAOs on that connection. A single static
 * instance is kept, and it is rebuilt whenever a different site is requested.
 */
package com.dralaro.newmaps.db;

import android.database.sqlite.SQLiteDatabase;

import com.dralaro.values.Values;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.io.File;

public class DBHelper {
	// 数据库文件名称
	public static final String DB_NAME = "data.db";
	private AndroidConnectionSource connectionSource;
	/**
	 * Holds the site of the current instance. The private constructor reads it to build the
	 * directory path.
	 */
	private static String mSite;
	private static DBHelper dbHelper;

	/**
	 * Reuses the instance while the site string is equal. For example, calling getInstance("a")
	 * twice returns one object, and then getInstance("b") opens b's file and replaces the stored
	 * instance.
	 */
	public static DBHelper getInstance(String site) {
		if (null == dbHelper || mSite == null || !mSite.equals(site)) {
			// mSite is assigned before the constructor runs because the constructor builds the
			// path from mSite, not from an argument.
			mSite = site;
			dbHelper = new DBHelper();
		}
		return dbHelper;
	}

	private DBHelper() {
		// The directory is the site name appended to the SDCARD_FILE(".JqData") path, and it is
		// created if it is missing.
		File dir = new File(Values.SDCARD_FILE(".JqData") + mSite);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File dbFile = new File(dir, DB_NAME);
		// OPEN_READWRITE is used without the create flag, so data.db must already exist in the
		// directory, or openDatabase throws.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		connectionSource = new AndroidConnectionSource(db);
	}

	/**
	 * Creates a DAO for the entity class on this connection. The cast to D is unchecked, so the
	 * caller's declared type must match.
	 */
	@SuppressWarnings("unchecked")
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws Exception {
		if (null != connectionSource) {
			return (D) DaoManager.createDao(connectionSource, clazz);
		} else {
			return null;
		}
	}
}
