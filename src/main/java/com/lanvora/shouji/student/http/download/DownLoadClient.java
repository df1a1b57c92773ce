package com.lanvora.shouji.student.http.download;

/**
 * 下载管理类
 *
 */
public interface DownLoadClient<T> {
	
	/**
	 * 下载
	 */
	void down(T file);
	
	/**
	 * 从历史记录中获取Bean
	 * @param index
	 * @return
	 */
	T getHistoryBeanByIndex(int index,String uid);
	/**
	 * Index counts only entries of that uid in the downloading list.
	 */
	public T getDownloadBeanByIndex(int index,String uid);
	/**
	 * 下载中数量
	 * @return
	 */
	int getDownloadCount(String uid);
	/**
	 * 历史记录数量
	 * @return
	 */
	 int getHistoryCount(String uid);
	/**
	 * 下载记录数量
	 * @return
	 */
	int getCount(String uid);
	/**
	 * Loads saved records; no effect once inited.
	 */
	void init();
	/**
	 * 是否初始化
	 * @return
	 */
	boolean isInited();
	void release();
	/**
	 * 暂停下载
	 */
	void pause(T file) ;
	
	/**
	 * 暂停所有任务
	 *
	 */
	void pauseAll() ;
	/**
	 * 取消下载
	 */
	void cancel(T file) ;
	/**
	 * 取消所有下载
	 */
	void cancelAll();
	/**
	 * 重新下载所有任务
	 *
	 */
	void downAll();

	void deleteVideoBeanById(T bean);

	/**
	 * First record matching course id and uid, or null.
	 */
	T queryVideoByCid(String cid,String uid);
}
