/*
 * Runs the whole app against a local BackendServer for a look rather than a check, and asserts
 * nothing. It takes the port from the "port" system property, or uses a free one, and sets the
 * server property. It builds MainActivity through setup and pumps the main looper for a while.
 * Then it prints every visible text and renders the decor view into a PNG.
 */
package com.dortetix.freereader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

/**
 * The README's start command: Robolectric has no main(), so this launcher starts the backend
 * stand-in on 127.0.0.1, points the app's server setting at it and launches the app as Android
 * would (AppData first, then the launcher activity). It prints the texts the screen shows and saves
 * a screenshot as target/start.png. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer server = new BackendServer();
		// Integer.getInteger returns 0 when "port" is unset or not a number, and port 0 means any
		// free port.
		String url = server.start(Integer.getInteger("port", 0));
		System.setProperty(Config.SERVER_PROPERTY, url);
		System.out.println("后台替身: " + url);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 50 rounds of 20 ms give the app about one second of looper time for its startup work.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = main.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the laid-out size of the decor view, and NATIVE graphics mode makes
		// draw produce real pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("截图: " + png.getAbsolutePath());
		server.stop();
	}

	/**
	 * Depth-first walk: a view that is not VISIBLE is skipped together with its whole subtree, and
	 * empty TextViews print nothing.
	 */
	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
