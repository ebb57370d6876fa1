/*
 * Checks WebPlateMain's web page lifecycle: a URL set before the fragment is attached is loaded
 * once its view exists, and the page gets the JsAndroid bridge. A refreshWebView broadcast reloads
 * the page while the fragment lives. Destroying the hosting activity unregisters the receiver, so
 * a later refresh broadcast reloads nothing.
 */
package com.dortetix.freereader.ui.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.dortetix.freereader.R;
import com.dortetix.freereader.util.BroadcastReceiverAction;
import com.dortetix.freereader.view.MyWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebPlateMainTest {

	@Test
	public void loadsTheEarlyUrlAndReloadsOnRefresh() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		WebPlateMain f = new WebPlateMain();
		// loadUrl is called before the fragment has any view, so the URL has to be kept and loaded
		// once the view is created.
		f.loadUrl("http://127.0.0.1/plate?sign=1");
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		WebView web = ((MyWebView) f.getView().findViewById(R.id.myWebView)).getWebView();
		assertEquals("http://127.0.0.1/plate?sign=1", shadowOf(web).getLastLoadedUrl());
		assertNotNull(shadowOf(web).getJavascriptInterface("JsAndroid"));

		c.get().sendBroadcast(new Intent(BroadcastReceiverAction.refreshWebView));
		// Broadcasts are delivered on the main looper, so idling is needed before the reload count
		// changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// destroyed: the receiver is gone, a later refresh reloads nothing
		c.pause().stop().destroy();
		c.get().sendBroadcast(new Intent(BroadcastReceiverAction.refreshWebView));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}
}
