/*
 * A lazy singleton for the font side. init only brings DownloadManager's instance into being, and
 * getApplication hands out AppData's application.
 */
package com.torberio.fontsdk;

import android.app.Application;

import com.dortetix.freereader.AppData;
import com.torberio.font.download.DownloadManager;

/**
 * 字体中心：readies the font download queue over the application.
 */
public class FontCenter {
	private static FontCenter instance;

	public static synchronized FontCenter getInstance() {
		if (instance == null) {
			instance = new FontCenter();
		}
		return instance;
	}

	/** Readies the font DownloadManager and its databases. */
	public void init() {
		// The returned instance is ignored. The call is made for the instance it creates.
		DownloadManager.getInstance();
	}

	public Application getApplication() {
		return AppData.getApplicationInstance();
	}
}
