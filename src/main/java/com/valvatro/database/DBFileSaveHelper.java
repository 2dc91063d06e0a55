/*
 * Wraps the SQLite table filemetadatastore in database iLock7, with one row per locked file
 * holding its path, an optional Base64 thumbnail and an image flag. open() must be called before
 * addFileMetaDataVO or removeFileMetaDataVO, since both use the db field it sets, and close()
 * releases the helper afterwards. getAllFiles instead fetches its own database handle and closes
 * it when the read is done. The nested DatabaseHelper creates the table on first use.
 */
package com.valvatro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBFileSaveHelper {
	public static final String KEY_FILE_PATH = "filepath"; //$NON-NLS-1$
	public static final String KEY_ROWID = "_id"; //$NON-NLS-1$
	public static final String KEY_IMAGE_DATA = "imgdata"; //$NON-NLS-1$
	public static final String KEY_IS_IMAGE = "isimage"; //$NON-NLS-1$	 

	/**
	 * imgdata holds a Base64 PNG thumbnail and isimage a text flag such as IS_IMAGE, both filled
	 * in by Utils.
	 */
	private static final String DATABASE_CREATE = 
			"create table filemetadatastore ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, filepath text not null, imgdata text, isimage text );"; //$NON-NLS-1$
			
	private static final String DATABASE_NAME = "iLock7"; //$NON-NLS-1$
	/**
	 * Only version 1 exists; onUpgrade leaves the schema unchanged, so raising this number alters
	 * nothing.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_TABLE = "filemetadatastore"; //$NON-NLS-1$
	
	private final Context context; 

	private DatabaseHelper dBHelper;
	private SQLiteDatabase db;

	public DBFileSaveHelper(Context ctx) 
	{
		this.context = ctx;
		dBHelper = new DatabaseHelper(context);
	}

	//---opens the database---
	public DBFileSaveHelper open() throws SQLException 
	{
		db = dBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---    
	public void close() 
	{
		dBHelper.close();
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// Runs only when the database file does not exist yet.
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{	
		}
	}    
	
	/**
	 * For storing information related files - path, image data
	 * @param fileMetaDataVO
	 * @return row id of the inserted row
	 */

	public long addFileMetaDataVO(FileMetaDataVO fileMetaDataVO) 
	{
		String filePath = fileMetaDataVO.getFilePath();

		// Strips a leading /mnt before storing: /mnt/sdcard/a.jpg becomes /sdcard/a.jpg, and the
		// caller's object is changed to match.
		if (filePath.startsWith("/mnt")) { //$NON-NLS-1$
			filePath = filePath.substring("/mnt".length()); //$NON-NLS-1$
		}

		fileMetaDataVO.setFilePath(filePath);

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FILE_PATH, fileMetaDataVO.getFilePath());
		initialValues.put(KEY_IMAGE_DATA, fileMetaDataVO.getImageData());
		initialValues.put(KEY_IS_IMAGE, fileMetaDataVO.getIsImage());
		// Returns the new row id, or -1 if the insert fails.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/*
	 * For deleting the file metadata info from the table
	 */

	public long removeFileMetaDataVO(String path)
	{
		// Deletes every row whose path matches exactly and returns how many were removed; stored
		// paths never keep a leading /mnt, so a path that still has one matches nothing.
		return db.delete(DATABASE_TABLE,KEY_FILE_PATH + " = ?",new String[] { path });	 //$NON-NLS-1$
	}

	/*
	 * @return ArrayList of FileMetaDataVO
	 */
	public ArrayList<FileMetaDataVO> getAllFiles()
	{
		ArrayList<FileMetaDataVO> collFileMetaDataVO = new ArrayList<FileMetaDataVO>();
		// Takes its handle straight from the helper, so this method works without a prior open().
		SQLiteDatabase db = dBHelper.getWritableDatabase();
		// The row id is not selected, so returned objects carry only path, image data and flag.
		Cursor c = db.query
				( 
						DATABASE_TABLE,
						new String[]
						           {
								KEY_FILE_PATH, 
								KEY_IMAGE_DATA, 
								KEY_IS_IMAGE 
						           },
						           null, 
						           null, null, null, null
				);
		// moveToFirst returns false on an empty table, which gives an empty list.
		boolean hasMoreRecords = c.moveToFirst();
		while (hasMoreRecords) {
			FileMetaDataVO fileMetaDataVO = new FileMetaDataVO();
			fileMetaDataVO.setFilePath(c.getString(0));
			fileMetaDataVO.setImageData(c.getString(1));
			fileMetaDataVO.setIsImage(c.getString(2));

			collFileMetaDataVO.add(fileMetaDataVO);
			hasMoreRecords = c.moveToNext();
		}
		c.close();
		db.close();
		return collFileMetaDataVO;
	}
	
}
