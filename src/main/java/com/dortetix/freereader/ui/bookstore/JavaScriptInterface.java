package com.dortetix.freereader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.ui.usercenter.UserLoginActivity;
import com.dortetix.freereader.util.BroadcastReceiverAction;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.util.UpdataNetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页调用的"JsAndroid"接口
 */
public class JavaScriptInterface {
	private static final String TAG = "JavaScriptInterface";
	private Context mContext;
	private String bookItemString;
	private WebView mWebView;
	private LinearLayout mEditLayout;
	private String plate_id;
	private BookItem mBookItem;
	private String articleid;
	private UpdataNetUtil.ShareCallback shareCallback;
	private UpdataNetUtil.PayCallbackInterface callBack;
	/** 1：网页已进入下一级页面，返回键先回到上一级 */
	private int webBlevel = 0;

	public JavaScriptInterface(Context context) {
		mContext = context;
	}

	public JavaScriptInterface(Context context, String bookItem) {
		mContext = context;
		bookItemString = bookItem;
	}

	public void setView(WebView webView) {
		mWebView = webView;
	}

	public void setEditText(LinearLayout editLayout) {
		mEditLayout = editLayout;
	}

	public void setPlate_id(String plate_id) {
		this.plate_id = plate_id;
	}

	public void setBookItem(BookItem bookItem) {
		mBookItem = bookItem;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public void setShareCallBack(UpdataNetUtil.ShareCallback callback) {
		shareCallback = callback;
	}

	public void setCallBack(UpdataNetUtil.PayCallbackInterface callback) {
		callBack = callback;
	}

	public int getWebBlevel() {
		return webBlevel;
	}

	public void setWebBlevel(int level) {
		webBlevel = level;
	}

	/** 网页进入了下一级页面 */
	@JavascriptInterface
	public void setWebLevel() {
		webBlevel = 1;
	}

	/** 分享书籍：json为{"book": base64的书籍json} */
	@JavascriptInterface
	public void shareBook(String json) {
		if (shareCallback != null) {
			shareCallback.requestCode(json);
		}
	}

	/** 修改头像 */
	@JavascriptInterface
	public void changeUserLogo(String type) {
		if (callBack != null) {
			callBack.requestCode(type);
		}
	}

	@JavascriptInterface
	public void goLogin() {
		Intent intent = new Intent(mContext, UserLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/** 把本页的书加入书架 */
	@JavascriptInterface
	public void addBookToShelf() {
		BookItem item = mBookItem;
		if (item == null && !TextUtils.isEmpty(bookItemString)) {
			item = UpdataNetUtil.getRequestBookDetail(bookItemString);
		}
		if (item == null) {
			DebugLog.e(TAG, "没有可加入书架的书");
			return;
		}
		item.timeStamp = System.currentTimeMillis();
		List<BookItem> list = new ArrayList<BookItem>();
		list.add(item);
		AppData.getDataHelper().insertBookList(list);
		mContext.sendBroadcast(new Intent(BroadcastReceiverAction.upDataShelfAddBook));
	}
}
