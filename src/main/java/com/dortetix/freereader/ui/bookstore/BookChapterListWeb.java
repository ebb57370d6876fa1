/*
 * Shows a web page, whose URL comes from the launching Intent, in a WebView and registers a
 * JavaScript bridge named "JsAndroid" that carries the Parcelable BookItem extra. onCreate sets
 * the layout and then calls initData before initView, because initView reads the URL, title and
 * BookItem that initData stores in fields. The back key first steps back through the page's own
 * history. Once that history is empty, it closes the activity with a slide-left animation.
 */
package com.dortetix.freereader.ui.bookstore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortetix.freereader.R;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.view.BaseWebViewActivity;
import com.dortetix.freereader.view.MyWebView;

public class BookChapterListWeb extends BaseWebViewActivity{
	private static final String TAG = "BookChapterListWeb";
	
	private String mUrl;
	private String title;
	private BookItem mBookItem;
	private int mResultCode;
	private String userIDString;
	private String bookItemString = "";
	private String plate_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_main);
		initData();
		initView();
		onClickView();
	}

	/**
	 * The "url" extra is required; without it the activity throws and never shows. The "title" and
	 * "BookItem" extras may be absent: an empty title lets the page set the header, and a null
	 * item is simply handed to the bridge.
	 */
	private void initData() {
		mUrl = getIntent().getStringExtra("url");
		bookItemString = getIntent().getStringExtra("bookItem");
		DebugLog.e("url", mUrl);
		if (mUrl == null) {
			throw new RuntimeException();
		}
		title = getIntent().getStringExtra("title");
		mBookItem = getIntent().getParcelableExtra("BookItem");
	}

	private void initView() {
		LinearLayout ivBack = (LinearLayout) findViewById(R.id.boe_back_bt);
		LinearLayout editLinearLay = (LinearLayout) findViewById(R.id.title_right_tv);
		editLinearLay.setVisibility(View.VISIBLE);
		TextView tvPost = (TextView) findViewById(R.id.main_top_right);
		tvPost.setVisibility(View.GONE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.top_title_tv);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_send_container);
		EditText editText = (EditText) findViewById(R.id.et_comment);
		MyWebView myWebView = (MyWebView) findViewById(R.id.myWebView);
		mWebView = myWebView.getWebView();
		// With no title extra, MyWebView is given the header TextView so it can fill it in.
		// Otherwise the fixed title from the Intent is shown.
		if (TextUtils.isEmpty(title)) {
			myWebView.setTitleView(tvTitle);
		} else {
			tvTitle.setText(title);
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		JavaScriptInterface jsInterface = new JavaScriptInterface(this);
		// The item must be set before the page loads so that script calls made while loading can
		// already read it.
		jsInterface.setBookItem(mBookItem);
			mWebView.addJavascriptInterface(jsInterface, "JsAndroid");
		mWebView.loadUrl(mUrl);
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only ACTION_DOWN is consumed, and only while the WebView has history. In every
				// other case false is returned, so the key reaches the activity and onBackPressed
				// closes it.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					DebugLog.d(TAG, "onKey, goBack");
					mWebView.goBack();
					handled = true;
				}
				return handled;
			}
		});
	}

	private void onClickView() {
	}

	/**
	 * Closes the activity directly rather than navigating the WebView; stepping back through
	 * history is done by the key listener above.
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
