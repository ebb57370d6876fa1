/*
 * Wraps one single-thread executor, so added tasks never overlap and run in the order they were
 * added.
 */
package com.dortetix.freereader.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在一个后台线程上按加入的顺序执行任务
 */
public class TaskManager {
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public void addTask(CallBackTask task) {
		mExecutor.execute(task);
	}
}
