/*
 * start launches at most one worker thread, guarded by the running flag. The worker reads the
 * recorded progress, registers the download as unfinished, and asks for the rest of the file. It
 * then writes chunk after chunk, saving progress and checking for a stop request after each one.
 * pause and cancel, from any thread, either leave a request for the worker or end at once when
 * idle. Every state change passes through report, which sets the status and posts the callbacks.
 * The running and stopRequest fields are only touched while holding this object's lock.
 */
package com.torberio.font.download;

import android.os.Handler;
import android.os.Looper;

import com.dortetix.freereader.util.DebugLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one URL into one file on its own thread. A partial file (its progress kept in
 * SingleDownloadSQLHelper) is resumed with a Range request; the listeners hear every step on
 * the main thread.
 */
public class Downloader {
	private static final String TAG = "Downloader";
	private final DownloadInfo info;
	/**
	 * Read on the main thread by report's posted task, which iterates over a copy. A listener
	 * added during a callback therefore does not disturb the loop.
	 */
	private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int priority;
	private boolean running;
	// PAUSE or CANCEL asked while the thread runs: taken after the chunk in hand
	private int stopRequest;

	public Downloader(String urlStr, String savePath) {
		info = new DownloadInfo(urlStr, savePath);
	}

	public DownloadInfo getLoadInfo() {
		return info;
	}

	public void putListener(DownloadListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public synchronized void start() {
		// Clearing the request first means a start issued after a pause, but before that pause is
		// taken, keeps the same thread going: takeStop then returns 0 and the loop continues.
		stopRequest = 0; // a pause or cancel not yet taken is called off
		if (running) {
			return;
		}
		running = true;
		// WAIT is reported on the caller's thread before the worker exists.
		report(DownloadStatus.WAIT, 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, TAG).start();
	}

	/** Stops after the current chunk; the file and its progress stay for a later start. */
	public void pause() {
		stop(DownloadStatus.PAUSE);
	}

	/** Stops, then deletes the file and its records. */
	public void cancel() {
		stop(DownloadStatus.CANCEL);
	}

	/**
	 * While the worker runs, the request is only recorded. When idle, end runs right here on the
	 * caller's thread, so pausing an idle downloader reports PAUSE without any worker.
	 */
	private void stop(int what) {
		synchronized (this) {
			if (running) {
				stopRequest = what;
				return;
			}
		}
		end(what);
	}

	/**
	 * running is cleared under the same lock that reads the request, so a start after this point
	 * launches a new worker instead of being swallowed.
	 */
	private synchronized int takeStop() {
		if (stopRequest != 0) {
			running = false;
		}
		return stopRequest;
	}

	private synchronized void finish() {
		running = false;
	}

	/**
	 * Only CANCEL deletes the file and both rows. PAUSE keeps them, so the next start resumes.
	 */
	private void end(int what) {
		if (what == DownloadStatus.CANCEL) {
			new File(info.getSavePath()).delete();
			SingleDownloadSQLHelper.getInstance().delete(info);
			DownloadSQLHelper.getInstance().delete(info);
		}
		report(what, 0);
	}

	private void download() {
		HttpURLConnection conn = null;
		try {
			File file = new File(info.getSavePath());
			// Resumes from the smaller of the recorded and actual sizes. With 5000 recorded and a
			// 3000-byte file it asks from byte 3000, and a missing file gives length 0, which
			// means a full download.
			long have = Math.min(SingleDownloadSQLHelper.getInstance().getLoadSize(info), file.length());
			// The download counts as unfinished while the request runs. fail removes the row
			// again.
			DownloadSQLHelper.getInstance().save(info);
			conn = (HttpURLConnection) new URL(info.getUrlStr()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			// A 200 means the server ignored the Range header, so the download restarts at zero
			// and setLength(0) empties the file.
			if (code == HttpURLConnection.HTTP_OK) {
				have = 0; // the whole file comes
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				fail(code);
				return;
			}
			info.loadSize = have;
			// With 3000 bytes kept and 7000 remaining in the response, fileSize is 10000.
			info.fileSize = have + conn.getContentLength();
			file.getParentFile().mkdirs();
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			int stop = 0;
			try {
				// Cutting the file to the resume offset drops any bytes beyond it, so the file
				// length always matches loadSize.
				out.setLength(have);
				out.seek(have);
				report(DownloadStatus.PREPARE, 0);
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[16384];
				int n;
				// stop is tested before each read, so a request that has been taken ends the loop
				// without reading another chunk.
				while (stop == 0 && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					info.loadSize += n;
					// Progress is recorded after every chunk, at most 16384 bytes, so a restart
					// loses at most the chunk being written.
					SingleDownloadSQLHelper.getInstance().save(info);
					report(DownloadStatus.PROCESS, 0);
					stop = takeStop();
				}
			} finally {
				out.close();
			}
			// takeStop has already cleared running, and end reports PAUSE or CANCEL.
			if (stop != 0) {
				end(stop);
				return;
			}
			// running is cleared before SUCC is reported, so a listener that calls start again
			// gets a new worker.
			finish();
			SingleDownloadSQLHelper.getInstance().delete(info);
			DownloadSQLHelper.getInstance().delete(info);
			report(DownloadStatus.SUCC, 0);
		} catch (Exception e) {
			DebugLog.e(TAG, info.getUrlStr() + ": " + e);
			fail(-1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Ends it as no longer unfinished; its progress stays, so a later start resumes. */
	private void fail(int code) {
		finish();
		DownloadSQLHelper.getInstance().delete(info);
		report(DownloadStatus.FAIL, code);
	}

	/** Sets the status (prepared leaves it as it is) and tells the listeners on the main thread. */
	private void report(final int what, final int code) {
		// Reporting PREPARE leaves the status at WAIT while prepared is delivered.
		if (what != DownloadStatus.PREPARE) {
			info.setStatus(what);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The copy lets a listener register others while being called.
				for (DownloadListener l : new ArrayList<DownloadListener>(listeners)) {
					switch (what) {
					case DownloadStatus.PREPARE:
						l.prepared(info);
						break;
					case DownloadStatus.WAIT:
						l.waited(info);
						break;
					case DownloadStatus.PROCESS:
						l.processing(info);
						break;
					case DownloadStatus.PAUSE:
						l.paused(Downloader.this, info);
						break;
					case DownloadStatus.CANCEL:
						l.canceled(Downloader.this, info);
						break;
					case DownloadStatus.FAIL:
						l.failed(Downloader.this, info, code);
						break;
					// SUCC, and any code not listed above, arrives as successed.
					default:
						l.successed(Downloader.this, info);
					}
				}
			}
		});
	}
}
