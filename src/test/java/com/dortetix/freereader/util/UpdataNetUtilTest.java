/*
 * Tests UpdataNetUtil's server calls against the test server. Each call answers asynchronously, so
 * tests wait for its log line and then check the stored books, the user, toasts, broadcasts or
 * started activities. The static helpers build and shelve books, read back the shelf's ids and
 * wait on logs. They also set the active network, since some steps depend on Wi-Fi.
 * BoyiServiceTest imports book, waitLog and assertShelf. Shelf sync is driven by comparing the
 * user's synchro time with the server's, which shelfSyncFollowsServerStatus walks through step by
 * step.
 */
package com.dortetix.freereader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.ServerTest;
import com.dortetix.freereader.User;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.interfac.RequestCallbackInterface;
import com.dortetix.freereader.ui.usercenter.UserInfoActivity;
import com.dortetix.freereader.ui.usercenter.UserLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class UpdataNetUtilTest extends ServerTest {
	// books of the stand-in's catalogue (1001 has 150 chapters)
	static final int A = 1001, B = 1002, C = 1003;

	static AppData app() {
		return AppData.getApplicationInstance();
	}

	/**
	 * Only the id and chapter count vary, and the name is "b" plus the id, so a kept local name
	 * tells a shelved book from one the server supplied.
	 */
	public static BookItem book(int id, long chapters) {
		BookItem b = new BookItem();
		b.onlineID = id;
		b.name = "b" + id;
		b.author = b.detailUrl = b.coverUrl = "x";
		b.chapterTotal = chapters;
		return b;
	}

	static void shelve(int... ids) {
		for (int id : ids) {
			// Each book is inserted with 1 chapter into the current user's store, so any server
			// count above 1 marks it as grown.
			AppData.getDataHelper().insertBookList(Arrays.asList(book(id, 1)));
		}
	}

	/** The online books now on the app's shelf are these ids. */
	public static void assertShelf(Integer... want) {
		List<Integer> ids = new ArrayList<Integer>();
		// Only online books are listed, and the ids are sorted so the comparison ignores the order
		// of the store.
		for (BookItem b : AppData.getDataHelper().getonLineBookList()) {
			ids.add(b.onlineID);
		}
		Collections.sort(ids);
		assertEquals(Arrays.asList(want), ids);
	}

	/** Idles until a log line's tag or message contains the text; returns that message. */
	public static String waitLog(final String text) throws Exception {
		// A match is kept across polls, and a later matching line overwrites it, so the last match
		// found is returned.
		final String[] found = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
					if (l.tag.contains(text) || l.msg.contains(text)) {
						found[0] = l.msg;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	static void network(int type) {
		// The connection is reported as connected of the given type, which is what
		// CommonUtil.isWIFIConnected reads.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** updataShelf; returns the server's status once the answer (and any upload) is handled. */
	public static int updataShelf() throws Exception {
		ShadowLog.clear();
		UpdataNetUtil.updataShelf(app(), false);
		String msg = waitLog("更新书架--{");
		// The JSON starts at the first '{' of the log message. For example
		// "更新书架--{"ResultData":{"status":1}}" gives status 1.
		int status = new JSONObject(msg.substring(msg.indexOf('{'))).getJSONObject("ResultData").getInt("status");
		// Statuses -1 and 2 are followed by an upload only on Wi-Fi, so the helper also waits for
		// the upload's log line; otherwise the next step could race it.
		if ((status == -1 || status == 2) && CommonUtil.isWIFIConnected(app())) {
			waitLog("同步书架--成功");
		}
		return status;
	}

	@Test
	public void shelfSyncFollowsServerStatus() throws Exception {
		shelve(A);
		network(ConnectivityManager.TYPE_WIFI);
		register("reader", "secret");
		User user = AppData.getCurrentUser();
		// With no shelf on the server the status is -1, and the local A stays.
		assertEquals(-1, updataShelf());
		assertShelf(A);
		// the server's shelf made newer by an upload with a later time
		shelve(B);
		// Uploading with time "100" makes the server's shelf A,B at time 100. The local time is
		// then reset to "0" and the local store replaced by C alone.
		user.setSynchroTime("100");
		ShadowLog.clear();
		UpdataNetUtil.synchroBookShelf(app());
		waitLog("同步书架--成功");
		user.setSynchroTime("0");
		AppData.getDataHelper().deleteAllOnline();
		shelve(C);
		// The server is newer (100 > 0), so status 1 replaces the local C with the server's A,B
		// and copies the server's time.
		assertEquals(1, updataShelf());
		assertShelf(A, B);
		assertEquals("100", user.getSynchroTime());
		shelve(C);
		// With equal times, status 3 merges the local C into A,B and keeps time 100.
		assertEquals(3, updataShelf());
		assertShelf(A, B, C);
		assertEquals("100", user.getSynchroTime());
		user.setSynchroTime("200");
		// A local time of 200 is newer than the server's, so status 2 uploads the local A,B,C on
		// Wi-Fi.
		assertEquals(2, updataShelf());
		// the upload landed: a stale client gets it back
		AppData.getDataHelper().deleteAllOnline();
		user.setSynchroTime("0");
		// A client at time 0 gets back A,B,C and time 200, which shows the upload was stored.
		assertEquals(1, updataShelf());
		assertShelf(A, B, C);
		assertEquals("200", user.getSynchroTime());
	}

	@Test
	public void synchroUploadsOnlyLoggedInOnWifi() throws Exception {
		register("reader", "secret");
		shelve(A);
		// Mobile data blocks the first upload and being logged out blocks the second, so the shelf
		// status below still says the server has none.
		network(ConnectivityManager.TYPE_MOBILE);
		UpdataNetUtil.synchroBookShelf(app());
		network(ConnectivityManager.TYPE_WIFI);
		AppData.getCurrentUser().setLogin(false);
		UpdataNetUtil.synchroBookShelf(app());
		AppData.getCurrentUser().setLogin(true);
		network(ConnectivityManager.TYPE_MOBILE);
		// still nothing on the server
		assertEquals(-1, updataShelf());
	}

	@Test
	public void bookUpdateMarksGrownBooks() throws Exception {
		shelve(A);
		ShadowLog.clear();
		UpdataNetUtil.getRequestBookUpdate(AppData.getDataHelper().getonLineBookList());
		waitLog("updatautilbooks");
		BookItem b = AppData.getDataHelper().getBookItem(A);
		// The server reports 150 chapters against the stored 1, so the book is marked as updated
		// and its total raised to 150.
		assertEquals(1, b.isUpdate);
		assertEquals(150, b.chapterTotal);
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The last broadcast asks the shelf to refresh after the update.
		assertEquals(BroadcastReceiverAction.upDataShelfAddBook, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void recommendedBooksShelvedOnce() throws Exception {
		shelve(A);
		UpdataNetUtil.getRequestRecommand();
		waitLog("首推--");
		// The user is flagged as having received the recommendation. The shelved A keeps its local
		// name, so existing books are not overwritten.
		assertTrue(AppData.getCurrentUser().isRecommand());
		assertEquals("b" + A, AppData.getDataHelper().getBookItem(A).name);
		assertShelf(A, B, C);
	}

	@Test
	public void messageCountAnswered() throws Exception {
		register("reader", "secret");
		final Object[] got = new Object[2];
		UpdataNetUtil.getUserMessageCount(new RequestCallbackInterface() {
			public void requestCode(int code, JSONObject o) {
				got[0] = code;
				got[1] = o;
			}
		});
		waitLog("获取用户消息--");
		// 393217 comes with the answer's JSON, which counts one message.
		assertEquals(393217, got[0]);
		assertEquals(1, ((JSONObject) got[1]).getInt("message")); // the welcome message
	}

	@Test
	public void badSignatureLogsOutToLogin() throws Exception {
		register("reader", "secret");
		// A changed token makes the request's signature wrong. The server answers SN004, and the
		// user is logged out and sent to UserLoginActivity.
		AppData.getCurrentUser().setToken("changed");
		ShadowLog.clear();
		UpdataNetUtil.updataShelf(app(), false);
		assertTrue(waitLog("更新书架--{").contains("SN004"));
		assertFalse(AppData.getCurrentUser().isLogin());
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void orderStaysUnpaid() throws Exception {
		register("reader", "secret");
		final String[] got = new String[1];
		UpdataNetUtil.getOrderTradeNo(new UpdataNetUtil.PayCallbackInterface() {
			public void requestCode(String refound) {
				got[0] = refound;
			}
		}, "6");
		waitLog("订单号--");
		assertTrue(got[0].endsWith("\uffe56"));
		JSONObject order = new JSONObject(got[0].substring(0, got[0].lastIndexOf('\uffe5')));
		assertEquals("unpaid", order.getString("status"));
	}

	@Test
	public void shareRewardedOnce() throws Exception {
		register("reader", "secret");
		// The same share is reported twice. Only one toast appears, so the reward is given once.
		for (int i = 0; i < 2; i++) {
			ShadowLog.clear();
			UpdataNetUtil.postShareInfo(1, "7", 1, "http://x");
			waitLog("分享--");
		}
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("赠送您"));
	}

	@Test
	public void clickDetailAndVoteReachServer() throws Exception {
		register("reader", "secret");
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		UpdataNetUtil.bookClickCount(A);
		UpdataNetUtil.getBookDetail(A);
		String path = "vote/add";
		// getParamMap builds the signed parameters for the vote path from the JSON body, and
		// postVoteInfo shows a toast and finishes the given activity on success.
		UpdataNetUtil.postVoteInfo(path, UpdataNetUtil.getParamMap(path, "{\"title\":\"t\"}", true), page);
		waitLog("统计书点击量");
		assertEquals(1, server.clicks(A));
		// The detail request answers SN000, and the click count for A on the server is exactly 1.
		assertTrue(waitLog("详情--").contains("SN000"));
		waitLog("发起投票---");
		assertEquals("发起成功", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void userPageOpensOrSaysUnknown() throws Exception {
		register("reader", "secret");
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		String web = AppData.getConfig().getUrl("apiscindex"), path = AppData.getConfig().getUrl("urlscuserindex");
		UpdataNetUtil.getUserPage("reader", web, path, page);
		waitLog("获取用户guid接口--");
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), open.getComponent().getClassName());
		// The page URL is the configured web address plus path, followed by a signed query.
		assertTrue(open.getStringExtra("url").startsWith(web + path + "?"));
		assertTrue(open.getStringExtra("url").contains("signature="));
		ShadowLog.clear();
		// An unknown name gives a toast, and the second call is awaited only through its own log
		// line, which is why the logs are cleared first.
		UpdataNetUtil.getUserPage("nobody", web, path, page);
		waitLog("获取用户guid接口--");
		assertEquals("该用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookDetailFromJsonOrShelf() throws Exception {
		String json = "{\"articleid\":" + A + ",\"title\":\"t\",\"author\":\"a\",\"description\":\"d\","
				+ "\"status\":1,\"counts\":9,\"image\":\"i\",\"url\":\"u\"}";
		// With A not yet shelved, the book is built from the JSON: title becomes the name, and
		// counts becomes the chapter total.
		BookItem b = UpdataNetUtil.getRequestBookDetail(json);
		assertEquals("t", b.name);
		assertEquals(9, b.chapterTotal);
		shelve(A);
		// Once A is shelved, the shelf's copy is returned and the JSON is ignored, so the name is
		// "b1001".
		assertEquals("b" + A, UpdataNetUtil.getRequestBookDetail(json).name);
	}
}
