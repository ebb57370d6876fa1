/*
 * Searches the current shelf in memory. The button trims the input, search loads every shelf book
 * and keeps those matching all words, and the list shows one label per kept book, so a tapped
 * position opens the matching BookItem.
 */
package com.dortetix.freereader.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.R;
import com.dortetix.freereader.bookshelf.BookShelfFragment;
import com.dortetix.freereader.bookshelf.util.BookItem;
import com.dortetix.freereader.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架搜索：书名或作者包含输入的每个词
 */
public class LocalSearchActivity extends BaseActivity {

	private EditText mEditText;
	/**
	 * mResults and mLabels are parallel lists: index i of one describes index i of the other, and
	 * the adapter reads mLabels directly.
	 */
	private final List<BookItem> mResults = new ArrayList<BookItem>();
	private final List<String> mLabels = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_search);
		initTitle("搜索");
		mEditText = (EditText) findViewById(R.id.local_search_et);
		findViewById(R.id.local_search_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming keeps a leading space from giving split an empty first word, which
				// would match every book.
				search(mEditText.getText().toString().trim());
			}
		});
		ListView listView = (ListView) findViewById(R.id.local_search_lv);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mLabels);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookShelfFragment.openBook(LocalSearchActivity.this, mResults.get(position));
			}
		});
	}

	private void search(String query) {
		if (query.length() == 0) {
			showToast("请输入搜索内容", Toast.LENGTH_SHORT);
			return;
		}
		// Lowercased and split on runs of whitespace, e.g. "Harry  Potter" gives harry and potter.
		String[] words = query.toLowerCase().split("\\s+");
		mResults.clear();
		mLabels.clear();
		// The whole shelf is read from the database on every search.
		for (BookItem b : AppData.getDataHelper().getBookShelfList()) {
			String name = b.name == null ? "" : b.name.toLowerCase();
			String author = b.author == null ? "" : b.author.toLowerCase();
			boolean match = true;
			// Each word may match either field: name containing harry and author containing potter
			// still counts as a match.
			for (String w : words) {
				if (!name.contains(w) && !author.contains(w)) {
					match = false;
					break;
				}
			}
			if (match) {
				mResults.add(b);
				// The match test uses the lowercased copies, but the label shows the original case
				// and leaves out the author when it is blank.
				mLabels.add(author.length() == 0 ? b.name : b.name + " - " + b.author);
			}
		}
		// Both lists were cleared above, so an empty result also clears the previous list.
		mAdapter.notifyDataSetChanged();
		if (mResults.isEmpty()) {
			showToast("没有找到相关书籍", Toast.LENGTH_SHORT);
		}
	}
}
