/*
 * Measures and deletes cache directories recursively, and turns byte counts into readable text.
 */
package com.dortetix.freereader.util;

import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/** 缓存大小统计与清理 */
public class DataCleanManager {

	/** 文件或目录（递归）的字节数，不存在时为0 */
	public static long getFolderSize(File file) {
		// listFiles returns null for plain files and missing paths, which ends the recursion with
		// the file's own length; that length is 0 when the file does not exist.
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}

	/** 格式化大小：不足1KB为"xxByte"（0为"0.0Byte"），其余保留两位小数 */
	public static String getFormatSize(double size) {
		// For example, 1536 gives 1.5 and returns 1.50KB, while 3145728 passes the KB step at 3072
		// and returns 3.00MB.
		double value = size / 1024;
		if (value < 1) {
			return size + "Byte";
		}
		String[] units = { "KB", "MB", "GB" };
		for (String unit : units) {
			if (value / 1024 < 1) {
				return scale(value) + unit;
			}
			value /= 1024;
		}
		return scale(value) + "TB";
	}

	private static String scale(double value) {
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 删除目录下的所有文件；deleteThisPath为true时连同该目录（或文件）本身一起删除 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are always deleted, because File.delete cannot remove a directory that
				// still has entries.
				deleteFolderFile(child.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
