/*
 * Integer codes for a download's state; DownloadManager.start sets PREPARE (0) before it queues a
 * downloader.
 */
package com.torberio.font.download;

public class DownloadStatus {
	public static final int PREPARE = 0;
	public static final int WAIT = 1;
	public static final int PROCESS = 2;
	public static final int PAUSE = 3;
	public static final int CANCEL = 4;
	public static final int SUCC = 5;
	public static final int FAIL = 6;
    public static final int END_TASK_SUCC = 7;
    public static final int END_TASK_FAIL = 8;
}
