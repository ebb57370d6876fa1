/*
 * Each callback is posted to the main looper by Downloader in the order its steps happen. Only the
 * ending callbacks also receive the Downloader.
 */
package com.torberio.font.download;

/**
 * What a Downloader tells its listeners, on the main thread.
 */
public interface DownloadListener {
	/** Connected: the file's size is known. */
	void prepared(DownloadInfo loadInfo);

	/** Started: waiting for the server. */
	void waited(DownloadInfo loadInfo);

	/** Another chunk is in the file. */
	void processing(DownloadInfo loadInfo);

	/**
	 * Comes after a pause is taken between chunks, or at once when nothing is running.
	 */
	void paused(Downloader downloader, DownloadInfo loadInfo);

	void canceled(Downloader downloader, DownloadInfo loadInfo);

	/** code: the HTTP status, or -1 when the connection or the file failed. */
	void failed(Downloader downloader, DownloadInfo loadInfo, int code);

	/**
	 * The file is complete, and both of its table rows are already deleted.
	 */
	void successed(Downloader downloader, DownloadInfo loadInfo);
}
