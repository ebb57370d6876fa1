/*
 * Checks the storage state, creates directories, and reports whether a book's table of contents is
 * cached, which counts as true as soon as any stored entry exists for the ID.
 */
package com.dortetix.freereader.util;

import android.os.Environment;

import com.dortetix.freereader.AppData;

import java.io.File;

public class FileUtil {

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 目录不存在时创建（含上级目录） */
	public static void createSaveDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** 本地是否已缓存该书的目录 */
	public static boolean isContentsLoaded(int onlineID) {
		return AppData.getContentHelper(onlineID).fetchPlacesCount() > 0;
	}

	/** 本地是否已缓存该移搜书的目录 */
	public static boolean isYSContentsLoaded(int gid) {
		return AppData.getYSContentHelper(gid).fetchPlacesCount() > 0;
	}
}
