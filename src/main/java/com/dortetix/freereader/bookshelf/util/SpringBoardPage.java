/*
 * Grid that shows a list of BookItems three per row through its own adapter, binding each cell's
 * cover, name, update mark and check mark. The list, the selected set and the JiggleManager come
 * from setBooks, which also registers the page so edit-mode changes redraw it. Before setBooks the
 * list is empty and isJigging is false.
 */
package com.dortetix.freereader.bookshelf.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortetix.freereader.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A page of book icons (3 columns): cover, name, update mark, and in edit mode the check mark. */
public class SpringBoardPage extends GridView {
	private static final int COVER_COLOR = 0xFFD7CCC8;
	private static final int FOLDER_COLOR = 0xFF8D6E63;

	private List<BookItem> mBooks = new ArrayList<BookItem>();
	private Set<BookItem> mSelected = new HashSet<BookItem>();
	private JiggleManager mJiggle;

	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mBooks.size();
		}

		@Override
		public BookItem getItem(int position) {
			return mBooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.bookshelf_item, parent, false);
			}
			bind(view, mBooks.get(position));
			return view;
		}
	};

	public SpringBoardPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(3);
		setAdapter(mAdapter);
	}

	/** Shows these books; selected holds the books checked in edit mode (shared by the shelf's pages). */
	public void setBooks(List<BookItem> books, Set<BookItem> selected, JiggleManager jiggle) {
		// The list and set are kept by reference, so changes the shelf makes to the shared
		// selection show on the next rebind.
		mBooks = books;
		mSelected = selected;
		mJiggle = jiggle;
		jiggle.addPage(this);
		mAdapter.notifyDataSetChanged();
	}

	public boolean isJigging() {
		return mJiggle != null && mJiggle.isJigging();
	}

	/** Redraws the page: reload rebinds every icon, else only their animations follow the edit mode. */
	public void drawStart(boolean reload) {
		if (reload) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			// Only attached children, the visible cells, are touched; the others get their state
			// when they are bound.
			jiggle(getChildAt(i).findViewById(R.id.shelf_item_icon));
		}
	}

	private void bind(View view, BookItem b) {
		ImageView cover = (ImageView) view.findViewById(R.id.shelf_item_cover);
		// A recycled cell may still have a load pending for an earlier book; clearing it keeps
		// that cover from landing on this one.
		Glide.clear(cover);
		if (b instanceof FolderInfo) {
			cover.setImageDrawable(new ColorDrawable(FOLDER_COLOR));
		} else if (b.onlineID == -2 || TextUtils.isEmpty(b.coverUrl)) {
			// Local books and books without a cover URL get the plain color instead of a load.
			cover.setImageDrawable(new ColorDrawable(COVER_COLOR));
		} else {
			Glide.with(getContext().getApplicationContext()).load(b.coverUrl)
					.placeholder(new ColorDrawable(COVER_COLOR)).crossFade().into(cover);
		}
		((TextView) view.findViewById(R.id.shelf_item_name)).setText(b.name);
		view.findViewById(R.id.shelf_item_update).setVisibility(b.isUpdate == 1 ? VISIBLE : GONE);
		// The check shows only in edit mode and only for a selected book.
		view.findViewById(R.id.shelf_item_check)
				.setVisibility(isJigging() && mSelected.contains(b) ? VISIBLE : GONE);
		jiggle(view.findViewById(R.id.shelf_item_icon));
	}

	private void jiggle(View icon) {
		if (!isJigging()) {
			icon.clearAnimation();
		} else if (icon.getAnimation() == null) {
			// A wobble starts only when none is running, so rebinding does not restart it; it
			// rotates between -2 and 2 degrees around the icon's center, 100 ms each way,
			// reversing forever.
			RotateAnimation a = new RotateAnimation(-2f, 2f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			a.setDuration(100);
			a.setRepeatMode(Animation.REVERSE);
			a.setRepeatCount(Animation.INFINITE);
			icon.startAnimation(a);
		}
	}
}
