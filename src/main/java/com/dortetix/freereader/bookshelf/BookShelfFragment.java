/*
 * Shows the current user's shelf as a grid of books and folders and handles its edit mode.
 * loadShelf reads the books from the database, sorts and groups them, and gives the list to the
 * shelf page; a tap opens a folder over the shelf, toggles a selection in edit mode, or opens a
 * book. Edit mode is shared through jma, and the selected set is shared by the shelf page and an
 * open folder page, so a delete removes books chosen in either. The shelf reloads on resume and on
 * either shelf broadcast.
 */
package com.dortetix.freereader.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.MainActivity;
import com.dortetix.freereader.R;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.bookshelf.util.FolderInfo;
import com.dortetix.freereader.bookshelf.util.JiggleManager;
import com.dortetix.freereader.bookshelf.util.SpringBoardPage;
import com.dortetix.freereader.interfac.ShelfBlurInterface;
import com.dortetix.freereader.ui.bookstore.BookDetialWeb;
import com.dortetix.freereader.util.BroadcastReceiverAction;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.view.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 书架：书和文件夹，长按进入编辑（选中、删除），点击文件夹在书架上打开 */
public class BookShelfFragment extends BaseFragment {
	private static final String TAG = "BookShelfFragment";

	/** The open folder, null when none is open. */
	public View mFolderView;
	/** The selection bar of edit mode. */
	public View shelf_bottom_selcele;
	/**
	 * Every page given books through setBooks registers here, so jiggle and unjiggle reach both
	 * the shelf and an open folder.
	 */
	public JiggleManager jma = new JiggleManager();

	private FrameLayout mRootView;
	private SpringBoardPage mPage;
	private ShelfBlurInterface mBlurInterface;
	/**
	 * Membership uses BookItem.equals: online and Yisou books stay selected across a reload, local
	 * books only while the same objects are shown.
	 */
	private final Set<BookItem> mSelected = new HashSet<BookItem>();

