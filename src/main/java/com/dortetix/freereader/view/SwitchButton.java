/*
 * Draws a pill-shaped on/off switch and toggles it on click. A tap goes through performClick,
 * which flips the state, repaints, tells the OnChangedListener, and then runs any ordinary click
 * listener.
 */
package com.dortetix.freereader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关并通知监听者
 */
public class SwitchButton extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mChecked;
	private OnChangedListener mListener;

	public interface OnChangedListener {
		void OnChanged(SwitchButton wiperSwitch, boolean checkState);
	}

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * Only repaints. It never calls the change listener, so setting the state from code is silent.
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	// 点击（触摸抬起时由 View 调用）切换状态，再交给普通的点击监听
	@Override
	public boolean performClick() {
		setChecked(!mChecked);
		if (mListener != null) {
			mListener.OnChanged(this, mChecked);
		}
		// The ordinary OnClickListener runs after the toggle, so it already reads the new state.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 50 by 28 dp. At density 2 that is 100 by 56 px, and resolveSize lets
		// an exact or smaller limit from the parent win.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float r = getHeight() / 2f;
		mRect.set(0, 0, w, getHeight());
		mPaint.setColor(mChecked ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob's radius is 85% of half the height, and its centre sits one radius in from the
		// right end when checked. For 100 by 56, r is 28, so the centre x is 72 when on and 28
		// when off.
		canvas.drawCircle(mChecked ? w - r : r, r, r * 0.85f, mPaint);
	}
}
