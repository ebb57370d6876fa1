/*
 * Checks LocalSearchActivity's search over the current user's shelf. A blank query is refused with
 * a toast, and a query is trimmed and split into words. Every word must appear in a book's name or
 * author, ignoring case. A hit opens BookDetialWeb and no hit shows a toast.
 */
package com.dortetix.freereader.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.bookshelf.util.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalSearchActivityTest {

	private static BookItem book(int onlineID, String name, String author) {
		BookItem b = new BookItem();
		b.onlineID = onlineID;
		b.name = name;
		b.author = author;
		return b;
	}

	private LocalSearchActivity a;

	/**
	 * Enters the text, presses search, then joins the rows with commas; each row reads "name -
	 * author".
	 */
	private String search(String query) {
		((EditText) a.findViewById(R.id.local_search_et)).setText(query);
		a.findViewById(R.id.local_search_bt).performClick();
		ListView lv = (ListView) a.findViewById(R.id.local_search_lv);
		String rows = "";
		for (int i = 0; i < lv.getCount(); i++) {
			rows += lv.getItemAtPosition(i) + ",";
		}
		return rows;
	}

	@Test
	public void findsShelfBooksByNameOrAuthor() {
		a = Robolectric.buildActivity(LocalSearchActivity.class).setup().get();
		// A query of spaces only counts as empty, so the refusal toast shows and no rows appear.
		assertEquals("", search("   "));
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		AppData.getDataHelper().insertBookList(Arrays.asList(book(1001, "Star Road", "Lin Mo"),
				book(1002, "海边", "lin feng"), book(1003, "星河", "王五")));

		assertEquals("星河 - 王五,", search(" 星河 "));
		// "LIN" matches "Lin Mo" and "lin feng" regardless of case, while 王五 does not contain it.
		assertEquals("Star Road - Lin Mo,海边 - lin feng,", search("LIN"));
		// every word must be in the name or the author
		assertEquals("Star Road - Lin Mo,", search("lin  star"));
		((ListView) a.findViewById(R.id.local_search_lv)).performItemClick(null, 0, 0);
		assertEquals("com.dortetix.freereader.ui.bookstore.BookDetialWeb",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// No book has both "lin" and 星河, so the list is empty and the not-found toast shows.
		assertEquals("", search("lin 星河"));
		assertEquals("没有找到相关书籍", ShadowToast.getTextOfLatestToast());
	}
}