	private final BroadcastReceiver mShelfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.d(TAG, "刷新书架: " + intent.getAction());
			reload();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(BroadcastReceiverAction.upDataShelfAddBook);
		filter.addAction(BroadcastReceiverAction.updataShelf);
		// From API 33 the receiver is registered as not exported, so only this app's own
		// broadcasts reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(mShelfReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mShelfReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(mShelfReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and reused when the view is recreated, so its page and
		// listeners are set up only once.
		if (mRootView == null) {
			mRootView = (FrameLayout) inflater.inflate(R.layout.bookshelf_main, container, false);
			mPage = (SpringBoardPage) mRootView.findViewById(R.id.shelf_page);
			initPage(mPage);
			shelf_bottom_selcele = mRootView.findViewById(R.id.shelf_bottom_selcele);
			mRootView.findViewById(R.id.shelf_delete_tv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selected set is copied because it is cleared a few lines below.
					AppData.getDataHelper().deleteBookList(new ArrayList<BookItem>(mSelected));
					// unjiggle comes before the clearing redraw, so the rebinding sees edit mode
					// off and hides every check mark.
					jma.unjiggle();
					setAllinfoSeceleNo();
					shelf_bottom_selcele.setVisibility(View.GONE);
					closeFolder();
					reload();
				}
			});
		}
		// A view can have only one parent; detaching it from the old container keeps the new one
		// from throwing when it adds the returned view.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	/** 书架在此载入：回到主界面时显示当前登录用户的书（登录、注册、退出之后换了用户） */
	@Override
	public void onResume() {
		super.onResume();
		reload();
	}

	public void setBlurInterface(ShelfBlurInterface blurInterface) {
		mBlurInterface = blurInterface;
	}

	/** The shelf is one page (index 0); it exists once the view is made, so create adds nothing. */
	public SpringBoardPage getPage(int index, boolean create) {
		return index == 0 ? mPage : null;
	}

	public View getFolderView() {
		return mFolderView;
	}

	public void closeFolder() {
		// Does nothing when no folder is open, so the delete handler can call it every time.
		if (mFolderView == null) {
			return;
		}
		// The folder page leaves the edit mode's page list before its view is dropped.
		jma.removePage((SpringBoardPage) mFolderView.findViewById(R.id.folder_page));
		mRootView.removeView(mFolderView);
		mFolderView = null;
		if (mBlurInterface != null) {
			// makeBitmap(false) after closing pairs with makeBitmap(true) in openFolder.
			mBlurInterface.makeBitmap(false);
		}
	}

	/** Unchecks every book. */
	public void setAllinfoSeceleNo() {
		mSelected.clear();
		// true rebinds every page, so the check marks go away and not just the animations.
		jma.drawAll(true);
	}

	/** Opens a book like the shelf does: an online book's detail page. */
	public static void openBook(Context context, BookItem b) {
		// Yisou books (-1), local books (-2) and any other non-positive id only get a toast.
		if (b.onlineID <= 0) {
			Toast.makeText(context, "暂不支持打开本地书籍", Toast.LENGTH_SHORT).show();
			return;
		}
		// the book as UpdataNetUtil.getRequestBookDetail reads it
		JSONObject obj = new JSONObject();
		try {
			obj.put("articleid", b.onlineID);
			obj.put("title", b.name);
			obj.put("author", b.author);
			obj.put("description", b.description);
			obj.put("status", b.status);
			obj.put("counts", b.chapterTotal);
			obj.put("image", b.coverUrl);
			obj.put("url", b.detailUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(context, BookDetialWeb.class);
		intent.putExtra("url", b.detailUrl);
		intent.putExtra("bookItem", obj.toString());
		context.startActivity(intent);
	}

	private void initPage(final SpringBoardPage page) {
		page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookItem b = (BookItem) parent.getItemAtPosition(position);
				// Folders open in any mode; in edit mode a tap toggles the book, because remove
				// returns false when it was not selected and it is then added.
				if (b instanceof FolderInfo) {
					openFolder((FolderInfo) b);
				} else if (page.isJigging()) {
					if (!mSelected.remove(b)) {
						mSelected.add(b);
					}
					// Rebinds so the check mark follows the new state.
					page.drawStart(true);
				} else {
					openBook(getActivity(), b);
				}
			}
		});
		page.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press on a book starts edit mode and shows the selection bar; on a
				// folder, or while already editing, it does nothing. Returning true consumes the
				// press so no click follows it.
				if (!page.isJigging() && !(parent.getItemAtPosition(position) instanceof FolderInfo)) {
					jma.jiggle();
					shelf_bottom_selcele.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
	}

	private void openFolder(FolderInfo folder) {
		// Only one folder can be open at a time.
		if (mFolderView != null) {
			return;
		}
		// the blurred shelf is taken before the folder covers it
		if (mBlurInterface != null) {
			mBlurInterface.makeBitmap(true);
		}
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.bookshelf_folder, mRootView, false);
		((TextView) v.findViewById(R.id.folder_title_tv)).setText(folder.name);
		SpringBoardPage page = (SpringBoardPage) v.findViewById(R.id.folder_page);
		initPage(page);
		// Passing the shared set and jma registers the folder page, so its books show the same
		// check marks and jiggle along with the shelf.
		page.setBooks(folder.getIcons(), mSelected, jma);
		v.setOnClickListener(new View.OnClickListener() {
			// Taps that reach the folder view itself close it.
			@Override
			public void onClick(View v) {
				closeFolder();
			}
		});
		// under the selection bar
		mRootView.addView(v, mRootView.indexOfChild(shelf_bottom_selcele));
		mFolderView = v;
	}

	/** Reloads the shelf and drops the main screen's blurred shot of the old one. */
	private void reload() {
		loadShelf();
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).bitmap = null;
		}
	}

	/** Newest first; books of one folder make one folder at the place of its newest book. */
	private void loadShelf() {
		// There is nothing to fill before onCreateView has made the page, and the receiver
		// registered in onCreate can fire before that.
		if (mPage == null) {
			return;
		}
		List<BookItem> books = AppData.getDataHelper().getBookShelfList();
		Collections.sort(books, new Comparator<BookItem>() {
			@Override
			public int compare(BookItem a, BookItem b) {
				// Arguments are swapped to sort by descending time.
				return Long.compare(b.getTimeStamp(), a.getTimeStamp());
			}
		});
		List<BookItem> shown = new ArrayList<BookItem>();
		Map<String, FolderInfo> folders = new HashMap<String, FolderInfo>();
		// Example: A(time 30, folder f1), B(20, none), C(10, f1) gives [f1 holding A and C with
		// time 30, B]; because books arrive newest first, the folder sits where its newest book
		// would be.
		for (BookItem b : books) {
			if (TextUtils.isEmpty(b.folderID)) {
				shown.add(b);
				continue;
			}
			FolderInfo f = folders.get(b.folderID);
			if (f == null) {
				f = new FolderInfo();
				f.setTitleID(b.folderID);
				f.setFolderName(b.folderName);
				// A folder with no name is titled "文件夹".
				f.setTitle(TextUtils.isEmpty(b.folderName) ? "文件夹" : b.folderName);
				f.setTimeStamp(b.getTimeStamp());
				folders.put(b.folderID, f);
				shown.add(f);
			}
			f.getIcons().add(b);
		}
		mPage.setBooks(shown, mSelected, jma);
	}
}
