/*
 * Shows a web page in a fragment whose view is built once and then reused, with JavaScript and the
 * JsAndroid bridge turned on and long presses swallowed. A URL passed to loadUrl before the view
 * exists is kept in the loadUrl field and loaded when onCreateView builds the WebView. A receiver
 * registered in onCreate and removed in onDestroy reloads the page whenever the refreshWebView
 * broadcast arrives, and onResume and onPause resume and pause the WebView timers.
 */
package com.dortetix.freereader.ui.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dortetix.freereader.R;
import com.dortetix.freereader.util.BroadcastReceiverAction;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.view.BaseFragment;
import com.dortetix.freereader.view.MyWebView;

/**
 * 社区页：网页，发布动态等之后收到 refreshWebView 广播时刷新
 */
public class WebPlateMain extends BaseFragment {
	private static final String TAG = "WebPlateMain";

	private View mRootView;
	private String loadUrl;
	private WebView mWebView;

	private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.d(TAG, "refreshWebView");
			// The broadcast can arrive before onCreateView has built the WebView, and then there
			// is nothing to reload yet.
			if (mWebView != null) {
				mWebView.reload();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(BroadcastReceiverAction.refreshWebView);
		// From API 33 a receiver registered at runtime must say whether it is exported;
		// NOT_EXPORTED keeps other apps from sending this refresh.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(mRefreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mRefreshReceiver, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only on the first call, and later calls reuse it, so the loaded
		// page and its history survive when the fragment's view is recreated.
		if (mRootView == null) {
			// 书城的布局，横幅保持隐藏
			mRootView = inflater.inflate(R.layout.bookstore_main, container, false);
			mWebView = ((MyWebView) mRootView.findViewById(R.id.myWebView)).getWebView();
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "JsAndroid");
			mWebView.setOnLongClickListener(new View.OnLongClickListener() {// 屏蔽长按
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the WebView shows no selection or
					// context menu.
					return true;
				}
			});
			if (loadUrl != null) {
				mWebView.loadUrl(loadUrl);
			}
		}
		// A reused root may still be attached to its old container, and a view that has a parent
		// cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	/** 可在页面创建之前调用：网址先记下，页面创建时加载 */
	public void loadUrl(String url) {
		DebugLog.e("mWebView", url);
		loadUrl = url;
		if (mWebView != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.resumeTimers();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.pauseTimers();
	}

	@Override
	public void onDestroy() {
		// This unregisters, on the same activity, the receiver registered in onCreate; each
		// registration needs exactly one matching unregister.
		getActivity().unregisterReceiver(mRefreshReceiver);
		super.onDestroy();
	}
}
