/*
 * Keeps one process-wide DownloadManager that owns every Downloader made through fetchDownloader,
 * looked up by URL. start() places a downloader into a waiting list ordered by priority.
 * fetchRunning() then moves the head of that list into the running list while fewer than runMax
 * are running. Each pooled downloader carries a ManagerDownloadListener, whose pause, cancel,
 * failure and success callbacks remove it from the lists and pull in the next waiting one. The
 * first getInstance() reads the application from FontCenter and initialises both SQL helpers.
 */
package com.torberio.font.download;

import android.content.Context;

import com.torberio.fontsdk.FontCenter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager {
	/**
	 * Volatile, so the double-checked locking in getInstance gives other threads a fully built
	 * instance.
	 */
	private static volatile DownloadManager instance;
	/**
	 * Holds each downloader made by fetchDownloader until trimDownloaders removes it after cancel,
	 * failure or success; isUseful throws for any downloader not held here.
	 */
	private List<Downloader> downloaderPool;
	private Context context;
	/**
	 * Read only in fetchRunning and set from RUN_MAX, so at most three downloaders are running at
	 * once through start().
	 */
	private int runMax = RUN_MAX;
	private static final int RUN_MAX = 3;

	/**
	 * Waiting downloaders with the highest priority first; fetchRunning always takes the front
	 * one.
	 */
	private LinkedList<Downloader> preDownloaders;
	private List<Downloader> runDownloaders;

	private List<DownloadManagerListener> managerListeners;

	private DownloadManager() {
		downloaderPool = new ArrayList<Downloader>();
		preDownloaders = new LinkedList<Downloader>();
		runDownloaders = new ArrayList<Downloader>();
		managerListeners = new ArrayList<DownloadManagerListener>();
		context = FontCenter.getInstance().getApplication();
		DownloadSQLHelper.getInstance().init(context);
		SingleDownloadSQLHelper.getInstance().init(context);
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Scans the pool in order and compares URLs with equals; the first match wins, and a null URL
	 * returns null without a scan.
	 */
	public Downloader getDownloader(String urlStr) {
		if (urlStr == null)
			return null;
		for (int i = 0; i < downloaderPool.size(); i++) {
			if (urlStr.equals(downloaderPool.get(i).getLoadInfo().getUrlStr())) {
				return downloaderPool.get(i);
			}
		}
		return null;
	}

	/**
	 * Compares the exact runtime class of each download object, so subclasses of cls are not
	 * returned.
	 */
	public List<Downloader> getDownloaderList(Class<?> cls) {
		List<Downloader> downloaders = new ArrayList<Downloader>();
		for(int i = 0; i < downloaderPool.size(); i ++) {
			if(cls == downloaderPool.get(i).getLoadInfo().getDownloadObj()
					.getClass()){
				downloaders.add(downloaderPool.get(i));
			}
		}
		return downloaders;
	}

	/**
	 * Rebuilds a downloader for each stored row with priority 1 and calls Downloader.start
	 * directly, so these skip the waiting list and the running cap.
	 */
	void restartDownload() {
		List<DownloadInfo> downloadInfos = DownloadSQLHelper.getInstance()
				.getDownloadInfos();
		if (downloadInfos != null) {
			for (DownloadInfo downloadInfo:downloadInfos) {
				Downloader downloader = fetchDownloader(
						downloadInfo.getUrlStr(),
						downloadInfo.getSavePath());
				downloader.getLoadInfo().setDownloadObj(downloadInfo.getDownloadObj());
				downloader.setPriority(1);
				downloader.start();
			}
		}
		trimDownloaders(null);
	}

	public List<Downloader> getDownloaderPool(){
		return downloaderPool;
	}

	/**
	 * If a downloader for the URL is already pooled it is returned and savePath is ignored.
	 * Otherwise a new one is made, given the manager's listener, pooled, and announced to the
	 * manager listeners.
	 */
	public Downloader fetchDownloader(String urlStr, String savePath) {
		Downloader downloader = getDownloader(urlStr);
		if (downloader == null) {
			downloader = new Downloader(urlStr, savePath);
			downloader.putListener(new ManagerDownloadListener());
			downloaderPool.add(downloader);
			for (int i = 0; i < managerListeners.size(); i++) {
				managerListeners.get(i).downloadstart(downloader);
			}
			return downloader;
		} else {
			return downloader;
		}

	}

	/**
	 * Marks the downloader PREPARE, queues it, then starts at most one waiting downloader if a run
	 * slot is free. One already waiting or running is left as it is.
	 */
	public final void start(Downloader downloader) {
		if (preDownloaders.contains(downloader) || runDownloaders.contains(downloader))
			return;
		downloader.getLoadInfo().setStatus(DownloadStatus.PREPARE);
		insertPreQueue(downloader);
		fetchRunning();
	}

	// 按优先级从高到低插入等待队列
	private synchronized void insertPreQueue(Downloader downloader) {
		if (!isUseful(downloader))
			return;
		int postion = 0;
		for (Downloader item : preDownloaders) {
			// A new entry goes before the first one whose priority is not higher, so it comes
			// ahead of earlier entries with equal priority. Example: waiting priorities [3,1,1]
			// plus a new 1 gives [3,new 1,1,1].
			if (downloader.getPriority() >= item.getPriority()) {
				break;
			}
			postion++;
		}
		preDownloaders.add(postion, downloader);
	}

	private synchronized void fetchRunning() {
		// Moves only the head, so each call starts at most one downloader. With 3 running and 2
		// waiting, nothing moves until a callback frees a slot and calls this again.
		if (preDownloaders.size() > 0 && runDownloaders.size() < runMax) {
			final Downloader downloader = preDownloaders.removeFirst();
			runDownloaders.add(downloader);
			downloader.start();
		}

	}

	/**
	 * Null is ignored quietly, but a downloader that was trimmed from the pool throws, so it must
	 * not be reused after cancel, failure or success.
	 */
	private boolean isUseful(Downloader downloader) {
		if (downloader == null) {
			return false;
		} else if (!downloaderPool.contains(downloader)) {
			throw new RuntimeException(
					"This downloader was deprecated, you cannot do anything for it!!!!");
		}
		return true;
	}

	public final void cancel(Downloader downloader) {
		if (!isUseful(downloader))
			return;
		// Only cancels the downloader and notifies the manager listeners; the lists are cleaned up
		// only in the canceled callback.
		downloader.cancel();
		for(int i = 0; i < managerListeners.size(); i++) {
			managerListeners.get(i).downloadcancel(downloader);
		}
	}

	public final void pause(Downloader downloader) {
		if (!isUseful(downloader))
			return;
		if (runDownloaders != null && runDownloaders.size() > 0) {
			// Taking it off both lists frees its running slot, but this method starts no waiting
			// downloader.
			runDownloaders.remove(downloader);            
		}
		preDownloaders.remove(downloader);
		downloader.pause();
	}

	private void trimDownloaders(Downloader downloader) {
		if (runDownloaders.contains(downloader))
			runDownloaders.remove(downloader);
		if (downloaderPool.contains(downloader))
			downloaderPool.remove(downloader);
		if (preDownloaders.contains(downloader))
			preDownloaders.remove(downloader);
	}

	/**
	 * Attached to every downloader that fetchDownloader creates; the prepared, waited and
	 * processing callbacks do nothing.
	 */
	private class ManagerDownloadListener implements DownloadListener {

		@Override
		public void prepared(DownloadInfo loadInfo) {
		}

		@Override
		public void waited(DownloadInfo loadInfo) {
		}

		@Override
		public void processing(DownloadInfo loadInfo) {
		}

		@Override
		public void paused(Downloader downloader, DownloadInfo loadInfo) {
			// A paused downloader stays in the pool, so start() can put it back in the queue
			// later.
			if (runDownloaders.contains(downloader)) {
				runDownloaders.remove(downloader);
			}
			fetchRunning();
		}

		@Override
		public void canceled(Downloader downloader, DownloadInfo loadInfo) {
			trimDownloaders(downloader);
			fetchRunning();
		}

		@Override
		public void failed(Downloader downloader, DownloadInfo loadInfo, int code) {
			for (int i = 0; i < managerListeners.size(); i++) {
				managerListeners.get(i).downloadFailed(downloader);
			}
			trimDownloaders(downloader);
			fetchRunning();
		}

		@Override
		public void successed(Downloader downloader, DownloadInfo loadInfo) {
			for (int i = 0; i < managerListeners.size(); i++) {
				managerListeners.get(i).downloadSuccess(downloader);
			}
			trimDownloaders(downloader);
			fetchRunning();
		}
		
	}

	private interface DownloadManagerListener {
		void downloadstart(Downloader downloader);
		void downloadcancel(Downloader downloader);
		void downloadSuccess(Downloader downloader);
		void downloadFailed(Downloader downloader);
	}
	
	public Context getContext() {
		return context;
	}
}
