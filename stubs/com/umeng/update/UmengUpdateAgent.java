// Stand-in for the Umeng update SDK's UmengUpdateAgent (the SDK is not served by any registry).
// No newer version is ever known here: update/forceUpdate tell the set listener "no update".
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	// The SDK's statuses: 0 has an update, 1 has none.
	private static final int NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	public static void setDefault() {
		listener = null;
	}

	public static void setSlotId(String slotId) {
	}

	// Only matters when an update is found, which never happens here.
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onUpdateReturned(NO_UPDATE, null);
			}
		});
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	// There is never an update to show.
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
