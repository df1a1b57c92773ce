/*
 * Holds observers for subclasses to notify; register and unregister lock on mObservers itself, so
 * code that iterates it under the same lock sees a stable list.
 */
package com.lanvora.shouji.student.observable;

import java.util.ArrayList;

/**
 * 观察者列表，子类遍历mObservers通知
 * 重复注册和注销未注册的观察者都不起作用
 */
public class QGObservable<T> {

	protected final ArrayList<T> mObservers = new ArrayList<T>();

	public void registerObserver(T observer) {
		synchronized (mObservers) {
			// contains compares with equals, so an equal observer counts as a duplicate; null is
			// ignored.
			if (observer != null && !mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}

	public void unregisterObserver(T observer) {
		synchronized (mObservers) {
			mObservers.remove(observer);
		}
	}
}
