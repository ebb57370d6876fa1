/*
 * Persists the login state, account fields, shelf sync time and recommendation flag in the "user"
 * preferences, one key per field. Every setter commits synchronously, so a value read right after
 * it is set is already stored.
 */
package com.dortetix.freereader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前用户，保存在SharedPreferences中
 */
public class User {
	private final SharedPreferences mPrefs;

	public User(Context context) {
		mPrefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	public boolean isLogin() {
		return mPrefs.getBoolean("login", false);
	}

	public void setLogin(boolean login) {
		mPrefs.edit().putBoolean("login", login).commit();
	}

	public String getID() {
		// Empty when no account has been saved; AppData.getDataHelper only uses it while isLogin
		// is true.
		return mPrefs.getString("id", "");
	}

	public void setID(String id) {
		mPrefs.edit().putString("id", id).commit();
	}

	public String getToken() {
		return mPrefs.getString("token", "");
	}

	public void setToken(String token) {
		mPrefs.edit().putString("token", token).commit();
	}

	public void setPassword(String password) {
		mPrefs.edit().putString("password", password).commit();
	}

	public void setUserName(String name) {
		mPrefs.edit().putString("name", name).commit();
	}

	public void setUserPlatform(int platform) {
		mPrefs.edit().putInt("platform", platform).commit();
	}

	/** 书架同步的时间戳，从未同步为"0" */
	public String getSynchroTime() {
		return mPrefs.getString("synchroTime", "0");
	}

	public void setSynchroTime(String time) {
		mPrefs.edit().putString("synchroTime", time).commit();
	}

	/** 是否已领取过推荐书籍 */
	public boolean isRecommand() {
		return mPrefs.getBoolean("recommand", false);
	}

	public void setRecommand() {
		mPrefs.edit().putBoolean("recommand", true).commit();
	}

	/** 退出帐号：清除帐号信息 */
	public void clearUserInfo() {
		// One commit removes the account keys and sets login to false; the "recommand" flag is not
		// removed, so it survives a logout.
		mPrefs.edit().remove("id").remove("token").remove("password").remove("name")
				.remove("platform").remove("synchroTime").putBoolean("login", false).commit();
	}
}
