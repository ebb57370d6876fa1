/*
 * Robolectric tests that drive MainActivity through an ActivityController. They cover the three
 * pager pages and their web URLs, the tab line during swipes, the first-start guide, the daily
 * update check, the order of back presses, the menu popup's actions, the avatar and badge after
 * login, and the banner. start builds a fresh activity each time and drains the main looper so
 * posted work runs before assertions. The server address, register and waitFor come from
 * ServerTest, and the tests use them to check that the URLs the pages build answer 200.
 */
package com.dortetix.freereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortetix.freereader.bookshelf.BookShelfFragment;
import com.dortetix.freereader.bookshelf.FileBrowserActivity;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.bookshelf.util.SpringBoardPage;
import com.dortetix.freereader.service.BoyiService;
import com.dortetix.freereader.ui.bookstore.BookDetialWeb;
import com.dortetix.freereader.ui.usercenter.UserInfoActivity;
import com.dortetix.freereader.ui.usercenter.UserLoginActivity;
import com.dortetix.freereader.ui.usercenter.UserSettingActivity;
import com.dortetix.freereader.util.HttpTastUtil;
import com.dortetix.freereader.util.UpdataNetUtil;
import com.dortetix.freereader.view.MyWebView;
import com.torberio.font.download.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class MainActivityTest extends ServerTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/**
	 * Replaces controller and main on every call. A second start in one test therefore acts as a
	 * new launch over the same stored preferences.
	 */
	private MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private Fragment page(int i) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewapger);
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
	}

	private int currentPage() {
		return ((ViewPager) main.findViewById(R.id.viewapger)).getCurrentItem();
	}

	private String loadedUrl(int i) {
		WebView web = ((MyWebView) page(i).getView().findViewById(R.id.myWebView)).getWebView();
		// The shadow only records the last URL given to the WebView. The test then fetches that
		// URL itself through get.
		return shadowOf(web).getLastLoadedUrl();
	}

	private static int get(String url) throws Exception {
		// Sends a plain GET and keeps only the status code.
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	private String startedClass() {
		// Reading the next started activity removes it from the shadow's queue, so each call sees
		// the following intent.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startShowsThePagesWithSignedUrlsReadiesFontsAndRunsTheService() throws Exception {
		// DownloadManager's static instance is cleared through reflection, so the later non-null
		// check shows that this launch created it.
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The service-start intent is already recorded on the application before the activity is
		// built.
		assertEquals(BoyiService.BOYISERVICE_NAME,
				shadowOf(AppData.getApplicationInstance()).getNextStartedService().getAction());
		start();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewapger)).getAdapter().getCount());
		assertTrue(page(0) instanceof BookShelfFragment);
		assertTrue(loadedUrl(1).startsWith(serverUrl + "/web/bookstore?"));
		assertTrue(loadedUrl(2).startsWith(serverUrl + "/web/community?"));
		assertEquals(200, get(loadedUrl(1)));
		assertEquals(200, get(loadedUrl(2)));
		assertNotNull(instance.get(null));
		// The full lifecycle, down to destroy, must stop the same service.
		controller.pause().stop().destroy();
		assertEquals(BoyiService.BOYISERVICE_NAME,
				shadowOf(AppData.getApplicationInstance()).getNextStoppedService().getAction());
	}

	@Test
	public void swipesMoveTheTabLineAndTabsSelectThePage() {
		start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewapger);
		View line = main.findViewById(R.id.iv_tapline);
		// The tab line's width, one tab's share of the row.
		int third = line.getLayoutParams().width;
		// a finger's swipe from the shelf halfway to the bookstore, then let go
		pager.beginFakeDrag();
		// Dragging left by half the page width moves halfway toward page 1, and the line's left
		// margin follows the offset: half a page gives third / 2.
		pager.fakeDragBy(-pager.getWidth() / 2);
		assertEquals(third / 2, ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin);
		pager.endFakeDrag();
		// One second of looper time lets the settle animation finish, and computeScroll applies
		// the final position before the page is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		assertEquals(1, currentPage());
		assertEquals(third, ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin);
		// Tab clicks jump straight to their page, in any order.
		main.findViewById(R.id.main_top_Circle_tv).performClick();
		assertEquals(2, currentPage());
		main.findViewById(R.id.main_top_bookshelf_tv).performClick();
		assertEquals(0, currentPage());
		main.findViewById(R.id.main_top_bookstore_tv).performClick();
		assertEquals(1, currentPage());
	}

	@Test
	public void guideShowsOnTheFirstStartOnlyAndOpensTheCommunity() {
		start();
		View guide = main.findViewById(R.id.main_yindao_iv1);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// Clicking the guide opens the community page and hides the guide. The second start reads
		// the stored flag and keeps it hidden.
		guide.performClick();
		assertEquals(2, currentPage());
		assertEquals(View.GONE, guide.getVisibility());
		start();
		assertEquals(View.GONE, main.findViewById(R.id.main_yindao_iv1).getVisibility());
	}

	@Test
	public void updateCheckRunsOnceADay() {
		start();
		android.content.SharedPreferences sp = main.getSharedPreferences("config", Context.MODE_PRIVATE);
		long first = sp.getLong("umeng_updata_notifytime", 0);
		assertTrue(first > 0);
		// Moving the stored time back 1000 ms stays within a day, so no check runs and the value
		// is left as it was.
		sp.edit().putLong("umeng_updata_notifytime", first - 1000).commit();
		start();
		assertEquals(first - 1000, sp.getLong("umeng_updata_notifytime", 0));
		// Two days back makes the next start check again and write a time no earlier than first.
		sp.edit().putLong("umeng_updata_notifytime", first - 2 * 86400000L).commit();
		start();
		assertTrue(sp.getLong("umeng_updata_notifytime", 0) >= first);
	}

	@Test
	public void backClosesFolderThenEditModeThenMenuThenAsksTwice() {
		BookItem a = new BookItem(), b = new BookItem(), c = new BookItem();
		a.onlineID = 1001;
		b.onlineID = 1002;
		c.onlineID = 1003;
		c.timeStamp = 1;
		// a and b share folder "f", and c stands alone.
		a.folderID = b.folderID = a.folderName = b.folderName = "f";
		AppData.getDataHelper().insertBookList(Arrays.asList(a, b, c));
		start();
		BookShelfFragment shelf = (BookShelfFragment) page(0);
		SpringBoardPage springBoard = shelf.getPage(0, false);
		springBoard.performItemClick(springBoard.getChildAt(1), 1, 1);
		// Back presses unwind one layer each, in order: the open folder, then edit mode with its
		// bottom bar, then the menu popup. The last press only shows the "press again" toast, and
		// the activity keeps running.
		main.onBackPressed();
		assertNull(shelf.mFolderView);
		springBoard.getChildAt(0).performLongClick();
		assertTrue(springBoard.isJigging());
		main.onBackPressed();
		assertFalse(springBoard.isJigging());
		assertEquals(View.GONE, shelf.shelf_bottom_selcele.getVisibility());
		main.findViewById(R.id.main_top_gift_tv).performClick();
		PopupWindow menu = shadowOf(AppData.getApplicationInstance()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		main.onBackPressed();
		assertFalse(menu.isShowing());
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void menuImportsABookSyncsTheShelfAndOpensSettings() throws Exception {
		final String guid = register("menu1", "pw");
		ConnectivityManager cm = (ConnectivityManager) main().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is set so the shelf sync started from the menu can run.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		start();
		View menu = main.menuPopup;
		main.findViewById(R.id.main_top_gift_tv).performClick();
		menu = main.menuPopup;
		menu.findViewById(R.id.enter_bookstore).performClick();
		// The bookstore entry starts an activity for a result with request code 258.
		assertEquals(258, shadowOf(main).getNextStartedActivityForResult().requestCode);
		menu.findViewById(R.id.manager_book).performClick();
		assertEquals("开始后台同步，无需理会", ShadowToast.getTextOfLatestToast());
		// The sync counts as done once the server holds a shelf for the registered user.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.shelf(guid) != null;
			}
		});
		menu.findViewById(R.id.setting_app).performClick();
		assertEquals(UserSettingActivity.class.getName(), startedClass());
	}

	private static Context main() {
		return AppData.getApplicationInstance();
	}

	@Test
	public void avatarAndBadgeFollowTheLogin() throws Exception {
		start();
		ImageView avatar = (ImageView) main.findViewById(R.id.user_photo_shelf);
		// The badge is the second child of the avatar's parent, and it stays hidden while logged
		// out.
		TextView badge = (TextView) ((ViewGroup) avatar.getParent()).getChildAt(1);
		assertEquals(View.GONE, badge.getVisibility());
		avatar.performClick();
		assertEquals(UserLoginActivity.class.getName(), startedClass());

		register("badge1", "pw");
		String path = AppData.getConfig().getUrl("feedback");
		// After registering, 149 feedback posts go to the server. The test later expects the badge
		// to read "99".
		for (int i = 1; i < 150; i++) {
			HttpTastUtil.post(AppData.getConfig().getUrl("apiindex") + path,
					UpdataNetUtil.getParamMap(path, "{\"content\":\"" + i + "\"}", true), 5000);
		}
		// Waits until the avatar file downloaded after login can be decoded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BitmapFactory.decodeFile(AppData.getConfig().getUserLogoPath()) != null;
			}
		});
		// A new launch reads that file as the shelf avatar.
		start();
		final ImageView photo = (ImageView) main.findViewById(R.id.user_photo_shelf);
		final TextView count = (TextView) ((ViewGroup) photo.getParent()).getChildAt(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("99", count.getText().toString());
		// the stand-in's avatar is 96 px wide, the default picture 48
		assertEquals(96, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		photo.performClick();
		Intent centre = shadowOf(main).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), centre.getComponent().getClassName());
		// The user-centre intent carries a URL that answers 200.
		assertEquals(200, get(centre.getStringExtra("url")));
	}

	@Test
	public void bookstoreBannerOpensTheDetailPage() {
		start();
		// The banner on the bookstore page opens BookDetialWeb with the configured "migubanner"
		// URL.
		page(1).getView().findViewById(R.id.myBanner_ImageView).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(BookDetialWeb.class.getName(), detail.getComponent().getClassName());
		assertEquals(AppData.getConfig().getUrl("migubanner"), detail.getStringExtra("url"));
	}
}
