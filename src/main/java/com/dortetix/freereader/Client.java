/*
 * Routes integer message codes to whichever Handler the current screen registered, and owns the
 * one TaskManager for background tasks. Messages sent while no callback Handler is set are
 * dropped.
 */
package com.dortetix.freereader;

import android.os.Handler;

import com.dortetix.freereader.task.TaskManager;

/**
 * 消息客户端：把消息送到当前界面的回调Handler，并持有后台任务队列
 */
public class Client {
	private Handler mCallBackHandler;
	private Handler mProxyHandler;
	private final TaskManager mTaskManager = new TaskManager();

	public void setCallBackHander(Handler handler) {
		mCallBackHandler = handler;
	}

	public void sendCallBackMsg(int what) {
		if (mCallBackHandler != null) {
			mCallBackHandler.sendEmptyMessage(what);
		}
	}

	public void setProxyHandler(Handler handler) {
		mProxyHandler = handler;
	}

	public void setNullProxyHander(Handler handler) {
		// Clears the proxy only if the caller still owns it, so a screen going away cannot clear a
		// Handler that a newer screen has already set.
		if (mProxyHandler == handler) {
			mProxyHandler = null;
		}
	}

	/** 阅读界面的消息：本代码没有阅读界面，交给回调Handler */
	public void sendOnReadingMsg(int what) {
		sendCallBackMsg(what);
	}

	/** 目录的消息，同样交给回调Handler */
	public void sendChapterListMsg(int what) {
		sendCallBackMsg(what);
	}

	public TaskManager getTaskManager() {
		return mTaskManager;
	}
}
