/*
 * Provides request-signing helpers built on MD5, a lookup of the Wi-Fi MAC address, and network
 * state checks that both read the active network through one private helper.
 */
package com.dortetix.freereader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.security.MessageDigest;

public class CommonUtil {

	/** 接口签名：字符串UTF-8字节的MD5，小写十六进制 */
	public static String md5Interface(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into a value from 0 to 255, and %02x
				// keeps the leading zero. So byte -1 gives ff, byte 10 gives 0a, and the result
				// always has 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The platform always provides UTF-8 and MD5, so the checked exception is wrapped
			// rather than declared.
			throw new RuntimeException(e);
		}
	}

	/** 用户token参与签名前先做MD5 */
	public static String cryptToken(String token) {
		return md5Interface(token);
	}

	/** WIFI网卡MAC地址，取不到时为空串 */
	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			// A missing Wi-Fi service result, or an exception from it, yields an empty string
			// instead of null.
			return mac == null ? "" : mac;
		} catch (Exception e) {
			DebugLog.e("getLocalMacAddress", e.toString());
			return "";
		}
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWIFIConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
