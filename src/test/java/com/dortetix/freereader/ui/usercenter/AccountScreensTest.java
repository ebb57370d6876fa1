/*
 * Exercises the account screens against the test server. The tests cover registration through
 * ForgetActivity, with its refusal of empty fields and of a taken name. They also check the
 * find-password and about pages, sending feedback, and AliyPostUtil's picture naming and upload.
 * Asynchronous answers are awaited by polling through waitFor, either on a toast, on a started
 * activity or on a callback's code. Each test then reads the result from ShadowToast, the shadow
 * activity or the server's records.
 */
package com.dortetix.freereader.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.ServerTest;
import com.dortetix.freereader.interfac.RequestCallbackInterface;
import com.dortetix.freereader.util.AliyPostUtil;
import com.dortetix.freereader.view.MyWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class AccountScreensTest extends ServerTest {

	/**
	 * Each call builds a new activity, so a test can submit twice without state left over from the
	 * first screen.
	 */
	private ForgetActivity submit(String account, String nickname, String password) {
		ForgetActivity a = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		((EditText) a.findViewById(R.id.register_account_et)).setText(account);
		((EditText) a.findViewById(R.id.register_nickname_et)).setText(nickname);
		((EditText) a.findViewById(R.id.register_password_et)).setText(password);
		a.findViewById(R.id.register_user_bt).performClick();
		return a;
	}

	private void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void registerOpensTheUserCentreAndATakenNameIsRefused() throws Exception {
		final ForgetActivity a = submit("reader1", "书友", "secret");
		// A one-slot array lets the anonymous Callable keep the start it popped, because only one
		// pop returns it.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		assertEquals(UserInfoActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("个人中心", next[0].getStringExtra("title"));
		// The user-centre URL is built on serverUrl, so it points to the test server, with its
		// query starting after "?".
		assertTrue(next[0].getStringExtra("url").startsWith(serverUrl + "/web/usercenter?"));
		assertTrue(a.isFinishing());
		assertTrue(AppData.getCurrentUser().isLogin());

		// The same account again must be refused: a general failure toast, with the server's
		// reason shown as an earlier toast.
		ForgetActivity again = submit("reader1", "书友", "secret");
		waitToast("注册失败");
		assertTrue(ShadowToast.showedToast("用户名已存在"));
		// No start is pending on the second screen, so a refused name leaves the user on it.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreRefused() {
		// The fields are checked in order: account, nickname, then password. Each call leaves
		// exactly one field empty so that its own message shows.
		Activity a = submit("", "n", "p");
		assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
		submit("a", "", "p");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		submit("a", "n", "");
		assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
		// Refusals never finish the screen. Only the first one is checked, as each call builds its
		// own.
		assertFalse(a.isFinishing());
	}

	@Test
	public void findPasswordAndAboutPages() {
		Activity find = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		MyWebView web = (MyWebView) find.findViewById(R.id.myWebView);
		// FindPassWordActivity loads the findpassword page of the configured server into its
		// MyWebView.
		assertEquals(serverUrl + "/web/findpassword", shadowOf(web.getWebView()).getLastLoadedUrl());
		assertEquals("找回密码", ((TextView) find.findViewById(R.id.top_title_tv)).getText().toString());

		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version text reads "版本 " followed by the app's version name.
		assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
		about.findViewById(R.id.boe_back_bt).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		final Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// An empty submit is refused at once with a toast, with no server call to wait for.
		a.findViewById(R.id.feedback_submit_bt).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.feedback_content_et)).setText("排版很好");
		a.findViewById(R.id.feedback_submit_bt).performClick();
		waitToast("感谢您的反馈");
		assertTrue(a.isFinishing());
		// The server holds exactly the one feedback text, so the empty submit before it sent
		// nothing.
		assertEquals("[排版很好]", server.feedbacks().toString());
	}

	@Test
	public void uploadIsStoredAndServedBack() throws Exception {
		// Id "5" is what appears after the folder in the generated names.
		AppData.getCurrentUser().setID("5");
		AliyPostUtil util = AliyPostUtil.getInstance(AppData.getApplicationInstance());
		// Passing true picks the avatar folder and ignores the index. Passing false picks topic
		// and appends the index, so (false, 2) gives topic/5_<digits>_2.jpg.
		assertTrue(util.getAliyPicName(true, 0).matches("avatar/5_\\d+\\.jpg"));
		String name = util.getAliyPicName(false, 2);
		assertTrue(name.matches("topic/5_\\d+_2\\.jpg"));

		File f = new File(AppData.getApplicationInstance().getFilesDir(), "pic.jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write("picture bytes".getBytes("UTF-8"));
		out.close();
		assertEquals(393217, post(util, f.getPath(), name));
		// The stored file is fetched back under /files/ plus the same name, to compare its bytes.
		Scanner in = new Scanner(new URL(serverUrl + "/files/" + name).openStream(), "UTF-8");
		// The \A delimiter makes the whole stream a single token.
		assertEquals("picture bytes", in.useDelimiter("\\A").next());
		in.close();
		// A path that does not exist ends with the code 393218, in place of 393217 for a stored
		// file.
		assertEquals(393218, post(util, f.getPath() + ".missing", name));
	}

	private int post(AliyPostUtil util, String path, String name) throws Exception {
		// The code stays 0 until the callback runs, so 0 means "not answered yet"; a callback
		// reporting 0 would keep the wait going.
		final int[] code = new int[1];
		util.postFileonAliy(path, name, new RequestCallbackInterface() {
			@Override
			public void requestCode(int c, JSONObject data) {
				code[0] = c;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return code[0] != 0;
			}
		});
		return code[0];
	}
}
