// Stand-in for the Umeng share SDK's PlatformConfig: takes each platform's app keys; sharing
// here sends nothing anywhere, so nothing reads them.
package com.umeng.socialize;

public class PlatformConfig {

	public static void setQQZone(String appId, String appKey) {
	}

	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
	}
}
