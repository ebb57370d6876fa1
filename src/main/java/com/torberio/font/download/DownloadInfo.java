/*
 * Holds the state of one download. Its URL and save path are fixed, and they identify it as the
 * key in both download tables. Downloader's worker thread writes loadSize and fileSize directly,
 * and they are volatile so the main-thread listeners read current values.
 */
package com.torberio.font.download;

/**
 * One download: its URL and file, the object it is for, its status and progress.
 */
public class DownloadInfo {
	private final String urlStr;
	private final String savePath;
	private Object downloadObj;
	/**
	 * Starts as PREPARE. Downloader never writes PREPARE, so this value lasts until the first WAIT
	 * is reported.
	 */
	private volatile int status = DownloadStatus.PREPARE;
	volatile long loadSize;
	/**
	 * Downloader sets this to the resume offset plus the response's content length.
	 */
	volatile long fileSize = -1;

	public DownloadInfo(String urlStr, String savePath) {
		this.urlStr = urlStr;
		this.savePath = savePath;
	}

	public String getUrlStr() {
		return urlStr;
	}

	public String getSavePath() {
		return savePath;
	}

	public Object getDownloadObj() {
		return downloadObj;
	}

	/** Kept with an unfinished download when it is Serializable. */
	public void setDownloadObj(Object downloadObj) {
		this.downloadObj = downloadObj;
	}

	/** A DownloadStatus code. */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** Bytes in the file so far. */
	public long getLoadSize() {
		return loadSize;
	}

	/** The whole file's size, -1 until the server has told it. */
	public long getFileSize() {
		return fileSize;
	}
}
