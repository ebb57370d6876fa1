/*
 * Web page base activity; mWebView stays null until a subclass assigns it.
 */
package com.dortetix.freereader.view;

import android.webkit.WebView;

/**
 * 网页页面的基类，子类从 MyWebView.getWebView() 取得 mWebView
 */
public class BaseWebViewActivity extends BaseActivity {
	protected WebView mWebView;
}
