/*
 * Lazily created singleton that maps an integer version to a DownLoadRunnable class and builds a
 * runnable by reflection around a bean. The constructor registers DownLoadRunnableImpl under
 * version 6 and as the fallback, then loads each registered class. getDownloader looks up the
 * class by version, falls back to the default, and calls the first public constructor with the
 * bean.
 */
package com.lanvora.shouji.student.http.download.manager;

import android.util.SparseArray;

import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.http.download.thread.DownLoadRunnable;
import com.lanvora.shouji.student.http.download.thread.DownLoadRunnableImpl;

public class DownloaderFactory {
	public static final int First_Version = 6;	
	/**
	 * Static, but set only in the constructor, so it stays null until getInstance first runs.
	 */
	private static Class<? extends DownLoadRunnable> DEFAULT = null;
	private static DownloaderFactory INSTANCE = null;
	private SparseArray<Class<? extends DownLoadRunnable>> downloadClazz = new SparseArray<Class<? extends DownLoadRunnable>>();

	private DownloaderFactory() {
		downloadClazz.put(DownloaderFactory.First_Version, DownLoadRunnableImpl.class);
		DEFAULT = DownLoadRunnableImpl.class;
		for (int i = 0; i < downloadClazz.size(); i++) {
			Class<? extends DownLoadRunnable> clazz = downloadClazz.get(downloadClazz.keyAt(i));
			try {
				Class.forName(clazz.getName());
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}

	public synchronized static DownloaderFactory getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DownloaderFactory();
		}
		return INSTANCE;
	}

	public <T extends DownLoadBean> DownLoadRunnable<T> getDownloader(
			int version, T bean) {
		try {
			Class<? extends DownLoadRunnable> clazz = downloadClazz
					.get(version);
			// A version with no entry, such as 7, gets the default class.
			if (clazz == null) {
				clazz = DEFAULT;
			}
			// Any reflection failure is printed and null is returned, so callers must check for
			// null.
			return (DownLoadRunnable<T>) clazz.getConstructors()[0].newInstance(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
