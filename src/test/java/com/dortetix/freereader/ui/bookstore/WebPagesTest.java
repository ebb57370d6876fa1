/*
 * Drives the bookstore and community web pages through their JavaScriptInterface, the object each
 * page registers under the name JsAndroid. It then checks what the page does in response: which
 * activity it starts and with which extras, what its WebView loads, and what it stores or
 * broadcasts. The helpers find a page's WebView and bridge, consume pending activity starts in
 * order, and open a started page with the very intent that was captured. That lets one test follow
 * a chain of pages. Sharing and its reward go through the server that ServerTest provides.
 */
package com.dortetix.freereader.ui.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.ServerTest;
import com.dortetix.freereader.community.PublshDynamicActivity;
import com.dortetix.freereader.community.TopicAddWebActivity;
import com.dortetix.freereader.community.ViewPagerFragment;
import com.dortetix.freereader.ui.usercenter.WebInfoActivity;
import com.dortetix.freereader.util.BroadcastReceiverAction;
import com.dortetix.freereader.view.CommentInfoPopuWindow;
import com.dortetix.freereader.view.MyWebView;
import com.dortetix.freereader.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class WebPagesTest extends ServerTest {

	private static String book(int id) {
		// The articleid becomes the book's online id, which is how the shelf checks later find
		// 1002 and 1003. The fixed fields satisfy whatever the bridge parses.
		return "{\"articleid\":" + id + ",\"title\":\"书\",\"author\":\"作者\",\"description\":\"简介\","
				+ "\"status\":1,\"counts\":10,\"image\":\"http://x/c.jpg\",\"url\":\"x/book\"}";
	}

	private static WebView web(Activity a) {
		return ((MyWebView) a.findViewById(R.id.myWebView)).getWebView();
	}

	private static JavaScriptInterface bridge(Activity a) {
		// The shadow returns the same object the page registered, so calling its methods here acts
		// as the page's script would.
		return (JavaScriptInterface) shadowOf(web(a)).getJavascriptInterface("JsAndroid");
	}

	private static Intent started(Class<?> c) {
		// getNextStartedActivity removes the oldest pending start, so every call consumes exactly
		// one. With nothing pending it returns null, and getComponent then fails the test.
		Intent i = shadowOf(AppData.getApplicationInstance()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** opens the page a bridge's starter asked for, as Android would */
	private static <T extends Activity> T open(Class<T> c) {
		// Building with the captured intent runs the page through setup with the extras the bridge
		// put in, as a real launch would deliver them.
		return Robolectric.buildActivity(c, started(c)).setup().get();
	}

	/** one press of the back key on a page with history goes back one page */
	private static void backKey(Activity a) {
		WebView w = web(a);
		// A shadow WebView reports no history by default. Marking history lets the check below
		// expect exactly one goBack.
		shadowOf(w).setCanGoBack(true);
		// The key listener has no public getter, so it is read from the view's private listener
		// info by reflection. Renamed framework members would break this helper.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(w, "getListenerInfo"), "mOnKeyListener");
		// Both the down and the up event are sent, as a real key press would be. The single goBack
		// asserted afterwards shows that the pair counts as one step back.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			keys.onKey(w, KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		}
		assertEquals(1, shadowOf(w).getGoBackInvocations());
	}

	@Test
	public void addTopicPageLeadsToPublishingInThePlateThePageNames() {
		// A bridge built on the application alone acts as the starter. The "7" it passes is the
		// plate id that the opened page keeps.
		new JavaScriptInterface(AppData.getApplicationInstance()).openTopicAdd("http://x/topic", "7");
		TopicAddWebActivity page = open(TopicAddWebActivity.class);
		assertEquals("http://x/topic", shadowOf(web(page)).getLastLoadedUrl());
		// An empty id falls back to the plate the page was opened with, while "8" overrides it;
		// each call consumes its own start.
		bridge(page).openPublish("");
		assertEquals("7", started(PublshDynamicActivity.class).getStringExtra("plate_id"));
		bridge(page).openPublish("8");
		assertEquals("8", started(PublshDynamicActivity.class).getStringExtra("plate_id"));
		backKey(page);
	}

	@Test
	public void detailPageSharesTheBookAndGetsTheReward() throws Exception {
		register("sharer", "pw");
		final BookDetialWeb page = Robolectric.buildActivity(BookDetialWeb.class,
				new Intent().putExtra("url", "http://x/detail")).setup().get();
		// The book JSON travels Base64 encoded (NO_WRAP, so without line breaks) inside a {"book":
		// ...} wrapper, and the bridge decodes it to show the share board.
		fromPage(() -> bridge(page).shareBook("{\"book\":\"" + Base64.encodeToString(book(1001).getBytes(), Base64.NO_WRAP) + "\"}"));
		assertTrue(page.shareBoard.isShowing());
		ArrayList<View> weixin = new ArrayList<View>();
		page.shareBoard.getContentView().findViewsWithText(weixin, "微信", View.FIND_VIEWS_WITH_TEXT);
		// The reward toast is awaited rather than read at once because it arrives only after the
		// server answers the reported share.
		weixin.get(0).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "赠送您5个阅币".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The board is closed once a share target has been chosen.
		assertFalse(page.shareBoard.isShowing());
	}

	@Test
	public void chapterListAndInfoPagesAddTheirBookToTheShelf() {
		JavaScriptInterface detail = new JavaScriptInterface(AppData.getApplicationInstance());
		// The detail page's bridge opens both the chapter list and the info page, each carrying
		// its own book JSON.
		detail.openChapterList("http://x/list", book(1002));
		BookChapterListWeb list = open(BookChapterListWeb.class);
		bridge(list).addBookToShelf();
		backKey(list);
		detail.openInfo("http://x/info", "详情", book(1003));
		bridge(open(WebInfoActivity.class)).addBookToShelf();
		// Each add stores the book as an online book and sends one upDataShelfAddBook broadcast,
		// so two adds must count exactly 2.
		assertTrue(AppData.getDataHelper().foundBookOnline(1002) && AppData.getDataHelper().foundBookOnline(1003));
		int added = 0;
		for (Intent i : shadowOf(AppData.getApplicationInstance()).getBroadcastIntents()) {
			added += BroadcastReceiverAction.upDataShelfAddBook.equals(i.getAction()) ? 1 : 0;
		}
		assertEquals(2, added);
	}

	private static PopupWindow comment(Activity page) {
		bridge(page).comment();
		// Idling the main looper lets the posted popup show before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow box = shadowOf(AppData.getApplicationInstance()).getLatestPopupWindow();
		assertTrue(box instanceof CommentInfoPopuWindow && box.isShowing());
		return box;
	}

	@Test
	public void commentGoesBackToThePageEmptyIsRefusedCancelCloses() {
		WebInfoActivity page = Robolectric.buildActivity(WebInfoActivity.class,
				new Intent().putExtra("url", "http://x/c")).setup().get();
		View box = comment(page).getContentView();
		((EditText) box.findViewById(R.id.comment_content_et)).setText(" 好书'\" ");
		box.findViewById(R.id.comment_btn_yes).performClick();
		// The expected call shows ' 好书'" ' trimmed to 好书'" with the double quote escaped by a
		// backslash and the single quote unchanged, wrapped as javascript:onComment("...").
		String sent = "javascript:onComment(\"好书'\\\"\")";
		assertEquals(sent, shadowOf(web(page)).getLastLoadedUrl());
		// A fresh box left empty is refused with a toast, and the last loaded URL is still the
		// earlier comment, so nothing was sent.
		comment(page).getContentView().findViewById(R.id.comment_btn_yes).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, shadowOf(web(page)).getLastLoadedUrl());
		PopupWindow cancelled = comment(page);
		// The cancel button only closes the box; nothing is loaded.
		cancelled.getContentView().findViewById(R.id.comment_btn_no).performClick();
		assertFalse(cancelled.isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureFragmentShowsTheBitmapFittedAndCentred() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A 10x40 bitmap is four times taller than wide, so fitting it into a view that is wider
		// than a quarter of its height fills the height and leaves bands at both sides.
		Bitmap tall = Bitmap.createBitmap(10, 40, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.RED);
		ViewPagerFragment fragment = new ViewPagerFragment();
		fragment.setAsset(tall);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		View v = fragment.getView();
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot));
		int w = v.getWidth(), h = v.getHeight();
		// Red near the top and bottom of the centre column shows that the full height is used.
		assertEquals(Color.RED, shot.getPixel(w / 2, 1));
		assertEquals(Color.RED, shot.getPixel(w / 2, h - 2));
		// Transparent (0) at the left middle shows horizontal centring with empty margins.
		assertEquals(0, shot.getPixel(1, h / 2));
	}

	@Test
	public void weixinEntryClosesOnTheShareStandIn() {
		// WXEntryActivity finishes during create alone, before any result is handed to it.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
	}
}
