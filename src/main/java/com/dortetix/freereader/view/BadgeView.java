/*
 * Draws a red rounded count badge and attaches it to an existing view by putting a FrameLayout
 * holding both in that view's place. The constructor sets the size, colours and top-right gravity,
 * then starts hidden with count 0. setTargetView performs the swap, and setBadgeCount updates the
 * text and the visibility.
 */
package com.dortetix.freereader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 目标控件右上角的红色数字角标，数字为 0 时隐藏
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// A 9 dp radius is half the 18 dp minimum size, so a single digit draws as a circle and
		// longer numbers as a pill.
		bg.setCornerRadius(9 * density);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setMinHeight((int) (18 * density));
		setPadding((int) (4 * density), 0, (int) (4 * density), 0);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setBadgeCount(0);
	}

	/** 把 target 放进一个 FrameLayout（占据 target 原来的位置），角标叠在它的右上角 */
	public void setTargetView(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent == null) {
			return;
		}
		// The index and layout params are read before removal so that the box takes the target's
		// exact slot and sizing in the old parent.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout box = new FrameLayout(getContext());
		box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		box.addView(this);
		parent.addView(box, index, lp);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
