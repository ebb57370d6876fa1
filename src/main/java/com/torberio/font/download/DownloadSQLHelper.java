/*
 * Keeps a table of unfinished downloads, keyed by URL and save path, each with its downloadObj
 * serialized when it can be. Downloader saves a row when its thread starts, and deletes it on
 * success, failure or cancel. getDownloadInfos rebuilds a DownloadInfo from every row, with the
 * default status and no progress. init must run before any query, because it sets db.
 */
package com.torberio.font.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dortetix.freereader.util.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The unfinished downloads (added when one starts, removed when it ends), so that they can be
 * taken up again after a restart.
 */
public class DownloadSQLHelper {
	private static final String TAG = "DownloadSQLHelper";
	private static final String TABLE = "download_list";
	private static final String WHERE = "url=? AND save_path=?";
	/**
	 * Created lazily with no Context, so init has to be called on it separately.
	 */
	private static DownloadSQLHelper instance;
	private static DownloadDBHelper dbHelper;
	private static Context dbContext;
	private DownloadDBHelper db;

	public static synchronized DownloadSQLHelper getInstance() {
		if (instance == null) {
			instance = new DownloadSQLHelper();
		}
		return instance;
	}

	/** The one database helper both SQL helpers share, so that their writes take turns. */
	static synchronized DownloadDBHelper openHelper(Context context) {
		if (dbContext != context) {
			if (dbHelper != null) {
				dbHelper.close();
			}
			dbContext = context;
			dbHelper = new DownloadDBHelper(context);
		}
		return dbHelper;
	}

	public void init(Context context) {
		db = openHelper(context);
	}

	public static String getCreateTableSQL() {
		// The composite key allows one row per URL and path, so saving again overwrites that row.
		return "CREATE TABLE " + TABLE
				+ " (url TEXT, save_path TEXT, download_obj BLOB, PRIMARY KEY (url, save_path))";
	}

	public List<DownloadInfo> getDownloadInfos() {
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		Cursor c = db.getReadableDatabase().query(TABLE,
				new String[] {"url", "save_path", "download_obj"}, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				DownloadInfo info = new DownloadInfo(c.getString(0), c.getString(1));
				// The blob is null when the object was missing or not Serializable at save time.
				byte[] obj = c.getBlob(2);
				if (obj != null) {
					try {
						info.setDownloadObj(new ObjectInputStream(new ByteArrayInputStream(obj)).readObject());
					} catch (Exception e) {
						DebugLog.e(TAG, "downloadObj: " + e);
					}
				}
				infos.add(info);
			}
		} finally {
			c.close();
		}
		return infos;
	}

	void save(DownloadInfo info) throws IOException {
		byte[] obj = null;
		// instanceof is false for null, so a missing object is stored as a null blob just like a
		// non-serializable one.
		if (info.getDownloadObj() instanceof Serializable) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(info.getDownloadObj());
			// Closing flushes the object stream's buffer before the bytes are taken.
			out.close();
			obj = bytes.toByteArray();
		}
		ContentValues v = new ContentValues();
		v.put("url", info.getUrlStr());
		v.put("save_path", info.getSavePath());
		v.put("download_obj", obj);
		// replace inserts, or overwrites the row whose URL and path already exist.
		db.getWritableDatabase().replace(TABLE, null, v);
	}

	void delete(DownloadInfo info) {
		db.getWritableDatabase().delete(TABLE, WHERE, new String[] {info.getUrlStr(), info.getSavePath()});
	}
}
