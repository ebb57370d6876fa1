/*
 * Lets the user walk the directory tree from external storage and add one file as a local book.
 * showDir fills two parallel lists, the files and their labels, whose indices match the list rows;
 * a tap either descends into a directory or adds the file and finishes. Back climbs one level at a
 * time until the root, then leaves.
 */
package com.dortetix.freereader.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.util.BroadcastReceiverAction;
import com.dortetix.freereader.util.BroswerFileFliter;
import com.dortetix.freereader.util.DebugLog;
import com.dortetix.freereader.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 导入本地书：浏览存储卡上的文件夹，点击 .txt 加入书架
 */
public class FileBrowserActivity extends BaseActivity {
	private static final String TAG = "FileBrowserActivity";

	private File mRoot;
	private File mDir;
	private TextView mPathTv;
	/** 列表的每一行对应的文件；不在顶层时第一行是上一级目录 */
	private final List<File> mEntries = new ArrayList<File>();
	private final List<String> mLabels = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);
		initTitle("导入本地书");
		mPathTv = (TextView) findViewById(R.id.file_browser_path_tv);
		ListView listView = (ListView) findViewById(R.id.file_browser_lv);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mLabels);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = mEntries.get(position);
				if (f.isDirectory()) {
					showDir(f);
				} else {
					addToShelf(f);
				}
			}
		});
		// 存储卡目录，不存在时取其最近的已存在的上级目录
		mRoot = Environment.getExternalStorageDirectory();
		// Stops at an existing directory or at the filesystem root, whose parent is null.
		while (!mRoot.exists() && mRoot.getParentFile() != null) {
			mRoot = mRoot.getParentFile();
		}
		showDir(mRoot);
	}

	private void showDir(File dir) {
		mDir = dir;
		mPathTv.setText(dir.getAbsolutePath());
		mEntries.clear();
		mLabels.clear();
		// The root has no parent row, so the list cannot lead above it.
		if (!dir.equals(mRoot)) {
			mEntries.add(dir.getParentFile());
			mLabels.add("..上一级");
		}
		File[] files = dir.listFiles(new BroswerFileFliter());
		// listFiles returns null when the directory cannot be read; that shows an empty list.
		List<File> list = files == null ? new ArrayList<File>() : Arrays.asList(files);
		// 文件夹在前，再按名字排序
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Example: "b.txt", "A" and "a.txt" sort to "A/", "a.txt", "b.txt".
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		for (File f : list) {
			mEntries.add(f);
			mLabels.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		mAdapter.notifyDataSetChanged();
	}

	private void addToShelf(File f) {
		BookItem book = new BookItem();
		book.onlineID = -2;
		// Drops the last four characters, the length of ".txt": "novel.txt" becomes "novel".
		book.name = f.getName().substring(0, f.getName().length() - ".txt".length());
		// 书架按 detailUrl（文件路径）识别本地书
		book.detailUrl = f.getAbsolutePath();
		// The current time makes it the newest book, so loadShelf puts it first.
		book.timeStamp = System.currentTimeMillis();
		AppData.getDataHelper().insertBookList(Arrays.asList(book));
		DebugLog.d(TAG, "add local book " + book.detailUrl);
		// BookShelfFragment's receiver reloads the shelf on this action.
		sendBroadcast(new Intent(BroadcastReceiverAction.upDataShelfAddBook));
		showToast("已加入书架", Toast.LENGTH_SHORT);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (mDir == null || mDir.equals(mRoot)) {
			super.onBackPressed();
		} else {
			showDir(mDir.getParentFile());
		}
	}
}
