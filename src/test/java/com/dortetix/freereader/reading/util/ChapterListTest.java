/*
 * Runs ChapterListHelper against the local backend and records the what codes the client posts to
 * a main-looper handler. Each open clears the helper's static field so it starts like a fresh
 * reader, then the chapter cache is checked. A separate test serves fixed bodies from a JDK
 * HttpServer to see how GetDirectoryUtil treats empty, non-success and truncated answers.
 */
package com.dortetix.freereader.reading.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.Config;
import com.dortetix.freereader.ServerTest;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.entity.OnlineChapterInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChapterListTest extends ServerTest {
	/**
	 * Filled by the handler and drained by open, so each open returns only the messages of its own
	 * call.
	 */
	final List<Integer> msgs = new ArrayList<Integer>();
	Context app;

	@Before
	public void listen() {
		app = AppData.getApplicationInstance();
		// The handler sits on the main looper, so messages are only delivered when open idles it.
		AppData.getClient().setCallBackHander(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				msgs.add(m.what);
			}
		});
	}

	/** Opens the book's chapter list as the reader does on a new start; returns the messages sent. */
	List<Integer> open(int onlineID, int gid, long total) {
		// Cleared so the helper is not reused from an earlier open.
		ChapterListHelper.chapterListHelper = null;
		BookItem b = new BookItem();
		b.onlineID = onlineID;
		b.gid = gid;
		b.nid = 88001;
		b.chapterTotal = total;
		// A positive gid takes the yisou path; otherwise the plain chapter list is started.
		if (gid > 0) {
			ChapterListHelper.getChapterListHelper(b).initYiSouChapterList(app);
		} else {
			ChapterListHelper.getChapterListHelper(b).initChapterList(app);
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> m = new ArrayList<Integer>(msgs);
		msgs.clear();
		return m;
	}

	void assertChapters(List<OnlineChapterInfo> list, int n) {
		assertEquals(n, list.size());
		for (int k = 0; k < n; k++) {
			assertEquals("第" + (k + 1) + "章", list.get(k).name);
			// The expected chapterid embeds 1001, so this check only fits book 1001.
			assertEquals("1001_" + (k + 1), list.get(k).chapterid);
		}
	}

	@Test
	public void cmreadListIsFetchedThenExtendedAndKeptOffline() {
		// First 99 chapters are fetched, then a total of 150 extends the cache. Without an active
		// network, asking for 200 gives the same codes as extending but leaves the cache at 150.
		assertEquals(Arrays.asList(327683, 327705), open(1001, 0, 99));
		assertChapters(AppData.getContentHelper(1001).getChapterList(), 99);
		assertEquals(Arrays.asList(327685, 327704), open(1001, 0, 150));
		assertChapters(AppData.getContentHelper(1001).getChapterList(), 150);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(Arrays.asList(327685, 327704), open(1001, 0, 200));
		assertChapters(AppData.getContentHelper(1001).getChapterList(), 150);
	}

	@Test
	public void yisouListIsCachedAndFailGivesNothing() {
		assertEquals(Arrays.asList(327683, 327705), open(-1, 3001, 120));
		List<OnlineChapterInfo> list = AppData.getYSContentHelper(3001).getChapterList();
		// For a total of 120 the yisou cache holds 100 chapters, the last one named 第100章.
		assertEquals(100, list.size());
		assertEquals("第100章", list.get(99).name);
		assertEquals(880010100, list.get(99).nid);
		open(-1, 3999, 120);
		// For gid 3999 nothing is cached.
		assertEquals(0, AppData.getYSContentHelper(3999).fetchPlacesCount());
	}

	@Test
	public void directoryAnswers() throws Exception {
		final String[] body = {""};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				byte[] b = body[0].getBytes("UTF-8");
				// For HttpServer a length of -1 means no body, while 0 would mean a chunked body
				// of any length.
				x.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
				x.getResponseBody().write(b);
				x.close();
			}
		});
		http.start();
		// Points the app at this server instead of the backend; ServerTest clears the property
		// after the test.
		System.setProperty(Config.SERVER_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
		try {
			// An empty body, a ServerNo other than SN000, and SN000 with empty ResultData each
			// yield an empty list.
			for (String s : new String[] {"", "{\"ServerNo\":\"SN001\",\"ResultData\":\"\"}", "{\"ServerNo\":\"SN000\",\"ResultData\":\"\"}"}) {
				body[0] = s;
				assertEquals(0, GetDirectoryUtil.getDirectoryList(app, 1001, 1, 10).size());
			}
			// Cut-off JSON yields null rather than an empty list, so callers can tell a broken
			// answer from an empty one.
			body[0] = "{\"ServerNo\":\"SN000\",\"ResultData\":{\"chapterlist\":[{\"title\":\"x\"";
			assertNull(GetDirectoryUtil.getDirectoryList(app, 1001, 1, 10));
		} finally {
			// The server is stopped even when an assertion fails.
			http.stop(0);
		}
	}
}
