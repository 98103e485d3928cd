package com.obtenix.qmsdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite database per name (appid, or identity + ".db"): contact portraits, call/message
 * history and remote timers.
 */
public class DBService extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public DBService(Context context, String dbName) {
		super(context, dbName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS contactinfo(contactid TEXT, portraitfile TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS history(contactid TEXT, time TEXT, duration INTEGER,"
				+ " videomessagefile TEXT, msg_type INTEGER, msg_content TEXT, isownerfirst INTEGER,"
				+ " isvideomessage INTEGER, readflag INTEGER)");
		// DBOperate.getRemoteTimer reads these columns by position.
		db.execSQL("CREATE TABLE IF NOT EXISTS remind(type INTEGER, mms TEXT, period INTEGER, delay INTEGER,"
				+ " weeks TEXT, enable TEXT, name TEXT, remark TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The caller closes the cursor, which closes the database too. */
	public Cursor query(String sql, String[] args) {
		return new CursorWrapper(getReadableDatabase().rawQuery(sql, args)) {
			@Override
			public void close() {
				super.close();
				DBService.this.close();
			}
		};
	}

	public void execSQL(String sql, Object[] args) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL(sql, args);
		} finally {
			close();
		}
	}
}
