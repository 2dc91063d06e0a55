/*
 * Stores filesystem strings in a single-column SQLite table, kept in its own database separate
 * from the password store. It follows the same call order: construct, then open() to fill the
 * shared db field, then insert, delete or read, then close(). The helper runs the create statement
 * the first time the database is opened. Reads return the first stored value, or null when the
 * table is empty.
 */
package com.valvatro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBFileSystemAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_FILESYSTEM = "filesystem";
	private static final String DATABASE_NAME = "iLock2";
	private static final String DATABASE_TABLE = "filesystemstore";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_CREATE = "create table filesystemstore "
			+ "(filesystem text not null);";
	private final Context context;

	private DatabaseFileSystemHelper dBFileSystemHelper;
	private SQLiteDatabase db;

	public DBFileSystemAdapter(Context ctx) {
		this.context = ctx;
		dBFileSystemHelper = new DatabaseFileSystemHelper(context);
	}

	private static class DatabaseFileSystemHelper extends SQLiteOpenHelper {
		DatabaseFileSystemHelper(Context context) {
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

	public DBFileSystemAdapter open() throws SQLException {
		db = dBFileSystemHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dBFileSystemHelper.close();
	}

	// ---insert a filesystem value into the database---
	public long insertFileSystem(String fileSystem) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FILESYSTEM, fileSystem);
		// Each call adds another row and replaces nothing, while getFileSystem reads only the
		// first row. insert returns the new row id, or -1 on failure.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// ---deletes all stored filesystem values---
	public boolean deleteFileSystem() {
		// The empty where clause removes all rows. The result is true only if at least one row was
		// deleted.
		return db.delete(DATABASE_TABLE, "", null) > 0;
	}

	public String getFileSystem() throws SQLException {

		String fileSystem = null;

		Cursor mCursor = db.query(DATABASE_TABLE,
				new String[] { KEY_FILESYSTEM }, null, null, null, null, null,
				null);

		if (mCursor != null) {
			// On an empty table moveToFirst fails and null is returned; the cursor is closed in
			// both cases.
			if (mCursor.moveToFirst()) {
				fileSystem = mCursor.getString(0);
			}
			mCursor.close();
		}

		return fileSystem;
	}

}
