/*
 * Stores bookshelf rows for one uid in a single table; values derives a bookkey for each book so
 * that UNIQUE(uid, bookkey) recognises the same book across inserts. Every read goes through
 * query, which always prepends the uid filter, maps each column onto a BookItem and returns rows
 * in _id order. Writes that take a list run inside one transaction. onlineID chooses the key form:
 * -1 gives a Yisou key, -2 a local file key, anything else an online key.
 */
package com.dortetix.freereader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortetix.freereader.bookshelf.util.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf of one user: every user's books live in one table, told apart by uid
 * ("0" is the shelf of nobody logged in). AppData makes one per call, so each method
 * closes the database when done.
 */
public class DataHelper extends SQLiteOpenHelper {

	private static final String TABLE = "bookshelf";
	private final String uid;

	public DataHelper(Context context, String uid) {
		// Raising the version runs onUpgrade, which drops every user's shelf.
		super(context, "bookshelf.db", null, 1);
		this.uid = uid;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// bookkey: one row per book and user, so that inserting a book again replaces it
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " uid TEXT NOT NULL, bookkey TEXT NOT NULL, onlineID INTEGER, gid INTEGER,"
				+ " nid INTEGER, name TEXT, author TEXT, description TEXT, status INTEGER,"
				+ " chapterTotal INTEGER, coverUrl TEXT, detailUrl TEXT, isUpdate INTEGER,"
				+ " lastChapterPos INTEGER, lastPosition INTEGER, lastDate INTEGER,"
				+ " timeStamp INTEGER, folderID TEXT, folderName TEXT, orderId INTEGER,"
				+ " folderOrder INTEGER, UNIQUE (uid, bookkey))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public List<BookItem> getBookShelfList() {
		// An empty condition selects every book of this uid.
		return query("", null);
	}

	/** The online books (not Yisou, not local files). */
	public List<BookItem> getonLineBookList() {
		return query(" AND onlineID > 0", null);
	}

	/** Everything but the local file books. */
	public List<BookItem> getonLineOrYSBookList() {
		return query(" AND onlineID != -2", null);
	}

	/** The stored book, or an empty BookItem when it is not on the shelf. */
	public BookItem getBookItem(int onlineID) {
		// Only the oldest match is returned; passing -1 or -2 matches any Yisou or local file book
		// of this shelf.
		List<BookItem> list = query(" AND onlineID = ?", String.valueOf(onlineID));
		// Callers get a new empty BookItem rather than null, so they must test its fields to know
		// whether it was found.
		return list.isEmpty() ? new BookItem() : list.get(0);
	}

