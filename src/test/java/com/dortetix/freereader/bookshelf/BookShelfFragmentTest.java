/*
 * Drives the shelf tab of MainActivity. Books are first written to the current user's database,
 * and only then is the activity built, so the fragment loads them. The first SpringBoardPage is
 * then read and tapped. The tests cover ordering and folder grouping, opening and closing a folder
 * with its blurred title cover, selecting and deleting in jiggle mode, reloading on the add-book
 * broadcast and for another user on resume, and what a tap does for online and for local books.
 */
package com.dortetix.freereader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.MainActivity;
import com.dortetix.freereader.R;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.bookshelf.util.FolderInfo;
import com.dortetix.freereader.bookshelf.util.SpringBoardPage;
import com.dortetix.freereader.ui.bookstore.BookDetialWeb;
import com.dortetix.freereader.util.BroadcastReceiverAction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private BookShelfFragment shelf;

	/**
	 * folderName copies folderID, so a folder's label is its id; detailUrl holds the name, so the
	 * detail intent can be checked.
	 */
	private static BookItem book(int onlineID, String name, String folderID, long time) {
		BookItem b = new BookItem();
		b.onlineID = onlineID;
		b.name = name;
		b.folderID = folderID;
		b.folderName = folderID;
		b.timeStamp = time;
		b.detailUrl = "http://127.0.0.1/book/" + name;
		return b;
	}

	/**
	 * The insert must come before setup, because setup loads the shelf. The fragment is item 0 of
	 * the pager adapter, and idle lets its posted loading run before page 0 is read.
	 */
	private SpringBoardPage start(BookItem... books) {
		AppData.getDataHelper().insertBookList(Arrays.asList(books));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewapger);
		shelf = (BookShelfFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		return shelf.getPage(0, false);
	}

	/**
	 * Folder entries also cast to BookItem here and give their name, which is the folder id, as
	 * "f" in the first test.
	 */
	private static String names(SpringBoardPage page) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < page.getAdapter().getCount(); i++) {
			names.add(((BookItem) page.getAdapter().getItem(i)).name);
		}
		return names.toString();
	}

	private static void tap(SpringBoardPage page, int i) {
		// The child view at i is passed along with position and id i; the idle afterwards runs
		// whatever the click posted.
		page.performItemClick(page.getChildAt(i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the database rather than the page, so it shows what a delete really removed.
	 */
	private static String shelfNames() {
		List<String> names = new ArrayList<String>();
		for (BookItem b : AppData.getDataHelper().getBookShelfList()) {
			names.add(b.name);
		}
		return names.toString();
	}

	@Test
	public void shelfShowsFoldersOpensThemAndDeletesSelectedBooks() {
		BookItem updated = book(11, "甲", null, 1);
		updated.isUpdate = 1;
		// Worked trace: 丁 has time 4, folder f's newest book 丙 has time 3 and 甲 has time 1, giving
		// [丁, f, 甲]; 乙 and 丙 merge into f with 2 icons; 甲's isUpdate of 1 shows the update badge
		// at position 2.
		SpringBoardPage page = start(updated, book(12, "乙", "f", 2), book(13, "丙", "f", 3), book(-2, "丁", null, 4));
		// newest first, the folder at the place of its newest book
		assertEquals("[丁, f, 甲]", names(page));
		assertEquals(2, ((FolderInfo) page.getAdapter().getItem(1)).getIcons().size());
		assertEquals(View.VISIBLE, page.getChildAt(2).findViewById(R.id.shelf_item_update).getVisibility());

		View blur = activity.findViewById(R.id.title_layout);
		// Position 1 is the folder: opening it sets mFolderView and shows title_layout with a
		// background.
		tap(page, 1);
		assertNotNull(shelf.mFolderView);
		assertEquals(View.VISIBLE, blur.getVisibility());
		assertNotNull(blur.getBackground());
		// the blurred cover is the title bar it lies over, on the first open too
		assertEquals(activity.findViewById(R.id.main_top_menu).getHeight(), activity.bitmap.getHeight());
		// title_layout_image2 closes the folder, clearing mFolderView and hiding the cover again.
		activity.findViewById(R.id.title_layout_image2).performClick();
		assertNull(shelf.mFolderView);
		assertEquals(View.GONE, blur.getVisibility());

		// A long click enters jiggle mode and shows the bottom selection bar.
		page.getChildAt(2).performLongClick();
		assertTrue(page.isJigging());
		assertEquals(View.VISIBLE, shelf.shelf_bottom_selcele.getVisibility());
		// Tapping 2 selects 甲, and tapping 0 twice selects and then unselects 丁, so only 甲 keeps
		// its check mark.
		tap(page, 2);
		tap(page, 0);
		tap(page, 0);
		assertEquals(View.VISIBLE, page.getChildAt(2).findViewById(R.id.shelf_item_check).getVisibility());
		assertEquals(View.GONE, page.getChildAt(0).findViewById(R.id.shelf_item_check).getVisibility());
		// Delete removes only 甲 from the database, reloads the page to [丁, f] and leaves jiggle
		// mode.
		activity.findViewById(R.id.shelf_delete_tv).performClick();
		assertEquals("[乙, 丙, 丁]", shelfNames());
		assertEquals("[丁, f]", names(page));
		assertFalse(page.isJigging());
		assertEquals(View.GONE, shelf.shelf_bottom_selcele.getVisibility());
	}

	@Test
	public void shelfReloadsOnAddBookAndForTheNewUserOnReturn() {
		SpringBoardPage page = start(book(11, "甲", null, 1));
		// A non-null bitmap set here lets the test see the broadcast handling clear it.
		activity.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// A book inserted after start stays hidden until the broadcast reloads the page; with time
		// 5, 戊 goes first.
		AppData.getDataHelper().insertBookList(Arrays.asList(book(14, "戊", null, 5)));
		activity.sendBroadcast(new Intent(BroadcastReceiverAction.upDataShelfAddBook));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[戊, 甲]", names(page));
		assertNull(activity.bitmap);
		// a user logged in elsewhere: back on the main screen, the shelf is theirs
		AppData.getCurrentUser().setID("7");
		AppData.getCurrentUser().setLogin(true);
		// Going through pause and resume makes the shelf reload for uid "7", whose shelf is empty.
		controller.pause().resume();
		assertEquals("[]", names(page));
	}

	@Test
	public void onlineBookOpensDetailLocalBookIsRefused() throws Exception {
		// The order is [丁, 甲]. Tapping 1 opens 甲, an online book with id 11, in BookDetialWeb with
		// its url and a bookItem JSON carrying articleid 11. Tapping 0 is 丁, whose onlineID is -2:
		// it only raises the refusal toast and starts no activity.
		SpringBoardPage page = start(book(11, "甲", null, 1), book(-2, "丁", null, 4));
		tap(page, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetialWeb.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://127.0.0.1/book/甲", detail.getStringExtra("url"));
		assertEquals(11, new JSONObject(detail.getStringExtra("bookItem")).getInt("articleid"));
		tap(page, 0);
		assertEquals("暂不支持打开本地书籍", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
