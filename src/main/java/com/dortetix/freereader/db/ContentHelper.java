/*
 * Caches chapter lists in one SQLite table, scoping every query, delete and insert to this
 * instance's bookKey. Reads return the book's rows in _id order, and a write swaps the book's
 * whole list inside one transaction. Every method closes the helper in finally, so each call opens
 * the database again.
 */
package com.dortetix.freereader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortetix.freereader.entity.OnlineChapterInfo;

import java.util.ArrayList;
import java.util.List;

/** The cached chapter list of one book ("cm_" + onlineID or "ys_" + gid); all books share one table.
 * AppData makes one per call, so each method closes the database when done. */
public class ContentHelper extends SQLiteOpenHelper {

	private static final String TABLE = "chapters";
	private final String bookKey;

	public ContentHelper(Context context, String bookKey) {
		// All books share contents.db at schema version 1; raising the version runs onUpgrade,
		// which discards every cached chapter of every book.
		super(context, "contents.db", null, 1);
		this.bookKey = bookKey;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " bookkey TEXT NOT NULL, id INTEGER, chapterid TEXT, name TEXT, type INTEGER, nid INTEGER)");
		// The bookkey index serves the per-book WHERE clause that every method uses.
		db.execSQL("CREATE INDEX chapters_book ON " + TABLE + " (bookkey)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** The chapters in the order they were inserted. */
	public ArrayList<OnlineChapterInfo> getChapterList() {
		ArrayList<OnlineChapterInfo> list = new ArrayList<OnlineChapterInfo>();
		// Ordering by _id returns chapters in insert order, since AUTOINCREMENT ids only grow.
		Cursor c = getReadableDatabase().query(TABLE, null, "bookkey = ?",
				new String[] { bookKey }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				OnlineChapterInfo info = new OnlineChapterInfo();
				// Column indexes are looked up by name so they do not depend on column order; a
				// renamed column throws rather than reading the wrong field.
				info.id = c.getInt(c.getColumnIndexOrThrow("id"));
				info.chapterid = c.getString(c.getColumnIndexOrThrow("chapterid"));
				info.name = c.getString(c.getColumnIndexOrThrow("name"));
				info.type = c.getInt(c.getColumnIndexOrThrow("type"));
				info.nid = c.getInt(c.getColumnIndexOrThrow("nid"));
				list.add(info);
			}
		} finally {
			c.close();
			close();
		}
		return list;
	}

	/** Callers pass the book's whole list (the cached chapters plus new ones): it replaces the cache. */
	public void insertChapterList(List<OnlineChapterInfo> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Delete and inserts share one transaction: an exception before
			// setTransactionSuccessful rolls back to the previous list, and an empty list leaves
			// the book with no cached chapters.
			db.delete(TABLE, "bookkey = ?", new String[] { bookKey });
			for (OnlineChapterInfo info : list) {
				ContentValues cv = new ContentValues();
				cv.put("bookkey", bookKey);
				cv.put("id", info.id);
				cv.put("chapterid", info.chapterid);
				cv.put("name", info.name);
				cv.put("type", info.type);
				cv.put("nid", info.nid);
				db.insert(TABLE, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * Counts the book's cached chapters without loading them; 0 when nothing is cached.
	 */
	public int fetchPlacesCount() {
		try {
			return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "bookkey = ?",
					new String[] { bookKey });
		} finally {
			close();
		}
	}
}
