/*
 * Uploads a local image file as the raw body of an HTTP POST to the configured upload address with
 * an object name appended. getAliyPicName builds that name from the current user's ID and the
 * current time. postFileonAliy runs the upload on a new thread and posts the result code back
 * through a main-looper Handler, so callbacks may touch views. The single instance is created
 * lazily under synchronization.
 */
package com.dortetix.freereader.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dortetix.freereader.AppData;
import com.dortetix.freereader.interfac.RequestCallbackInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传头像和话题图片到设置中的上传地址（upload + 对象名）
 */
public class AliyPostUtil {
	private static final String TAG = "AliyPostUtil";
	private static AliyPostUtil mInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private AliyPostUtil() {
	}

	public static synchronized AliyPostUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AliyPostUtil();
		}
		return mInstance;
	}

	/** 头像 avatar/uid_时间.jpg，话题图片 topic/uid_时间_序号.jpg */
	public String getAliyPicName(boolean isAvatar, int index) {
		String name = AppData.getCurrentUser().getID() + "_" + System.currentTimeMillis();
		// With ID 42 at 1000 ms, an avatar is avatar/42_1000.jpg and the topic image with index 2
		// is topic/42_1000_2.jpg; two avatar calls in the same millisecond produce the same name.
		return isAvatar ? "avatar/" + name + ".jpg" : "topic/" + name + "_" + index + ".jpg";
	}

	/** 后台上传，在主线程回调 393217（成功）或 393218（失败） */
	public void postFileonAliy(final String path, final String name, final RequestCallbackInterface callback) {
		final String url = AppData.getConfig().getUrl("upload") + name;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every failure, a missing file included, maps to 393218, so the callback sees
				// only two outcomes.
				final int code = upload(path, url) ? 393217 : 393218;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.requestCode(code, null);
					}
				});
			}
		}).start();
	}

	private boolean upload(String path, String url) {
		File file = new File(path);
		if (!file.isFile()) {
			DebugLog.e(TAG, "文件不存在:" + path);
			return false;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The length is fixed to the file size so the body streams without buffering or
			// chunking; sending a different byte count makes the request fail.
			conn.setFixedLengthStreamingMode(file.length());
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			int status = conn.getResponseCode();
			DebugLog.d(TAG, "上传 " + url + " -> " + status);
			// Only status 200 counts as success; any other 2xx status is reported as failure.
			return status == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			DebugLog.e(TAG, "上传失败:" + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
