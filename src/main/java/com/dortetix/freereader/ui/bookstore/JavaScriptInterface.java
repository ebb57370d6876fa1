/*
 * Object whose @JavascriptInterface methods web pages call to share, change the avatar, log in,
 * add the page's book to the shelf, open native screens and comment. The host configures it first
 * through the setters (view, edit layout, plate, book, article, callbacks), which later calls
 * read. Callbacks and UI work are posted to mMainHandler; every started activity gets
 * FLAG_ACTIVITY_NEW_TASK since mContext need not be an Activity. The host reads webBlevel to
 * decide how back behaves.
 */
package com.dortetix.freereader.ui.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.community.PublshDynamicActivity;
import com.dortetix.freereader.community.TopicAddWebActivity;
import com.dortetix.freereader.ui.usercenter.UserLoginActivity;
import com.dortetix.freereader.ui.usercenter.WebInfoActivity;
import com.dortetix.freereader.util.BroadcastReceiverAction;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.util.UpdataNetUtil;
import com.dortetix.freereader.view.CommentInfoPopuWindow;

import org.json.JSONObject;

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
	/** 网页的调用不在主线程：弹框等交给主线程 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public JavaScriptInterface(Context context) {
		mContext = context;
	}

	/**
	 * With this constructor the page's book can come from a JSON string when no BookItem is set.
	 */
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
		// The page only ever raises the level to 1; the host lowers it through setWebBlevel.
		webBlevel = 1;
	}

	/** 分享书籍：json为{"book": base64的书籍json} */
	@JavascriptInterface
	public void shareBook(final String json) {
		// Ignored when no share callback is set; the page's string is passed on unchanged.
		if (shareCallback != null) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					shareCallback.requestCode(json);
				}
			});
		}
	}

	/** 修改头像 */
	@JavascriptInterface
	public void changeUserLogo(final String type) {
		// Ignored when no callback is set; the page's type string is passed on unchanged.
		if (callBack != null) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.requestCode(type);
				}
			});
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
		// A null book is only logged, so the page gets no error back.
		BookItem item = pageBook();
		if (item == null) {
			DebugLog.e(TAG, "没有可加入书架的书");
			return;
		}
		// timeStamp records when it was added; insertBookList replaces an existing row for the
		// same book.
		item.timeStamp = System.currentTimeMillis();
		List<BookItem> list = new ArrayList<BookItem>();
		list.add(item);
		AppData.getDataHelper().insertBookList(list);
		// Broadcasts the shelf add-book action so listeners can refresh.
		mContext.sendBroadcast(new Intent(BroadcastReceiverAction.upDataShelfAddBook));
	}

	/** 本页的书：BookItem，或书籍json */
	private BookItem pageBook() {
		// A set BookItem wins; the string is parsed only when none is set, and null is returned
		// when neither exists.
		if (mBookItem == null && !TextUtils.isEmpty(bookItemString)) {
			return UpdataNetUtil.getRequestBookDetail(bookItemString);
		}
		return mBookItem;
	}

	private Intent page(Class<?> cls, String url) {
		// Common intent for web screens: the target address under "url" plus NEW_TASK.
		return new Intent(mContext, cls).putExtra("url", url)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** 网页给出的版块，没给时用本页的版块 */
	private String plate(String plateId) {
		// An empty or null id from the page falls back to the host's plate_id, e.g. "" gives
		// plate_id while "5" stays "5".
		return TextUtils.isEmpty(plateId) ? plate_id : plateId;
	}

	/** 在网页给出的版块发表话题 */
	@JavascriptInterface
	public void openPublish(String plateId) {
		mContext.startActivity(new Intent(mContext, PublshDynamicActivity.class)
				.putExtra("plate_id", plate(plateId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** 在网页给出的版块发布新话题的网页 */
	@JavascriptInterface
	public void openTopicAdd(String url, String plateId) {
		mContext.startActivity(page(TopicAddWebActivity.class, url).putExtra("plate_id", plate(plateId)));
	}

	/** 目录页：bookItem为书籍json，为空时用本页的书 */
	@JavascriptInterface
	public void openChapterList(String url, String bookItem) {
		BookItem item = TextUtils.isEmpty(bookItem) ? pageBook()
				: UpdataNetUtil.getRequestBookDetail(bookItem);
		// The item can be null when neither the page nor this object has a book, and it is passed
		// on as is.
		mContext.startActivity(page(BookChapterListWeb.class, url).putExtra("BookItem", item));
	}

	/** 详情网页：bookItem为书籍json，可为空 */
	@JavascriptInterface
	public void openInfo(String url, String title, String bookItem) {
		// bookItem is forwarded as the raw string, unlike openChapterList, which parses it.
		mContext.startActivity(page(WebInfoActivity.class, url).putExtra("title", title)
				.putExtra("bookItem", bookItem));
	}

	/** 书籍详情页 */
	@JavascriptInterface
	public void openBookDetail(String url, String bookItem) {
		// articleid and plate_id come from the host's setters, not from the page.
		mContext.startActivity(page(BookDetialWeb.class, url).putExtra("bookItem", bookItem)
				.putExtra("articleid", articleid).putExtra("plate_id", plate_id));
	}

	/** 评论：弹出评论框，发表的文字交给网页的 onComment(text) */
	@JavascriptInterface
	public void comment() {
		// Without a WebView the text would have nowhere to go, so no popup opens.
		if (mWebView == null) {
			DebugLog.e(TAG, "本页不能评论");
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The popup is built on the main thread with the host's edit layout passed in.
				CommentInfoPopuWindow popup = new CommentInfoPopuWindow(mContext, mEditLayout);
				popup.setOnItemClickListener(new CommentInfoPopuWindow.ItemClickListener() {
					@Override
					public void onPostComment(String content) {
						if (TextUtils.isEmpty(content)) {
							Toast.makeText(mContext, "评论内容不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						// JSONObject.quote escapes quotes, backslashes and newlines, so the text
						// reaches onComment as one JavaScript string literal, e.g. say "hi"
						// arrives intact.
						mWebView.loadUrl("javascript:onComment(" + JSONObject.quote(content) + ")");
					}

					@Override
					public void onCannelComment() {
						DebugLog.d(TAG, "取消评论");
					}
				});
			}
		});
	}
}
