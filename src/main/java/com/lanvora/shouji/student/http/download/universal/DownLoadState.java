/*
 * Integer codes for download states passed to notifyData; DownLoadRunnableImpl sends CONNECT,
 * UPDATE, SUC, ERROR, CANCEL and PAUSE.
 */
package com.lanvora.shouji.student.http.download.universal;

public class DownLoadState {
	public static final int DOWN_UPDATE = 1;//下载中的进度更新
	public static final int DOWN_CONNECT = 2;//初始对象
	public static final int DOWN_START = 3;//下载开始
	public static final int DOWN_PAUSE = 4;//下载暂停或则停止
	public static final int DOWN_ERROR = 5;//下载失败
	public static final int DOWN_CANCEL = 6;//下载被取消
	public static final int DOWN_UNKOWNVERSION = 7;//下载过程中版本不支持
	public static final int FILE_DELETE = 8;//下载文件被手动删除
	public static final int DOWN_SUC = 9;//下载文件成功
}
