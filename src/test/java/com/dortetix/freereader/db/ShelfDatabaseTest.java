/*
 * Exercises DataHelper shelves and ContentHelper chapter caches, obtained per uid or per book id
 * from AppData, on Robolectric's database. The tests cover keeping users apart, the online and
 * yisou filters, and that long and string fields survive storage. They also cover replacing on
 * insert, count-only updates, dropping online books while keeping local ones, and keeping the
 * chapter cache ordered and free of duplicates for each book and each source.
 */
package com.dortetix.freereader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.entity.OnlineChapterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShelfDatabaseTest {

	/**
	 * In these tests a positive onlineID is an online book, -1 with a gid is a yisou book, and -2
	 * is a local book.
	 */
	private static BookItem book(int onlineID, int gid, String name) {
		BookItem b = new BookItem();
		b.onlineID = onlineID;
		b.gid = gid;
		b.name = name;
		return b;
	}

	/** Sorted names, so that a duplicate shows. */
	private static String names(List<BookItem> list) {
		List<String> names = new ArrayList<String>();
		for (BookItem b : list) {
			names.add(b.name);
		}
		Collections.sort(names);
		return names.toString();
	}

	@Test
	public void shelvesArePerUserAndFiltered() {
		DataHelper guest = AppData.getUidDataHelper("0");
		DataHelper user = AppData.getUidDataHelper("42");
		BookItem online = book(7, 0, "online");
		// 5000000000 exceeds the int range of 2147483647, so reading it back intact shows the
		// value is kept as a long.
		online.chapterTotal = 5000000000L;
		online.folderID = "f1";
		online.lastDate = 123L;
		guest.insertBookList(Arrays.asList(online, book(-1, 5, "yisou"), book(-2, 0, "local")));
		user.insertBookList(Arrays.asList(book(8, 0, "other")));

		assertEquals("[local, online, yisou]", names(guest.getBookShelfList()));
		// nobody is logged in: the app's shelf is uid "0"
		assertEquals("[local, online, yisou]", names(AppData.getDataHelper().getBookShelfList()));
		assertEquals("[other]", names(user.getBookShelfList()));
		// Only the positive-id book counts as online; getonLineOrYSBookList adds the yisou one;
		// the local book is in neither.
		assertEquals("[online]", names(guest.getonLineBookList()));
		assertEquals("[online, yisou]", names(guest.getonLineOrYSBookList()));
		assertTrue(guest.foundBookOnline(7));
		// foundBookOnline looks only at its own uid's shelf.
		assertFalse(user.foundBookOnline(7));

		BookItem stored = guest.getBookItem(7);
		assertEquals(5000000000L, stored.chapterTotal);
		assertEquals("f1", stored.folderID);
		assertEquals(123L, stored.lastDate);
	}

	@Test
	public void insertReplacesUpdateCountsDeleteKeepsLocal() {
		DataHelper shelf = AppData.getUidDataHelper("42");
		shelf.insertBookList(Arrays.asList(book(7, 0, "old"), book(-1, 5, "ys"), book(-2, 0, "local")));
		// Worked trace: id 7 "old" is replaced by "new", yisou gid 5 "ys" by "ys2", local "local"
		// stays single, and gid 6 adds "ys3", giving four entries; sorting the names would expose
		// any duplicate.
		shelf.insertBookList(Arrays.asList(book(7, 0, "new"), book(-1, 5, "ys2"),
				book(-2, 0, "local"), book(-1, 6, "ys3")));
		assertEquals("[local, new, ys2, ys3]", names(shelf.getBookShelfList()));

		// Changes chapterTotal, isUpdate and status while keeping the stored name.
		shelf.updateOnlineBookOnlyCount(7, 50L, 1, 2);
		BookItem b = shelf.getBookItem(7);
		assertEquals(50L, b.chapterTotal);
		assertEquals(1, b.isUpdate);
		assertEquals(2, b.status);
		assertEquals("new", b.name);

		// Both the online and the yisou books go, and the local one stays.
		shelf.deleteAllOnline();
		assertEquals("[local]", names(shelf.getBookShelfList()));
		// A missing id still yields an item, with chapterTotal 0, rather than failing.
		BookItem missing = shelf.getBookItem(7);
		assertEquals(0L, missing.chapterTotal);
		assertFalse(shelf.foundBookOnline(7));
	}

	private static OnlineChapterInfo chapter(int id, String name) {
		OnlineChapterInfo c = new OnlineChapterInfo();
		c.id = id;
		c.name = name;
		return c;
	}

	@Test
	public void chapterCacheKeepsOrderWithoutDuplicates() {
		ContentHelper cache = AppData.getContentHelper(7);
		cache.insertChapterList(Arrays.asList(chapter(0, "e"), chapter(1, "d"), chapter(2, "c")));
		assertEquals(3, cache.fetchPlacesCount());

		// as ChapterListHelper does: the cached list plus the new chapters
		ArrayList<OnlineChapterInfo> more = cache.getChapterList();
		more.add(chapter(3, "b"));
		more.add(chapter(4, "a"));
		cache.insertChapterList(more);
		assertEquals(5, cache.fetchPlacesCount());
		ArrayList<OnlineChapterInfo> got = cache.getChapterList();
		// Order follows id: ids 0 to 4 carry names e down to a.
		for (int i = 0; i < 5; i++) {
			assertEquals(i, got.get(i).id);
			assertEquals(String.valueOf((char) ('e' - i)), got.get(i).name);
		}
		// The yisou cache for the same id and the cache of another book are separate and still
		// empty.
		assertEquals(0, AppData.getYSContentHelper(7).fetchPlacesCount());
		assertEquals(0, AppData.getContentHelper(8).fetchPlacesCount());
	}
}
