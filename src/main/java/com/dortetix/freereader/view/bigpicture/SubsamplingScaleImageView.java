/*
 * Shows one bitmap scaled to fit inside the view and centred, with pinch zoom from 1x to 4x. The
 * draw matrix is rebuilt on every onDraw from the fit-and-centre transform, and zoomMatrix is
 * post-concatenated onto it. Pinch scaling therefore works in view pixels around the fingers'
 * focus point. The zoom field keeps the running product of the applied factors, and setImage
 * resets both it and zoomMatrix.
 */
package com.dortetix.freereader.view.bigpicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 看大图：图片缩放到适合控件并居中，双指可放大（1 到 4 倍）
 */
public class SubsamplingScaleImageView extends View {
	private static final float MAX_ZOOM = 4f;
	private Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();
	// 手势放大的部分，叠加在适合控件的缩放之上
	private final Matrix zoomMatrix = new Matrix();
	/**
	 * The running product of all applied pinch factors, kept between 1 and MAX_ZOOM.
	 */
	private float zoom = 1f;
	private final ScaleGestureDetector scaleDetector;

	public SubsamplingScaleImageView(Context context) {
		this(context, null);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Capping the factor at MAX_ZOOM / zoom keeps the product at most 4. With
						// zoom 3 and a factor of 1.5, f becomes 1.333 and zoom lands on 4.
						float f = Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom);
						zoom *= f;
						// Pinching below 1x snaps back to the plain fitted view and drops any
						// offset the earlier focus points gave.
						if (zoom <= 1f) {
							zoom = 1f;
							zoomMatrix.reset();
						} else {
							zoomMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
						}
						invalidate();
						return true;
					}
				});
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		zoom = 1f;
		zoomMatrix.reset();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Every event is consumed so the detector sees each gesture from its first pointer onward.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		// The smaller ratio fits the whole bitmap. For a 1000 by 500 view and a 500 by 500 bitmap,
		// fit is min(2, 1) = 1, and the horizontal shift is (1000 - 500) / 2 = 250.
		float fit = Math.min((float) getWidth() / bitmap.getWidth(),
				(float) getHeight() / bitmap.getHeight());
		matrix.setScale(fit, fit);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * fit) / 2,
				(getHeight() - bitmap.getHeight() * fit) / 2);
		// Post-concatenation applies the pinch after fitting, so the focus coordinates are in view
		// pixels.
		matrix.postConcat(zoomMatrix);
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
