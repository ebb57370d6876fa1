/*
 * Shows a web page from the "url" extra, with an optional "bookItem" string that changes the
 * JavaScript bridge given to the page. Setup runs in order: read the extras (throwing if the URL
 * is missing), set the title, configure the web view, register "JsAndroid", then load. With no
 * book item, the bridge is wired to the web view and the send container; with one, it is built
 * from that string instead. The back key first steps back through the web view's history, and
 * closes the screen only when there is none left.
 */
package com.dortetix.freereader.ui.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortetix.freereader.R;
import com.dortetix.freereader.ui.bookstore.JavaScriptInterface;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.view.BaseWebViewActivity;
import com.dortetix.freereader.view.MyWebView;

/**
 * 网页 书城中添加一个详情
 */
public class WebInfoActivity extends BaseWebViewActivity {
	private static final String TAG = "StoreDetailActivity";

	private String mUrl;
	private String userIDString;
	private String title;
	/**
	 * Replaced in initData by the intent extra, which may be null; initView treats null and empty
	 * the same way.
	 */
	private String bookItemString = "";
	private int mResultCode;
	private static final int MSG_SHOW_TOAST = 112;
	private static final int MSG_SUCCEED = 223;
	private static final int MSG_FAIL = 334;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_main);

		initData();
		initView();
		onClickView();
	}

	private void initData() {
		mUrl = getIntent().getStringExtra("url");
		bookItemString = getIntent().getStringExtra("bookItem");
		DebugLog.e("url", mUrl);
		if (mUrl == null) {
			throw new RuntimeException();
		}
		title = getIntent().getStringExtra("title");
	}

	private void initView() {
		LinearLayout ivBack = (LinearLayout) findViewById(R.id.boe_back_bt);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.top_title_tv);
		MyWebView myWeb = (MyWebView) findViewById(R.id.myWebView);
		if (TextUtils.isEmpty(title)) {
			myWeb.setTitleView(tvTitle);
		} else {
			tvTitle.setText(title);
		}
		mWebView = myWeb.getWebView();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		JavaScriptInterface javaScriptInterface = new JavaScriptInterface(this);
		LinearLayout editLinearLay = (LinearLayout) findViewById(R.id.ll_send_container);
		// Only one bridge is registered under "JsAndroid". The book-item bridge is never given the
		// web view or the send container.
		if (TextUtils.isEmpty(bookItemString)) {
			javaScriptInterface.setView(mWebView);
			javaScriptInterface.setEditText(editLinearLay);

			mWebView.addJavascriptInterface(javaScriptInterface, "JsAndroid");
		} else {
			DebugLog.e("******************", bookItemString);
			mWebView.addJavascriptInterface(new JavaScriptInterface(this, bookItemString),
					"JsAndroid");
		}
		mWebView.loadUrl(mUrl);

		// This listener only gets keys while the web view has focus. It handles only ACTION_DOWN
		// of back when history exists, so the matching up event and every other key fall through
		// to the default handling.
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean keyProcessed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					DebugLog.d(TAG, "onKey, goBack");
					mWebView.goBack();
					keyProcessed = true;
				}
				return keyProcessed;
			}
		});
	}

	private void onClickView() {

	}

	/**
	 * Reached only when the key listener did not use the back key, so it closes the screen rather
	 * than navigating the page.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		finish();
		overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
	}

}
