/*
 * Callback interface that hands a download bean of type T to its implementer.
 */
package com.lanvora.shouji.student.http.download.observer;

import com.lanvora.shouji.student.http.download.bean.DownLoadBean;

public interface DownLoadObserver<T extends DownLoadBean> {
	void notifyData( T bean);
}
