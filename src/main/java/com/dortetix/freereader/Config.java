/*
 * Reads interface URLs from assets/config.properties once at construction and keeps local settings
 * in the "config" preferences. A load failure is only logged, which leaves every URL empty.
 */
package com.dortetix.freereader;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortetix.freereader.util.DebugLog;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置：assets/config.properties 中的接口地址，以及本地设置
 */
public class Config {
	private static final String TAG = "Config";
	/** 系统属性，设置后替换配置文件中的服务器地址 */
	public static final String SERVER_PROPERTY = "freereader.server";

	private final Context mContext;
	private final Properties mUrls = new Properties();
	private final SharedPreferences mPrefs;
	private DeviceInfo mDeviceInfo;

	public Config(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		try {
			InputStream in = context.getAssets().open("config.properties");
			mUrls.load(in);
			in.close();
		} catch (Exception e) {
			DebugLog.e(TAG, "读取配置失败:" + e);
		}
	}

	/** 配置项，其中的{server}换成服务器地址 */
	public String getUrl(String key) {
		// The system property wins over the file's server entry; e.g. with server "S" and a key
		// whose value is "{server}/list", the result is "S/list". A missing key yields "".
		String server = System.getProperty(SERVER_PROPERTY, mUrls.getProperty("server", ""));
		return mUrls.getProperty(key, "").replace("{server}", server);
	}

	/** 拍照和头像的目录，以"/"结尾 */
	public String getCameraPath() {
		File dir = mContext.getExternalFilesDir("camera");
		// The external files dir is null when shared storage is unavailable, so internal storage
		// is used instead.
		if (dir == null) {
			dir = new File(mContext.getFilesDir(), "camera");
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public String getUserLogoPath() {
		// The file name carries the current user's id; with no id saved it is "", giving
		// "avatar_.jpg".
		return getCameraPath() + "avatar_" + AppData.getCurrentUser().getID() + ".jpg";
	}

	public DeviceInfo getDeviveInfo() {
		// Created on the first call and reused after that.
		if (mDeviceInfo == null) {
			mDeviceInfo = new DeviceInfo(mContext);
		}
		return mDeviceInfo;
	}

	/** 启动时是否打开上次阅读的书 */
	public boolean isIsOpenLast() {
		return mPrefs.getBoolean("isOpenLast", false);
	}

	public void setIsOpenLast(boolean isOpenLast) {
		mPrefs.edit().putBoolean("isOpenLast", isOpenLast).commit();
	}
}
