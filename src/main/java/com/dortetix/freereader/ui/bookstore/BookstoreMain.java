/*
 * A fragment that hosts the bookstore web page together with a banner image that opens
 * BookDetialWeb. The host must pass the page address through loadUrl before the fragment's view is
 * first created, because initView loads it only once. The inflated view is kept across
 * onCreateView calls, so the WebView and its page survive the fragment being re-attached. WebView
 * timers are paused and resumed along with the fragment's lifecycle.
 */
package com.dortetix.freereader.ui.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.view.BaseFragment;
import com.dortetix.freereader.view.MyWebView;

public class BookstoreMain extends BaseFragment {
	private static final String TAG = "BookstoreMain";

	private View mRootView;
	private String loadUrl;
	private WebView mWebView;
	/**
	 * While true, horizontal drags inside the WebView are kept from the parent container; the
	 * touch listener clears it when the gesture ends.
	 */
	private boolean mIsOnAds = false;
	private ImageView mMiguBannerImageView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.d(TAG, "onCreate");
		// The view is inflated and initialised only on the first call. Later calls reuse it, so
		// the page is not reloaded.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.bookstore_main, container, false);
			initView(mRootView);
		} 
		
		// A reused view may still be attached to its previous container. It is removed first
		// because a view can have only one parent.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}

		return mRootView;
	}

	private void initView(View rootView) {
		mMiguBannerImageView = (ImageView) rootView.findViewById(R.id.myBanner_ImageView);
		mMiguBannerImageView.setVisibility(View.VISIBLE);
		mMiguBannerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is taken from the "migubanner" config entry. No "bookItem" extra is
				// passed, so BookDetialWeb takes its plate_id branch.
				Intent intent = new Intent(getActivity(), BookDetialWeb.class);
				String mUrl = AppData.getConfig().getUrl("migubanner");
				intent.putExtra("url", mUrl);
				intent.putExtra("title", "咪咕专区");
				getActivity().startActivity(intent);
				Log.e("查看详情+++++++++++++++++++", mUrl);
			}
		});
		MyWebView myWebView = (MyWebView) rootView.findViewById(R.id.myWebView);
		mWebView = myWebView.getWebView();

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "JsAndroid");
		// Uses whatever loadUrl stored before this point; if nothing was stored, loadUrl here
		// receives null.
		mWebView.loadUrl(loadUrl);
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {//屏蔽长按
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		//在广告区域滑动时禁止父容器拦截触摸事件
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false in every case means the WebView still handles the touch itself.
				// The listener only changes whether the parent may intercept it.
				if(mIsOnAds){
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						mIsOnAds = false;
						break;
					}
				}
				return false;
			}
		});
	
	}

	/**
	 * Only records the address. It takes effect only if called before the view is first created,
	 * since nothing here reloads the WebView afterwards.
	 */
	public void loadUrl(String url) {
		DebugLog.e("mWebView", url);
		loadUrl = url;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.d(TAG, "onActivityResult");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Timers are paused and resumed for every WebView in the process, not just this one, so
		// they must stay paired with onPause.
		mWebView.resumeTimers();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.pauseTimers();
	}
	
	
}
