/*
 * Loads the URL from the "url" extra into a web view with JavaScript enabled, held inside
 * MyWebView. A missing URL throws during onCreate, so the screen cannot open without one. If the
 * "title" extra is set it fills the header; otherwise the header view is handed to MyWebView. A
 * JavaScriptInterface tied to the web view and the send container is exposed to pages as
 * "JsAndroid". Back closes the screen with a slide animation and does not step back through web
 * history.
 */
package com.dortetix.freereader.ui.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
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
 * web网页
 */
public class WebActivity extends BaseWebViewActivity {
	private static final String TAG = "WebActivity";
	private String mUrl;
	private String title;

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
		DebugLog.e("url", mUrl);
		// initData runs before initView, so this throws before any view or web setup happens.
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
		// An empty or missing title counts the same, because TextUtils.isEmpty treats null as
		// empty.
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
		// The interface gets both the web view and the send container, so page scripts calling
		// "JsAndroid" can reach them. It is registered before loadUrl so the first page already
		// sees it.
		JavaScriptInterface javaScriptInterface = new JavaScriptInterface(this);
		LinearLayout editLinearLay = (LinearLayout) findViewById(R.id.ll_send_container);
		javaScriptInterface.setView(mWebView);
		javaScriptInterface.setEditText(editLinearLay);
		mWebView.addJavascriptInterface(javaScriptInterface, "JsAndroid");
		mWebView.loadUrl(mUrl);
	}

	private void onClickView() {

	}

	/**
	 * Does not call super; goBack finishes the screen itself and applies the same slide animation
	 * as the header back button.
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
