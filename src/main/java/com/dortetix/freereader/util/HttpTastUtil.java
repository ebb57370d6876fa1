/*
 * Runs blocking GET and form POST requests. They share one connection setup, which applies the
 * same timeout in milliseconds to connecting and reading, and one reader, which decodes the whole
 * body as UTF-8. Each request disconnects its connection when done, also when it fails.
 */
package com.dortetix.freereader.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** 同步HTTP请求，在后台线程调用；网络错误抛出IOException */
public class HttpTastUtil {

	public static String post(String url, Map<String, String> params, int timeout)
			throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Keys and values are URL-encoded and joined with &, so q mapped to "a b" and p mapped
			// to null become q=a+b&p=, in the map's iteration order.
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		byte[] data = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = open(url, timeout);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The length is the UTF-8 byte count, not the character count, so non-ASCII text is
			// sized correctly.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	public static String get(String url, int timeout) throws IOException {
		HttpURLConnection conn = open(url, timeout);
		try {
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// For an error status, getInputStream throws an IOException, so callers also see HTTP
		// errors as exceptions.
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
