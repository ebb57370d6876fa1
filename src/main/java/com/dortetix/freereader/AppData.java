/*
 * Application subclass that creates the app-wide objects once in onCreate and hands them out
 * through static getters, so every other class reaches the config, current user, message client,
 * Volley queue and databases through here. The getters return null until onCreate has run.
 * Database helpers are not cached: each call builds a new DataHelper or ContentHelper for the
 * given key.
 */
package com.dortetix.freereader;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dortetix.freereader.db.ContentHelper;
import com.dortetix.freereader.db.DataHelper;
import com.dortetix.freereader.service.BoyiService;
import com.dortetix.freereader.util.DebugLog;

/**
 * 应用入口：持有配置、用户、消息客户端、网络队列和数据库
 */
public class AppData extends Application {
	private static final String TAG = "AppData";
	private static AppData mInstance;
	private static Config mConfig;
	private static User mUser;
	private static Client mClient;
	private static RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.d(TAG, "onCreate");
		mInstance = this;
		mConfig = new Config(this);
		mUser = new User(this);
		mClient = new Client();
		mRequestQueue = Volley.newRequestQueue(this);
		// The service starts last, after every static field is set.
		BoyiService.startBoyiService(this);
	}

	public static AppData getApplicationInstance() {
		return mInstance;
	}

	public static Config getConfig() {
		return mConfig;
	}

	public static User getCurrentUser() {
		return mUser;
	}

	public static Client getClient() {
		return mClient;
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	/**
	 * 当前书架：登录用户的书架，未登录为uid "0"的书架
	 */
	public static DataHelper getDataHelper() {
		// A logged-out user maps to the shared uid "0" shelf, so logging in or out switches to a
		// different book list.
		return getUidDataHelper(mUser.isLogin() ? mUser.getID() : "0");
	}

	public static DataHelper getUidDataHelper(String uid) {
		return new DataHelper(mInstance, uid);
	}

	public static ContentHelper getContentHelper(int onlineID) {
		// The key is the prefix plus the id, e.g. onlineID 123 gives "cm_123"; Yisou books use
		// "ys_" with their gid, so the two id spaces never share a key.
		return new ContentHelper(mInstance, "cm_" + onlineID);
	}

	public static ContentHelper getYSContentHelper(int gid) {
		return new ContentHelper(mInstance, "ys_" + gid);
	}
}
