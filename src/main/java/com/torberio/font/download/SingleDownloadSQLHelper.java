/*
 * Keeps each download's written byte count in the shared database, keyed by URL and save path.
 * Downloader reads it once before connecting, overwrites it after every chunk, and deletes it on
 * success or cancel. Pause and failure leave it in place, so the next start resumes from it. init
 * must run first to set db.
 */
package com.torberio.font.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Each download's progress: the bytes already written to its file.
 */
public class SingleDownloadSQLHelper {
	private static final String TABLE = "single_download";
	private static final String WHERE = "url=? AND save_path=?";
	private static SingleDownloadSQLHelper instance;
	private DownloadDBHelper db;

	public static synchronized SingleDownloadSQLHelper getInstance() {
		if (instance == null) {
			instance = new SingleDownloadSQLHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Shares DownloadSQLHelper's database helper, so both tables go through one connection
		// object.
		db = DownloadSQLHelper.openHelper(context);
	}

	public static String getCreateTableSQL() {
		return "CREATE TABLE " + TABLE
				+ " (url TEXT, save_path TEXT, load_size INTEGER, PRIMARY KEY (url, save_path))";
	}

	/** The bytes recorded for this download, 0 when none. */
	long getLoadSize(DownloadInfo info) {
		Cursor c = db.getReadableDatabase().query(TABLE, new String[] {"load_size"}, WHERE,
				new String[] {info.getUrlStr(), info.getSavePath()}, null, null, null);
		try {
			// No row gives 0, which makes the download start from the first byte.
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	void save(DownloadInfo info) {
		ContentValues v = new ContentValues();
		v.put("url", info.getUrlStr());
		v.put("save_path", info.getSavePath());
		v.put("load_size", info.getLoadSize());
		// replace keeps a single row per download, holding the latest count.
		db.getWritableDatabase().replace(TABLE, null, v);
	}

	void delete(DownloadInfo info) {
		db.getWritableDatabase().delete(TABLE, WHERE, new String[] {info.getUrlStr(), info.getSavePath()});
	}
}
