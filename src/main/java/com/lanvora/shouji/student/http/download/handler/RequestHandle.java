/*
 * Gives callers control over a running DownLoadRunnable without keeping it alive: every method
 * reads the weak reference first and treats a collected task as both finished and cancelled.
 */
package com.lanvora.shouji.student.http.download.handler;

import com.lanvora.shouji.student.http.download.thread.DownLoadRunnable;

import java.lang.ref.WeakReference;

/**
 * 一个已提交的下载任务的句柄，用来暂停、取消和查询状态
 * 只弱引用任务，任务结束被回收后算作已完成
 */
public class RequestHandle {

	private final WeakReference<DownLoadRunnable<?>> request;

	public RequestHandle(DownLoadRunnable<?> request) {
		this.request = new WeakReference<DownLoadRunnable<?>>(request);
	}

	/**
	 * 取消任务
	 * @return 任务还在且未结束时为true
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		DownLoadRunnable<?> _request = request.get();
		// Returns false once the task has been collected, since nothing is left to stop.
		return _request != null && _request.cancel(mayInterruptIfRunning);
	}

	/**
	 * 暂停任务
	 */
	public void pause() {
		DownLoadRunnable<?> _request = request.get();
		if (_request != null) {
			_request.pause();
		}
	}

	public boolean isFinished() {
		DownLoadRunnable<?> _request = request.get();
		return _request == null || _request.isFinished();
	}

	public boolean isCancelled() {
		DownLoadRunnable<?> _request = request.get();
		return _request == null || _request.isCancelled();
	}

	/**
	 * 已取消或已结束的任务可以从列表中移除
	 */
	public boolean shouldBeGarbageCollected() {
		boolean should = isCancelled() || isFinished();
		if (should) {
			// Clearing the reference makes every later call on this handle behave as if the task
			// had been collected.
			request.clear();
		}
		return should;
	}
}
