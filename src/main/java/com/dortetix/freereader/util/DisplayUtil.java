/*
 * Converts pixels to sp using the font scale; for example, 32 px at scale 3 gives 10.67, which
 * +0.5 and truncation round to 11.
 */
package com.dortetix.freereader.util;

import android.content.Context;

public class DisplayUtil {

	/** px转sp，四舍五入 */
	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
