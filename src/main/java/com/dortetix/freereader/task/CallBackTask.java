/*
 * Runnable wrapper whose run only calls doTask, so subclasses put their work there; mTaskName is
 * kept for subclasses.
 */
package com.dortetix.freereader.task;

/**
 * 后台任务，由TaskManager依次执行
 */
public abstract class CallBackTask implements Runnable {
	protected final String mTaskName;

	public CallBackTask(String taskName) {
		mTaskName = taskName;
	}

	protected abstract void doTask();

	@Override
	public void run() {
		doTask();
	}
}
