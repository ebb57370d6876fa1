package com.torberio.font.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DownloadDBHelper extends SQLiteOpenHelper {

	/**
	 * In order to make the upgrade of the database to effect, 
	 * you can not modify the table of creation sql, if you really need to change, 
	 * please modify DB_VERSION, then upgrade
     */

	private static final String DOWNLOAD_DB_NAME = "download_db";	
	/**
	 * Raise this when either create-table SQL changes, and add the matching step to onUpgrade.
	 */
	private static final int DB_VERSION = 2;

	public DownloadDBHelper(Context context) {
		super(context, DOWNLOAD_DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	   db.execSQL(SingleDownloadSQLHelper.getCreateTableSQL());
       db.execSQL(DownloadSQLHelper.getCreateTableSQL());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 is handled, adding the DownloadSQLHelper table. Other version
		// pairs leave the schema as it is.
		if(oldVersion == 1 && newVersion == 2){


            db.execSQL(DownloadSQLHelper.getCreateTableSQL());
        }


	}
}
