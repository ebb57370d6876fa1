/*
 * Shows a book's detail web page and lets the page ask the app to share that book. onCreate
 * configures the sharing platforms first, then reads the Intent extras in initData, then builds
 * the WebView and the "JsAndroid" bridge in initView. A share request arrives through the bridge's
 * ShareCallback as JSON with a Base64-encoded "book" field. That field is decoded, turned into a
 * BookItem by getRequestBookDetail and passed to postShare, which shows a CustomShareBoard at the
 * bottom of the window. Results coming back from the sharing apps are forwarded to UMShareAPI in
 * onActivityResult.
 */
package com.dortetix.freereader.ui.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortetix.freereader.R;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.share.CustomShareBoard;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.util.UpdataNetUtil;
import com.dortetix.freereader.view.BaseWebViewActivity;
import com.dortetix.freereader.view.MyWebView;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetialWeb extends BaseWebViewActivity{
	private static final String TAG = "BookDetialWeb";
	
	private String mUrl;
	private String title;
	private int mResultCode;
	private String userIDString;
	private String bookItemString = "";
	private String plate_id;
	private String articleid;
	private JavaScriptInterface javaScriptInterface;
	/**
	 * Created when the activity is constructed, so it is bound to the main thread's looper; it is
	 * handed to the share board in postShare.
	 */
	private Handler handler = new Handler();
	public CustomShareBoard shareBoard; 
	private String bookTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_main);
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
		initData();
		initView();
		onClickView();
		DebugLog.e("thread", Thread.currentThread().getName()+"+++1");
	}

	/**
	 * Only "url" is required; "bookItem", "articleid", "title" and "plate_id" may be missing and
	 * stay null. The bridge branch in initView depends on whether "bookItem" is empty.
	 */
	private void initData() {
		mUrl = getIntent().getStringExtra("url");
		bookItemString = getIntent().getStringExtra("bookItem");
		articleid = getIntent().getStringExtra("articleid");
		DebugLog.e("url", mUrl);
		if (mUrl == null) {
			throw new RuntimeException();
		}
		title = getIntent().getStringExtra("title");
		plate_id = getIntent().getStringExtra("plate_id");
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
		MyWebView myWebView = (MyWebView) findViewById(R.id.myWebView);
		mWebView = myWebView.getWebView();
		// Returning true consumes the long press, so the WebView shows no text-selection or
		// context menu.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {//屏蔽长按
			public boolean onLongClick(View v) {
				return true;
			}
		});
		if (TextUtils.isEmpty(title)) {
			myWebView.setTitleView(tvTitle);
		} else {
			tvTitle.setText(title);
		}
		DebugLog.e("书籍名字", "mWebView.getTitle()="+bookTitle);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		javaScriptInterface = new JavaScriptInterface(this);
		// Without a "bookItem" extra, which is the case when BookstoreMain's banner opens this
		// page, the bridge also receives plate_id, the WebView and the ll_send_container layout.
		// With the extra, it is registered without them.
		if(TextUtils.isEmpty(bookItemString)){
			javaScriptInterface.setPlate_id(plate_id);
			javaScriptInterface.setView(mWebView);
			javaScriptInterface.setEditText(linearLayout);
			mWebView.addJavascriptInterface(javaScriptInterface, "JsAndroid");
		}else{
			DebugLog.e("******************", bookItemString);
			mWebView.addJavascriptInterface(javaScriptInterface, "JsAndroid");
		}
		javaScriptInterface.setArticleid(articleid);
		javaScriptInterface.setShareCallBack(new UpdataNetUtil.ShareCallback() {
			@Override
			public void requestCode(String bookItem) {
				try {
					JSONObject object = new JSONObject(bookItem);
					DebugLog.e("分享回调-", bookItem);
					byte[] bookBytes = Base64.decode(object.getString("book"), Base64.DEFAULT);
					// Decodes the bytes with the platform's default charset.
					String bookJson = new String(bookBytes);
					DebugLog.e("分享回调-", bookJson);
					BookItem item = getRequestBookDetail(bookJson);
					DebugLog.e("分享—", item.detailUrl + "详情——" + item.name);
					String detailurl = item.detailUrl ;
					if(!item.detailUrl.contains("://")){
						detailurl = "http://"+item.detailUrl;
					}
					postShare(1, detailurl, item.coverUrl, item.description, item.onlineID+"", item.name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The bridge and share callback are all attached before loading, so the page can use them
		// from its first script.
		mWebView.loadUrl(mUrl);
		bookTitle = mWebView.getTitle();
	}
	
	/**
	 * 分享调用
	 * @param shareType 分享的内容类型，1为书籍
	 * @param shareUrl 分享url
	 * @param shareIcon 分享Icon
	 * @param shareContent 分享内容
	 * @param shareId 分享内容id
	 * @param shareTitile 分享标题
	 */
	private void postShare(int shareType, String shareUrl, String shareIcon,
			String shareContent, String shareId, String shareTitile) {
		// The board is created once and reused. Later shares only replace its content and show it
		// again.
		if(shareBoard==null){
			shareBoard = new CustomShareBoard(BookDetialWeb.this);
		}
		DebugLog.e("设置分享所需参数：", "分享内容的类型----" + shareType + "，分享url__" + shareUrl + "，分享内容——" + shareContent
				+ "，分享的id---" + shareId);
		shareBoard.setShareContent(shareType, shareUrl, shareIcon, shareContent, shareId, shareTitile);
		shareBoard.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		shareBoard.sethandler(handler);
	}

	private void onClickView() {
	}

	/**
	 * Only logs whether a share succeeded, failed or was cancelled; it changes no state.
	 */
	public UMShareListener listener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			DebugLog.e("UMShareListener", "分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			DebugLog.e("UMShareListener", "分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			DebugLog.e("UMShareListener", "分享取消");
		}
	};
	
	 /**
	  * Fills the item field by field in the order shown. If a key is missing or has the wrong
	  * type, the exception is caught and the item is returned with that field and every later
	  * field left at their defaults. For example, a missing "status" also leaves chapterTotal,
	  * coverUrl and detailUrl unset.
	  */
	 public BookItem getRequestBookDetail(String bookJson){
			BookItem bookItem = new BookItem();
			try {
				JSONObject object = new JSONObject(bookJson);
				bookItem.onlineID = object.getInt("articleid");
				bookItem.name = object.getString("title");
				bookItem.author = object.getString("author");
				bookItem.description = object.getString("description");
				bookItem.status = object.getInt("status");
				bookItem.chapterTotal = object.getInt("counts");
				bookItem.coverUrl = object.getString("image");
				bookItem.detailUrl = object.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return bookItem;
	}

	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the share SDK would not receive results from the sharing apps
		// it launched.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back always closes the activity; it never steps back through the WebView's page history.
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
