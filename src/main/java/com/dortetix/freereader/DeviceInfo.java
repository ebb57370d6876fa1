/*
 * Supplies the app's version name, a fixed interface version, the Android release and the device
 * id for request parameters; the lookups that can fail return "" instead of throwing.
 */
package com.dortetix.freereader;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备和客户端信息，用于接口的version和deviceid参数
 */
public class DeviceInfo {
	/** 接口版本 */
	private static final String INTERFACE_VERSION = "1";
	private final Context mContext;

	public DeviceInfo(Context context) {
		mContext = context;
	}

	public String getVersionName() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public String getInterfaceVersion() {
		return INTERFACE_VERSION;
	}

	public String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 没有读取手机状态的权限时返回空串 */
	public String getImei() {
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws SecurityException without the phone-state permission and may
			// return null; both cases end as "".
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}
}
