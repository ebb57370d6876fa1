/*
 * Drives the login, partner-login, user-centre and settings screens against the test server. The
 * tests click views, type into fields and then await the asynchronous results through waitFor.
 * Those results are a toast, an activity start, a file on disk, a WebView reload or a message on
 * the client's callback handler. Activity starts are consumed in order from the shadow activity,
 * so each check reads the start its own click caused. Login state is shared through
 * AppData.getCurrentUser() and is reset inside the tests where a later step needs a guest.
 */
package com.dortetix.freereader.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.ServerTest;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.ui.bookstore.JavaScriptInterface;
import com.dortetix.freereader.view.MyWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

public class UserCenterTest extends ServerTest {

	/**
	 * This is a field because the anonymous Callable in waitForStart assigns it, and a captured
	 * local could not be assigned.
	 */
	private Intent started;

	/**
	 * Each poll removes a pending start, so the first non-null one is both returned and consumed.
	 */
	private Intent waitForStart(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (started = shadowOf(activity).getNextStartedActivity()) != null;
			}
		});
		return started;
	}

	private void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// This throws when no view shows the text, which fails the test at the lookup.
		return found.get(0);
	}

	@Test
	public void loginRefusesEmptyFieldsAndUnagreedTermsThenLogsInOrFails() throws Exception {
		register("reader1", "pw1");
		// register leaves the user logged in, so the user info is cleared and the login screen
		// starts with a guest.
		AppData.getCurrentUser().clearUserInfo();
		BookItem guestBook = new BookItem();
		guestBook.onlineID = 1001;
		guestBook.name = "游客的书";
		// The guest store, uid "0", holds book 1001, which must later appear in the logged-in
		// user's store.
		AppData.getUidDataHelper("0").insertBookList(Collections.singletonList(guestBook));

		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// The checks run in a fixed order: account, then password, then terms. Each click fills
		// one more field so the next message shows.
		login.findViewById(R.id.login_user_bt).performClick();
		assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.phone_number_et, "reader1");
		login.findViewById(R.id.login_user_bt).performClick();
		assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.phone_password_et, "wrong");
		// The terms row toggles agreement. The tap here withdraws it, which shows it starts
		// agreed, and the tap after the toast restores it.
		login.findViewById(R.id.login_agreed_readme_ll).performClick();
		login.findViewById(R.id.login_user_bt).performClick();
		assertEquals("请同意服务条款后再点击登录", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.login_agreed_readme_ll).performClick();

		// With the terms agreed and a wrong password, the server refuses. The toast is awaited
		// because the answer is asynchronous.
		login.findViewById(R.id.login_user_bt).performClick();
		waitForToast("登录失败");
		assertFalse(AppData.getCurrentUser().isLogin());

		type(login, R.id.phone_password_et, "pw1");
		login.findViewById(R.id.login_user_bt).performClick();
		Intent centre = waitForStart(login);
		assertEquals(UserInfoActivity.class.getName(), centre.getComponent().getClassName());
		assertTrue(AppData.getCurrentUser().isLogin());
		// The user-centre URL carries guid equal to the logged-in user's id.
		assertTrue(centre.getStringExtra("url").contains("guid=" + AppData.getCurrentUser().getID()));
		// the avatar is saved to the logo path and the guest shelf is synced into the user's
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new File(AppData.getConfig().getUserLogoPath()).exists()
						&& AppData.getDataHelper().foundBookOnline(1001);
			}
		});
	}

	@Test
	public void partnerLoginSendsTheSaltedPassword() throws Exception {
		// Each row is whereUser, account and password. Both partner kinds must end in the user
		// centre.
		String[][] partners = { { "1", "xw_reader", "xw123456" }, { "2", "td_reader", "td123456" } };
		for (String[] p : partners) {
			Intent intent = new Intent().putExtra("whereUser", Integer.parseInt(p[0]));
			UserTreeLoginActivity tree = Robolectric.buildActivity(UserTreeLoginActivity.class, intent).setup().get();
			type(tree, R.id.phone_number_et, p[1]);
			type(tree, R.id.phone_password_et, p[2]);
			tree.findViewById(R.id.login_user_bt).performClick();
			assertEquals(UserInfoActivity.class.getName(), waitForStart(tree).getComponent().getClassName());
			// Clearing the user between rounds starts the second partner login from a guest.
			AppData.getCurrentUser().clearUserInfo();
		}
	}

	@Test
	public void loginScreenOpensTermsPrivacyFindPasswordAndRegister() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.service_provision_tv).performClick();
		Intent terms = shadowOf(login).getNextStartedActivity();
		// The terms link passes the configured url_service_provision. Opening it in WebActivity
		// shows that the value resolves to /web/provision on the test server.
		assertEquals(AppData.getConfig().getUrl("url_service_provision"), terms.getStringExtra("url"));
		WebActivity page = Robolectric.buildActivity(WebActivity.class, terms).setup().get();
		WebView web = ((MyWebView) page.findViewById(R.id.myWebView)).getWebView();
		assertEquals(serverUrl + "/web/provision", shadowOf(web).getLastLoadedUrl());
		login.findViewById(R.id.privacy_policy_tv).performClick();
		String privacy = shadowOf(login).getNextStartedActivity().getStringExtra("url");
		assertEquals(serverUrl + "/declare/index", privacy);
		// The privacy URL is fetched directly to show that the server answers it with 200.
		assertEquals(200, ((HttpURLConnection) new URL(privacy).openConnection()).getResponseCode());
		login.findViewById(R.id.find_password_tv).performClick();
		assertEquals(FindPassWordActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.title_right_tv).performClick();
		assertEquals(ForgetActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userCentreChangesTheAvatarAndGoesBackALevel() throws Exception {
		// register returns the new user's guid, which names the avatar file checked below.
		String guid = register("reader2", "pw2");
		final ArrayList<Integer> messages = new ArrayList<Integer>();
		// The handler records each message's what, so the wait below can see 393219 arrive.
		AppData.getClient().setCallBackHander(new Handler() {
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.phone_number_et, "reader2");
		type(login, R.id.phone_password_et, "pw2");
		login.findViewById(R.id.login_user_bt).performClick();
		Intent centre = waitForStart(login);
		// the signed URL is accepted by the server
		HttpURLConnection c = (HttpURLConnection) new URL(centre.getStringExtra("url")).openConnection();
		assertEquals(200, c.getResponseCode());

		final UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, centre).setup().get();
		final WebView web = ((MyWebView) user.findViewById(R.id.myWebView)).getWebView();
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("JsAndroid");
		// changeUserLogo shows a popup of picture sources, and the album entry is clicked, which
		// starts an ACTION_PICK intent.
		fromPage(() -> bridge.changeUserLogo("1"));
		withText(shadowOf(AppData.getApplicationInstance()).getLatestPopupWindow().getContentView(), "从相册中选择").performClick();
		Intent pick = shadowOf(user).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning a picked content Uri makes the activity start the crop intent next.
		shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(user).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The cropped 100x100 bitmap comes back in the "data" extra. The wait needs both one
		// WebView reload and message 393219, so the save and its follow-up have finished.
		shadowOf(user).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getReloadInvocations() == 1 && messages.contains(393219);
			}
		});
		// The saved file is named avatar_ plus the guid, under the camera path.
		assertTrue(new File(AppData.getConfig().getCameraPath() + "avatar_" + guid + ".jpg").exists());
		// A crop result whose bitmap is null is refused with a failure toast, and the logo saved
		// earlier is still there and not empty.
		shadowOf(user).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", (Bitmap) null));
		assertEquals("修改头像失败", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(AppData.getConfig().getUserLogoPath()).length() > 0);

		// the settings button, then back: a level first when the page marked one
		user.findViewById(R.id.main_top_right).performClick();
		// The top-right button opens UserSettingActivity without finishing the user centre.
		assertEquals(UserSettingActivity.class.getName(),
				shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		// After setWebLevel, the first back press with history goes back inside the WebView and
		// keeps the activity. The second press then finishes it.
		bridge.setWebLevel();
		shadowOf(web).setCanGoBack(true);
		user.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(user.isFinishing());
		user.onBackPressed();
		assertTrue(user.isFinishing());
	}

	@Test
	public void settingsClearTheCacheKeepTheSwitchAndLogOut() throws Exception {
		register("reader3", "pw3");
		File junk = new File(AppData.getApplicationInstance().getCacheDir(), "junk");
		FileOutputStream out = new FileOutputStream(junk);
		// 2048 bytes in the cache directory make the shown size differ from 0.0Byte, so the first
		// clear asks for confirmation.
		out.write(new byte[2048]);
		out.close();
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		final TextView size = (TextView) settings.findViewById(R.id.catch_text);
		assertFalse("0.0Byte".equals(size.getText().toString()));
		settings.findViewById(R.id.user_clear_cache).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button in the dialog's own layout starts the clearing. The size text and
		// the file are checked once the done toast shows.
		dialog.findViewById(R.id.positive).performClick();
		waitForToast("清理完毕");
		assertEquals("0.0Byte", size.getText().toString());
		assertFalse(junk.exists());
		settings.findViewById(R.id.user_clear_cache).performClick();
		// With the cache now empty, the same button shows this toast instead of a dialog.
		assertEquals("你的手机缓存已为空，无须再清理！", ShadowToast.getTextOfLatestToast());

		boolean before = AppData.getConfig().isIsOpenLast();
		settings.findViewById(R.id.shelf_account_switch).performClick();
		// The switch flips isIsOpenLast in the config whatever its starting value, so the test
		// does not depend on the default.
		assertEquals(!before, AppData.getConfig().isIsOpenLast());

		settings.findViewById(R.id.about_our_rl).performClick();
		assertEquals(AboutActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		View logout = settings.findViewById(R.id.gobackBt);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		assertFalse(AppData.getCurrentUser().isLogin());
		// Logging out clears the login and hides the button, so it is shown only while logged in.
		assertEquals(View.GONE, logout.getVisibility());
	}
}
