/*
 * Gives tests a live backend: before each test it starts a BackendServer on a free port and
 * publishes its URL through the Config.SERVER_PROPERTY system property, and after each test it
 * clears that property and stops the server. Subclasses call register to get a logged-in user,
 * fromPage to run a bridge call off the main thread, and waitFor to pump the Robolectric main
 * looper until an asynchronous answer has arrived.
 */
package com.dortetix.freereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortetix.freereader.interfac.RequestCallbackInterface;
import com.dortetix.freereader.util.UpdataNetUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.BackendServer;

/** Starts the backend stand-in on 127.0.0.1 and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected BackendServer server;
	protected String serverUrl;

	@Before
	public void startServer() throws Exception {
		server = new BackendServer();
		// Port 0 lets the system pick a free port; the returned URL is what the app is then told
		// to use.
		serverUrl = server.start(0);
		System.setProperty(Config.SERVER_PROPERTY, serverUrl);
	}

	@After
	public void stopServer() {
		// The property is cleared before stopping, so a later test never inherits this server's
		// URL.
		System.clearProperty(Config.SERVER_PROPERTY);
		server.stop();
	}

	/** Registers (and so logs in) a user through the app's own call; returns its guid. */
	protected String register(String account, String password) throws Exception {
		// A one-element array lets the anonymous callback write the result, and 0 stands for no
		// answer yet.
		final int[] code = new int[1];
		UpdataNetUtil.registerUser(account, account, password, "", new RequestCallbackInterface() {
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
		// The test fails unless the callback reported exactly this code; the guid is then read
		// from AppData's current user, which the registration set.
		assertEquals(393217, code[0]);
		return AppData.getCurrentUser().getID();
	}

	/** Calls a page's bridge as a device does, on the WebView's own thread; then runs the main looper. */
	protected static void fromPage(Runnable call) throws InterruptedException {
		Thread page = new Thread(call);
		page.start();
		// join makes the bridge call finish first, so anything it posted to the main thread is
		// handled by the idle that follows.
		page.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (Volley answers arrive there), at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is checked only between polls; with 20 ms sleeps and 10000 ms, the loop
		// runs about 500 times before failing.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
