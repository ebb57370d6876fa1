/*
 * Shows the password recovery web page, loaded from the urlfindpassword address in the config,
 * with JavaScript on and a JsAndroid bridge built on this activity and given its WebView. Both the
 * title bar's back button and the system back key go through goBack, so leaving always finishes
 * the page with the slide-left animation.
 */
package com.dortetix.freereader.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.ui.bookstore.JavaScriptInterface;
import com.dortetix.freereader.view.BaseWebViewActivity;
import com.dortetix.freereader.view.MyWebView;

/**
 * 找回密码网页
 */
public class FindPassWordActivity extends BaseWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_main);
		LinearLayout ivBack = (LinearLayout) findViewById(R.id.boe_back_bt);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.top_title_tv);
		tvTitle.setText("找回密码");
		MyWebView myWeb = (MyWebView) findViewById(R.id.myWebView);
		mWebView = myWeb.getWebView();
		mWebView.getSettings().setJavaScriptEnabled(true);
		JavaScriptInterface javaScriptInterface = new JavaScriptInterface(this);
		javaScriptInterface.setView(mWebView);
		mWebView.addJavascriptInterface(javaScriptInterface, "JsAndroid");
		mWebView.loadUrl(AppData.getConfig().getUrl("urlfindpassword"));
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		finish();
		// overridePendingTransition must come right after finish so that it replaces the default
		// exit animation for this close.
		overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
	}
}
