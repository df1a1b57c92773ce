/*
 * Re-exposes the four constructors of QGHttpHandlerOld under this abstract type without adding any
 * behaviour; each hands its context, loading or dialog flag and container straight to the matching
 * parent constructor.
 */
package com.lanvora.shouji.student.http;

import android.content.Context;
import android.view.ViewGroup;

/**
 * http请求，返回Json数据处理，与QGHttpHandlerOld相同
 * 
 * T仍从匿名子类的直接父类QGHttpHandler<T>读取。
 */
public abstract class QGHttpHandler<T> extends QGHttpHandlerOld<T> {

	public QGHttpHandler(Context context) {
		super(context);
	}

	public QGHttpHandler(Context context, ViewGroup container) {
		super(context, container);
	}

	public QGHttpHandler(Context context, boolean isdialog) {
		super(context, isdialog);
	}

	public QGHttpHandler(Context context, boolean isShowLoading, ViewGroup container) {
		super(context, isShowLoading, container);
	}
}
