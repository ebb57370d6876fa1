/*
 * Starts the picker activity with the config as a serializable extra. The caller's
 * onActivityResult must match IMAGE_REQUEST_CODE and read the chosen path list under EXTRA_RESULT.
 */
package com.dortetix.freereader.community.imagepicker;

import android.app.Activity;
import android.content.Intent;

/** 打开选图页；结果以请求码 1002 返回，选中的路径在 "select_result" */
public class ImageSelector {
	public static final int IMAGE_REQUEST_CODE = 1002;
	public static final String EXTRA_RESULT = "select_result";
	/**
	 * Package-private because only the picker activity reads the config back under this key.
	 */
	static final String EXTRA_CONFIG = "image_config";

	public static void open(Activity activity, ImageConfig config) {
		Intent intent = new Intent(activity, ImageSelectorActivity.class);
		intent.putExtra(EXTRA_CONFIG, config);
		activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}
}
