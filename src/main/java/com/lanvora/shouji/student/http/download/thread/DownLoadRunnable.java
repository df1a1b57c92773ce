/*
 * Base for one download job: the constructor builds the temp file, an HTTP client and the GET
 * request from a DownLoadBean and settles the start offset, and a subclass's run does the
 * transfer. pause and cancel abort that same GET from another thread, and the volatile flags let
 * the worker and RequestHandle see the change.
 */
package com.lanvora.shouji.student.http.download.thread;

import com.lanvora.shouji.student.http.download.bean.DownLoadBean;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import shouji.gexing.framework.utils.Md5Utils;

/**
 * 一个下载任务，子类在run中完成下载
 * 临时文件开头先写入过期日期的MD5（dateLen个字节），视频数据从dateLen之后写起，
 * 所以文件位置p对应服务器上的第p-dateLen个字节
 */
public abstract class DownLoadRunnable<T extends DownLoadBean> implements Runnable {

	protected T bean;
	/**
	 * 下载中的临时文件
	 */
	protected File file;
	protected HttpClient client;
	protected HttpGet get;
	/**
	 * 本次开始写入的文件位置
	 */
	protected long startPos;
	protected long endPos;
	protected long curPosition;
	/**
	 * 文件开头过期日期标记的长度
	 */
	protected int datelen;
	protected volatile boolean isPause = false;
	protected volatile boolean isFinished = false;
	private volatile boolean isCancelled = false;

	public DownLoadRunnable(T bean) {
		this.bean = bean;
		// Data goes into the temp file; the real path is only checked to see whether the video is
		// already complete.
		this.file = new File(bean.getTempPath());
		this.client = new DefaultHttpClient();
		this.get = new HttpGet(bean.getUrl());
		this.datelen = bean.getDateLen();
		this.endPos = bean.getEndPos();
		// 没有临时文件（或还没写过标记）且没有完成的文件时，从头开始：先写入过期日期标记
		if (!new File(bean.getRealPath()).exists() && (!file.exists() || bean.getStartPos() < datelen)) {
			writeDateMark();
			// Positions start right after the mark, so the first byte of video data goes to offset
			// datelen.
			bean.setStartPos(datelen);
			bean.setCurPos(datelen);
		}
		// Read after the reset above, so a fresh start uses datelen and a resumed one keeps the
		// saved offset.
		this.startPos = bean.getStartPos();
	}

	private void writeDateMark() {
		RandomAccessFile raf = null;
		try {
			file.getParentFile().mkdirs();
			raf = new RandomAccessFile(file, "rw");
			// Truncating first drops any earlier partial data, so the mark always sits at offset
			// 0.
			raf.setLength(0);
			raf.write(Md5Utils.MD5(bean.getExpiryDate()).getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 取文件在服务器上的长度，失败返回-1
	 */
	protected long getContetnLengteh(String url, HttpClient client) {
		// A separate request, so aborting it here leaves the shared get usable for the real
		// download.
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			long length = -1;
			if (code >= 200 && code < 300 && response.getEntity() != null) {
				// Non-2xx responses and responses without an entity leave -1; HttpEntity also
				// reports a negative length when the size is unknown.
				length = response.getEntity().getContentLength();
			}
			// 只要长度，不读内容
			request.abort();
			return length;
		} catch (Exception e) {
			e.printStackTrace();
			request.abort();
			return -1;
		}
	}

	/**
	 * 取消下载，正在进行的请求被中断
	 * @return 取消前任务还没结束时为true
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean wasRunning = !isFinished;
		isCancelled = true;
		if (mayInterruptIfRunning) {
			// Without interruption only the flag changes, and the running subclass has to check
			// isCancelled itself.
			get.abort();
		}
		return wasRunning;
	}

	/**
	 * 暂停下载，中断正在进行的请求，下次从已下载的位置继续
	 */
	public void pause() {
		isPause = true;
		// isPause is set before the abort, so it is already visible when the worker's blocked read
		// fails.
		get.abort();
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public boolean isFinished() {
		return isFinished;
	}
}
