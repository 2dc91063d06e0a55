/*
 * Keeps password strings in a one-column SQLite table. The constructor only builds the helper;
 * open() obtains the writable database that the insert, delete and read methods all share, and
 * close() releases it through the helper. The db field stays null until open() runs, so those
 * methods must be called after it. The helper creates the table the first time the database is
 * opened.
 */
package com.valvatro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_PASSWORD = "password";

	private static final String DATABASE_NAME = "iLock1";
	private static final String DATABASE_TABLE = "passwordstore";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE = "create table passwordstore "
			+ "(password text not null);";

	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	// ---insert a password into the database---
	public long insertPassword(String password) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PASSWORD, password);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// ---deletes all stored passwords---
	public boolean deletePassword() {
		// An empty where clause adds no WHERE condition, so every row is removed. The result is
		// true when at least one row went, and false on a table that was already empty.
		return db.delete(DATABASE_TABLE, "", null) > 0;
	}

	public String getPassword() throws SQLException {

		String password = null;

		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_PASSWORD },
				null, null, null, null, null, null);

		if (mCursor != null) {
			// Only the first row the query returns is read. With no rows, password stays null and
			// null is returned.
			if (mCursor.moveToFirst()) {
				password = mCursor.getString(0);
			}
			mCursor.close();
		}

		return password;
	}

}
