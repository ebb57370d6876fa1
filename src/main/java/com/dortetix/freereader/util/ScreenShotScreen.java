/*
 * Captures the activity window as a bitmap, optionally cropped to the strip that a shelf overlay
 * covers. It also blurs a bitmap cheaply by shrinking it, box-blurring the small copy and scaling
 * the result back up.
 */
package com.dortetix.freereader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dortetix.freereader.MainActivity;

/** 截屏与模糊（书架打开文件夹时的背景） */
public class ScreenShotScreen {

	public static final int FROM_SHELF_ACTIVITY = 1;

	/** 顶部菜单下沿在屏幕上的y坐标，即主体内容的起始高度 */
	public static int getMainBodyHight(Activity activity, View topMenu) {
		int[] location = new int[2];
		topMenu.getLocationOnScreen(location);
		return location[1] + topMenu.getHeight();
	}

	/**
	 * 截取窗口画面。书架打开文件夹时，只截取覆盖层view所盖住的标题栏：自其父布局上沿
	 * 到标题栏下沿（MainActivity.getTopMenuHight()），覆盖层是否已布局都一样；窗口尚未布局时返回null。
	 */
	public static Bitmap takeScreenShot(Activity activity, View view, int from) {
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
			return null;
		}
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		if (from != FROM_SHELF_ACTIVITY) {
			return shot;
		}
		View area = (View) view.getParent();
		int[] location = new int[2];
		area.getLocationOnScreen(location);
		// The menu height is counted from the screen top of the overlay's parent, so a parent at y
		// 200 under a menu ending at 260 keeps a 60-pixel strip.
		int menuHeight = ((MainActivity) activity).getTopMenuHight() - location[1];
		// The crop uses window coordinates because the shot is of the decor view, and it is
		// clamped to the bitmap; an empty crop returns the full shot instead.
		area.getLocationInWindow(location);
		int left = Math.max(0, location[0]);
		int top = Math.max(0, location[1]);
		int width = Math.min(area.getWidth(), shot.getWidth() - left);
		int height = Math.min(menuHeight, shot.getHeight() - top);
		if (width <= 0 || height <= 0) {
			return shot;
		}
		return Bitmap.createBitmap(shot, left, top, width, height);
	}

	/** 模糊：缩小到1/8后做两遍盒式模糊，再放大回原尺寸 */
	public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
		if (bitmap == null) {
			return null;
		}
		// A 1080x1920 image becomes 135x240, and the max keeps each side at least 1 pixel for
		// images smaller than 8 pixels.
		int w = Math.max(1, bitmap.getWidth() / 8);
		int h = Math.max(1, bitmap.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true)
				.copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			pixels = boxBlur(pixels, w, h, 1, 0);
			pixels = boxBlur(pixels, w, h, 0, 1);
		}
		small.setPixels(pixels, 0, w, 0, 0, w, h);
		return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
	}

	/** 沿(dx, dy)方向、半径2的盒式模糊 */
	private static int[] boxBlur(int[] src, int w, int h, int dx, int dy) {
		int radius = 2;
		int[] out = new int[src.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// Each output pixel averages up to five samples along one axis, and at an edge
				// only the in-range samples count, three at x 0. The sample at k 0 is always in
				// range, so n is never 0.
				for (int k = -radius; k <= radius; k++) {
					int sx = x + k * dx, sy = y + k * dy;
					if (sx < 0 || sy < 0 || sx >= w || sy >= h) {
						continue;
					}
					int c = src[sy * w + sx];
					// The >>> shift keeps the alpha byte unsigned, whereas >> would turn alpha
					// above 127 negative.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
