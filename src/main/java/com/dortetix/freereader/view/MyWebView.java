/*
 * Wraps a WebView that fills this FrameLayout, with JavaScript on, links opening inside it, and
 * page titles copied to an optional TextView. getWebView exposes the WebView so callers can
 * configure it and load pages.
 */
package com.dortetix.freereader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 布局中使用的网页控件：内含一个 WebView，可把网页标题显示到指定的 TextView
 */
public class MyWebView extends FrameLayout {
	private final WebView mWebView;
	private TextView mTitleView;

	public MyWebView(Context context) {
		this(context, null);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWebView = new WebView(context);
		// 网页会调用 "JsAndroid" 接口
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 默认的 WebViewClient 让链接在本控件内打开，而不是交给浏览器
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// No title view is set by default, so titles are dropped until setTitleView is
				// called; a view set later gets the next title received.
				if (mTitleView != null) {
					mTitleView.setText(title);
				}
			}
		});
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebView getWebView() {
		return mWebView;
	}

	/** 网页标题将显示在 titleView 中 */
	public void setTitleView(TextView titleView) {
		mTitleView = titleView;
	}
}
