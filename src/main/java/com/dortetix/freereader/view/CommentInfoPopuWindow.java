/*
 * Shows a full-screen comment box over the given parent view as soon as it is built, with a
 * fade-in on the whole view and a slide-in on the inner panel. Results go back through
 * ItemClickListener. The confirm button passes the trimmed text of the edit field to
 * onPostComment, and the other button calls onCannelComment. Each button then dismisses the
 * window. setContent prefills the edit field.
 */
package com.dortetix.freereader.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dortetix.freereader.R;

public class CommentInfoPopuWindow extends PopupWindow {
	private EditText comment_content_et;
	private String infoContent;
	/**
	 * Must be set through setOnItemClickListener before either button is tapped, because both
	 * click handlers call it directly.
	 */
	private ItemClickListener listener;// 按钮点击回调

	public interface ItemClickListener {
		void onPostComment(String Content);

		void onCannelComment();
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	public CommentInfoPopuWindow(Context mContext, View parent) {

		super();
		View view = View.inflate(mContext, R.layout.comment_info_popuwindow,null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));

		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// The window is already on screen when the constructor returns, before a caller can attach
		// a listener or prefill text.
		showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
		update();

		Button bt1 = (Button) view.findViewById(R.id.comment_btn_yes);
		Button bt2 = (Button) view.findViewById(R.id.comment_btn_no);

		comment_content_et = (EditText) view.findViewById(R.id.comment_content_et);

		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are dropped, so an input of only spaces is posted as
				// an empty string.
				listener.onPostComment(comment_content_et.getText().toString()
						.trim());
				CommentInfoPopuWindow.this.dismiss();
			}
		});

		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCannelComment();
				CommentInfoPopuWindow.this.dismiss();
			}
		});
	}

	public void setContent(String pathInfoContent) {
		this.infoContent = pathInfoContent;
		// Replaces whatever the user has typed, because the edit field is set directly.
		comment_content_et.setText(infoContent);
	}
}
