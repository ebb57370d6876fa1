/*
 * Builds a full-screen popup and shows it at once: a translucent layer with a white column of
 * three buttons at the bottom, which slides in. The three buttons and the layer share one click
 * handler. A camera or photo tap goes to the ItemClickListener, and every tap, including cancel or
 * a tap on the layer, then dismisses the window. The listener is only read when a tap happens, so
 * it can be set after the constructor returns, but it must be set before camera or photo is
 * tapped.
 */
package com.dortetix.freereader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dortetix.freereader.R;

/**
 * 底部弹出的选图菜单：拍照、从相册中选择、取消。构造时即显示在 parent 之上
 */
public class PopupWindows extends PopupWindow {
	private ItemClickListener listener;// 按钮点击回调

	public interface ItemClickListener {
		void onPhotoClick();

		void onCameraClick();
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public PopupWindows(Context mContext, View parent) {
		super(mContext);
		LinearLayout panel = new LinearLayout(mContext);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		// A clickable panel takes the taps that land between or around its buttons, so they never
		// reach the layer's handler, which would dismiss the menu.
		panel.setClickable(true);
		// Buttons stack from top to bottom in the order they are added, so camera comes first and
		// cancel comes last.
		final Button camera = addButton(panel, "拍照");
		final Button photo = addButton(panel, "从相册中选择");
		Button cancel = addButton(panel, "取消");

		// 半透明的全屏底层，点在菜单外面即关闭
		FrameLayout root = new FrameLayout(mContext);
		root.setBackgroundColor(0x80000000);
		root.addView(panel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		panel.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check compares view identity. Cancel and the layer match neither branch, so
				// for them the handler only dismisses.
				if (v == camera) {
					listener.onCameraClick();
				} else if (v == photo) {
					listener.onPhotoClick();
				}
				dismiss();
			}
		};
		camera.setOnClickListener(click);
		photo.setOnClickListener(click);
		cancel.setOnClickListener(click);
		root.setOnClickListener(click);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// The window needs a non-null background for outside touches to dismiss it. A transparent
		// one leaves the layer's own tint as the only colour.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Focus sends key events, such as back, to the popup instead of the activity below it.
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(root);
		// Here parent only names the window to attach to. Gravity.BOTTOM with zero offsets places
		// the full-screen content over that window.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Appends a full-width button that is as tall as its text, and returns it so the caller can
	 * compare clicks against it.
	 */
	private Button addButton(LinearLayout panel, String text) {
		Button button = new Button(panel.getContext());
		button.setText(text);
		panel.addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		return button;
	}
}
