/*
 * Starts BoyiService under Robolectric and observes its startup work only through log lines and
 * stored data. With a logged-in user the service syncs the shelf with the server. With nobody
 * logged in it checks the shelved books for new chapters. Both tests share book, waitLog and
 * assertShelf from UpdataNetUtilTest.
 */
package com.dortetix.freereader.service;

import static com.dortetix.freereader.util.UpdataNetUtilTest.book;
import static com.dortetix.freereader.util.UpdataNetUtilTest.assertShelf;
import static com.dortetix.freereader.util.UpdataNetUtilTest.waitLog;
import static org.junit.Assert.assertEquals;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class BoyiServiceTest extends ServerTest {

	@Test
	public void loggedInSyncsShelf() throws Exception {
		// The book goes into the uid "0" store before register runs, so the shelf that register's
		// login then holds comes only from that store.
		AppData.getUidDataHelper("0").insertBookList(Arrays.asList(book(1001, 1)));
		register("reader", "secret");
		// Logs from registering are dropped so that waitLog matches only the shelf answer set off
		// by create.
		ShadowLog.clear();
		Robolectric.buildService(BoyiService.class).create();
		// no shelf on the server yet: the guest's books become the user's
		waitLog("更新书架--{");
		assertShelf(1001);
	}

	@Test
	public void loggedOutChecksBookUpdates() throws Exception {
		AppData.getDataHelper().insertBookList(Arrays.asList(book(1001, 1)));
		ServiceController<BoyiService> service = Robolectric.buildService(BoyiService.class).create();
		waitLog("updatautilbooks");
		// isUpdate is 1 because the stored book says 1 chapter and the server's answer reports
		// more.
		assertEquals(1, AppData.getDataHelper().getBookItem(1001).isUpdate);
		service.destroy();
	}
}
