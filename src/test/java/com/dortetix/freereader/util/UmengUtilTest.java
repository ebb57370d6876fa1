/*
 * Runs UmengUtil's analytics calls and its update check on a plain activity, with no server. The
 * update check hides the given icon at once. It then reports through a toast posted to the main
 * looper that no newer version exists.
 */
package com.dortetix.freereader.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UmengUtilTest {
	@Test
	public void analyticsRunAndUpdateCheckReportsNoUpdate() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Tags 1 to 4 are each passed once, and the test needs only that none of them throws.
		for (int tag = 1; tag <= 4; tag++) {
			UmengUtil.startInterfaceUMTime(a, tag);
		}
		ImageView icon = new ImageView(a);
		UmengUtil.UmengUpdate(a, icon);
		// The icon is already hidden when UmengUpdate returns, before the looper runs.
		assertEquals(View.GONE, icon.getVisibility());
		// The toast is posted to the main looper, so it shows only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您的软件已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
