/*
 * Lazily creates one process-wide ExecutorService and hands the same instance to every caller; the
 * synchronized static method keeps two threads from each creating a pool.
 */
package com.lanvora.shouji.student.http.download.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务共用的线程池
 */
public class ThreadPoolFactory {

	private static ExecutorService instance;

	private ThreadPoolFactory() {
	}

	/**
	 * 共用的线程池，第一次调用时创建；每个任务提交后即开始
	 */
	public synchronized static ExecutorService createSingleInstance() {
		if (instance == null) {
			// A cached pool adds a thread whenever none is idle and reuses idle ones.
			instance = Executors.newCachedThreadPool();
		}
		return instance;
	}
}
