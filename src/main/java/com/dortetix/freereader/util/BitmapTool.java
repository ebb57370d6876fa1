/*
 * Writes a bitmap to a file at full quality, creating any missing parent directories and choosing
 * PNG or JPEG from the file extension.
 */
package com.dortetix.freereader.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapTool {

	/** 保存图片，扩展名为.png时存PNG，否则存JPEG */
	public static void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(format, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Errors are only logged, so callers get no sign that the file was not written.
			DebugLog.e("saveBitmap", e.toString());
		}
	}
}
