/*
 * Opens the app's own SQLite database through OrmLite and keeps a single AppInfo table in it:
 * onCreate builds the table, and onUpgrade removes it with all its rows before building it again.
 */
package com.dralaro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dralaro.values.AppInfo;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's own database (the AppInfo table). Get it with getHelper(); each getHelper() is
 * counted by OpenHelperManager and OpenHelperManager.releaseHelper() closes it. getDao(Class) is
 * the inherited one.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DB_NAME = "dralaro_app.db";
	/**
	 * Raising this value makes OrmLite call onUpgrade the next time an existing database is
	 * opened.
	 */
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static DatabaseHelper getHelper(Context context) {
		// The application context is passed so that the shared helper holds the app's context and
		// not the caller's.
		return OpenHelperManager.getHelper(context.getApplicationContext(), DatabaseHelper.class);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, AppInfo.class);
		} catch (SQLException e) {
			// This callback cannot throw the checked SQLException, so a failed create is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	// 升级时丢弃旧表后重建
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, AppInfo.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