	public boolean foundBookOnline(int onlineID) {
		try {
			// Counts rather than loads rows; true for any row of this uid with that onlineID.
			return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE,
					"uid = ? AND onlineID = ?", new String[] { uid, String.valueOf(onlineID) }) > 0;
		} finally {
			close();
		}
	}

	/** Adds the books to this shelf; a book already on it is replaced. */
	public void insertBookList(List<BookItem> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (BookItem b : list) {
				// CONFLICT_REPLACE deletes the row with the same uid and bookkey and inserts a new
				// one, so a re-added book gets a new _id and moves to the end of query order.
				db.insertWithOnConflict(TABLE, null, values(b), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * Changes only these three columns; reading position, folder and order stay. Nothing changes
	 * when the book is not on this shelf.
	 */
	public void updateOnlineBookOnlyCount(int onlineID, long chapterTotal, int isUpdate, int status) {
		ContentValues cv = new ContentValues();
		cv.put("chapterTotal", chapterTotal);
		cv.put("isUpdate", isUpdate);
		cv.put("status", status);
		getWritableDatabase().update(TABLE, cv, "uid = ? AND onlineID = ?",
				new String[] { uid, String.valueOf(onlineID) });
		close();
	}

	/** Removes the online and Yisou books of this shelf; local file books stay. */
	public void deleteAllOnline() {
		// -2 is the local file kind, the same marker values uses for file_ keys.
		getWritableDatabase().delete(TABLE, "uid = ? AND onlineID != -2", new String[] { uid });
		close();
	}

	/** Removes these books from this shelf. */
	public void deleteBookList(List<BookItem> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (BookItem b : list) {
				// The key is rebuilt through values, so each BookItem must carry the same
				// onlineID, gid, detailUrl or name it was inserted with, or its row is not found.
				db.delete(TABLE, "uid = ? AND bookkey = ?",
						new String[] { uid, values(b).getAsString("bookkey") });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * and is appended right after the uid filter and must start with " AND "; arg fills its one
	 * placeholder, or is null when there is none.
	 */
	private List<BookItem> query(String and, String arg) {
		String[] args = arg == null ? new String[] { uid } : new String[] { uid, arg };
		List<BookItem> list = new ArrayList<BookItem>();
		// A null projection reads every column, and _id order keeps books in insertion order.
		Cursor c = getReadableDatabase().query(TABLE, null, "uid = ?" + and, args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				BookItem b = new BookItem();
				b.onlineID = c.getInt(c.getColumnIndexOrThrow("onlineID"));
				b.gid = c.getInt(c.getColumnIndexOrThrow("gid"));
				b.nid = c.getInt(c.getColumnIndexOrThrow("nid"));
				b.name = c.getString(c.getColumnIndexOrThrow("name"));
				b.author = c.getString(c.getColumnIndexOrThrow("author"));
				b.description = c.getString(c.getColumnIndexOrThrow("description"));
				b.status = c.getInt(c.getColumnIndexOrThrow("status"));
				b.chapterTotal = c.getLong(c.getColumnIndexOrThrow("chapterTotal"));
				b.coverUrl = c.getString(c.getColumnIndexOrThrow("coverUrl"));
				b.detailUrl = c.getString(c.getColumnIndexOrThrow("detailUrl"));
				b.isUpdate = c.getInt(c.getColumnIndexOrThrow("isUpdate"));
				b.lastChapterPos = c.getInt(c.getColumnIndexOrThrow("lastChapterPos"));
				b.lastPosition = c.getInt(c.getColumnIndexOrThrow("lastPosition"));
				b.lastDate = c.getLong(c.getColumnIndexOrThrow("lastDate"));
				b.timeStamp = c.getLong(c.getColumnIndexOrThrow("timeStamp"));
				b.folderID = c.getString(c.getColumnIndexOrThrow("folderID"));
				b.folderName = c.getString(c.getColumnIndexOrThrow("folderName"));
				b.orderId = c.getInt(c.getColumnIndexOrThrow("orderId"));
				b.folderOrder = c.getInt(c.getColumnIndexOrThrow("folderOrder"));
				list.add(b);
			}
		} finally {
			c.close();
			close();
		}
		return list;
	}

	/**
	 * Worked keys: onlineID 12 gives cm_12; onlineID -1 with gid 7 gives ys_7; onlineID -2 with a
	 * null detailUrl and name a gives file_a.
	 */
	private ContentValues values(BookItem b) {
		// the same online book: same onlineID; Yisou: same gid; local file: same path (detailUrl) or name
		String key = b.onlineID == -1 ? "ys_" + b.gid
				: b.onlineID == -2 ? "file_" + (b.detailUrl != null ? b.detailUrl : b.name)
				: "cm_" + b.onlineID;
		ContentValues cv = new ContentValues();
		// uid comes from this helper, not the BookItem, so the book lands on this helper's shelf.
		cv.put("uid", uid);
		cv.put("bookkey", key);
		cv.put("onlineID", b.onlineID);
		cv.put("gid", b.gid);
		cv.put("nid", b.nid);
		cv.put("name", b.name);
		cv.put("author", b.author);
		cv.put("description", b.description);
		cv.put("status", b.status);
		cv.put("chapterTotal", b.chapterTotal);
		cv.put("coverUrl", b.coverUrl);
		cv.put("detailUrl", b.detailUrl);
		cv.put("isUpdate", b.isUpdate);
		cv.put("lastChapterPos", b.lastChapterPos);
		cv.put("lastPosition", b.lastPosition);
		cv.put("lastDate", b.lastDate);
		cv.put("timeStamp", b.timeStamp);
		cv.put("folderID", b.folderID);
		cv.put("folderName", b.folderName);
		cv.put("orderId", b.orderId);
		cv.put("folderOrder", b.folderOrder);
		return cv;
	}
}
