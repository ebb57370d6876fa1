/*
 * Checks FileBrowserActivity against files made under Robolectric's external storage: moving into
 * folders, listing only folders and .txt files, going back, and importing a .txt into the shelf.
 * An import must add the book, send the add-book broadcast, show a toast, set RESULT_OK and finish
 * the activity.
 */
package com.dortetix.freereader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.util.BroadcastReceiverAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

	/**
	 * Clicks a row, then joins every row's text with commas, so the listing after the click can be
	 * compared as one string.
	 */
	private static String tap(ListView lv, int position) {
		lv.performItemClick(null, position, 0);
		String rows = "";
		for (int i = 0; i < lv.getCount(); i++) {
			rows += lv.getItemAtPosition(i) + ",";
		}
		return rows;
	}

	@Test
	public void browsesFoldersAndImportsATxt() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "dir");
		new File(dir, "sub").mkdirs();
		new File(dir, "sub/a.txt").createNewFile();
		new File(dir, "b.pdf").createNewFile();
		new File(dir, "C.txt").createNewFile();
		Activity a = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.file_browser_lv);

		// Row 0 of the starting listing leads into dir. There the up entry comes first, b.pdf is
		// left out, and the folder, marked with "/", comes before the file.
		assertEquals("..上一级,sub/,C.txt,", tap(lv, 0));
		assertEquals(dir.getAbsolutePath(), ((TextView) a.findViewById(R.id.file_browser_path_tv)).getText().toString());
		// Row 1 is sub/, whose only entry after the up row is a.txt.
		assertEquals("..上一级,a.txt,", tap(lv, 1));
		// Back goes from sub up to dir, so row 2 is C.txt again and clicking it imports the file.
		a.onBackPressed();
		tap(lv, 2);

		BookItem b = AppData.getDataHelper().getBookShelfList().get(0);
		// An imported file becomes a local book: onlineID -2, the file name without ".txt" as its
		// name, and the absolute path as detailUrl.
		assertEquals("-2 C " + new File(dir, "C.txt").getAbsolutePath(), b.onlineID + " " + b.name + " " + b.detailUrl);
		assertEquals(BroadcastReceiverAction.upDataShelfAddBook,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backAtTheTopFolderFinishes() {
		Activity a = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
		// At the starting folder, back finishes the activity instead of moving up.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
