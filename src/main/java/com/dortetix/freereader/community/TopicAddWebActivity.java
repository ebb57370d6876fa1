/*
 * Shows a web page for writing a new topic, loading the "url" extra in a MyWebView with JavaScript
 * enabled. A JavaScriptInterface carrying the "plate_id" extra is exposed to the page as
 * "JsAndroid". initData must run before initView because the view setup reads the extras. The back
 * key first steps back through the page history; once none is left, both the system back and the
 * title-bar button finish with a slide-out animation.
 */
package com.dortetix.freereader.community;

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
 * 发布新话题
 * 
 */
public class TopicAddWebActivity extends BaseWebViewActivity {

	private static final String TAG = "TopicAddActivity";
	private String mUrl;
	private String title;
	private String plate_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_main);
		initData();
		initView();
		onClickView();

	}

	private void initData() {
		// 获取参数
		mUrl = getIntent().getStringExtra("url");
		DebugLog.e("url", mUrl);
		// A missing "url" extra throws, so the screen cannot open without one.
		if (mUrl == null) {
			throw new RuntimeException();
		}

		title = getIntent().getStringExtra("title");
		plate_id = getIntent().getStringExtra("plate_id");
	}

	private void initView() {
		LinearLayout ivBack = (LinearLayout) findViewById(R.id.boe_back_bt);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TopicAddWebActivity.this.finish();
				overridePendingTransition(R.anim.move_left_in,R.anim.move_left_out);

			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.top_title_tv);
		// 构造webview
		MyWebView mwWebView = (MyWebView) findViewById(R.id.myWebView);
		mWebView = mwWebView.getWebView();

		// With no "title" extra, the title view is handed to MyWebView; otherwise the extra is
		// shown as given.
		if (TextUtils.isEmpty(title)) {
			mwWebView.setTitleView(tvTitle);
		} else {
			tvTitle.setText(title);
		}
		// 设置Web视图
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);// 字体大小
		JavaScriptInterface jsInterface = new JavaScriptInterface(
				TopicAddWebActivity.this);
		jsInterface.setPlate_id(plate_id);
		// Page scripts reach jsInterface under the name "JsAndroid"; it already holds plate_id
		// before the page loads.
		mWebView.addJavascriptInterface(jsInterface, "JsAndroid");
		mWebView.loadUrl(mUrl);
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes only the back key-down, and only while there is history to go back to.
				// Otherwise it returns false, so back falls through to onBackPressed, which closes
				// the screen.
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

	@Override
	public void onBackPressed() {
		// Replaces the default back so closing uses the same slide animation as the title-bar
		// button.
		goBack();
	}

	/**
	 * 退出或返回到上一个界面
	 */
	private void goBack() {
		finish();
		overridePendingTransition(R.anim.move_left_in, R .anim.move_left_out);
	}

}
