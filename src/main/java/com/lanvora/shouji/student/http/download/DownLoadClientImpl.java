/*
 * Keeps one shared record of video downloads for the user in two SparseArrays keyed by each bean's
 * int id: downloadArray for entries with downType 0 and historyArray for the rest. The arrays are
 * filled from the LitePal DownLoadBean table at construction, and start and cancel keep that table
 * in step. down picks between restarting, resuming from history and doing nothing; start asks
 * DownloaderFactory for a runnable, writes the row, submits it to a thread pool and keeps a
 * RequestHandle in a weak map. Every status change goes through notifyData, which limits progress
 * updates to one a second and routes the rest to handleMsg, where beans move between the arrays
 * and observers are told.
 */
package com.lanvora.shouji.student.http.download;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.http.download.bean.DownLoadBean;
import com.lanvora.shouji.student.http.download.handler.RequestHandle;
import com.lanvora.shouji.student.http.download.manager.DownloaderFactory;
import com.lanvora.shouji.student.http.download.observer.DownLoadObserver;
import com.lanvora.shouji.student.http.download.thread.DownLoadRunnable;
import com.lanvora.shouji.student.http.download.thread.ThreadPoolFactory;
import com.lanvora.shouji.student.observable.QGObservable;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.litepal.crud.DataSupport;

/**
 * 下载管理类
 *
 */
public class DownLoadClientImpl extends QGObservable<DownLoadObserver<DownLoadBean>> implements DownLoadClient<DownLoadBean> {
	/**
	 * Values of initStatus; INITING is set only while init reads the database.
	 */
	private static final int INITING = -1;
	private static final int INITED = -2;
	private static final int UNINIT = 0;
	/**
	 * Minimum gap in milliseconds between two progress messages.
	 */
	private static final int UPDATE_TIME = 1000;

	private AtomicInteger initStatus = new AtomicInteger(UNINIT);
	/**
	 * Shared by all beans, so the limit is global: two downloads reporting progress together still
	 * give at most one message a second between them.
	 */
	private long preTime = 0;
	/**
	 * Created lazily by getInstance; clearStance drops it so the next call reloads from the
	 * database.
	 */
	private static DownLoadClientImpl impl;
	/**
	 * Built without a Looper argument, so it is bound to the Looper of the thread that first calls
	 * getInstance, and handleMsg runs there for posted messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg);
		};
	};
	/**
	 * Weak keys let an entry go once the bean is no longer strongly held elsewhere; lookups rely
	 * on DownLoadBean's equals and hashCode.
	 */
	private final Map<DownLoadBean, RequestHandle> mHashMap = new WeakHashMap<DownLoadBean, RequestHandle>();
	private SparseArray<DownLoadBean> downloadArray = new SparseArray<DownLoadBean>();
	/**
	 * 历史下载
	 */
	private SparseArray<DownLoadBean> historyArray = new SparseArray<DownLoadBean>();

	private DownLoadClientImpl() {
		init();
	}

	public static DownLoadClientImpl getInstance() {
		if (impl == null) {
			impl = new DownLoadClientImpl();
		}
		return impl;
	}

	/**
	 * 下载
	 */
	@Override
	public void down(DownLoadBean video) {
		if (video != null) {
			int id = video.getIntId();
			// A negative result means the bean is not in the active list.
			int pos = downloadArray.indexOfKey(id);
			if (pos < 0) {
				RequestHandle handler = mHashMap.get(video);
				// A live request for a bean that is not in the list is stopped and started again.
				if (handler != null && !handler.isFinished()) {//中断未完成的请求
					handler.cancel(true);
					mHashMap.remove(video);
					start(video);//开始下载
				} else {
					// For a bean in history: a temp file on disk resumes it from the history copy,
					// a missing real file restarts it, and an existing real file with no temp file
					// leaves it alone.
					int hisPos = historyArray.indexOfKey(video.getIntId());
					if (hisPos < 0) {
						start(video);
					} else {
						DownLoadBean temp = historyArray.get(video.getIntId());
						File file = new File(temp.getTempPath());
						if (file.exists()) {
							historyArray.remove(video.getIntId());
							start(temp);
						} else {
							file = new File(video.getRealPath());
							if (!file.exists()) {
								historyArray.remove(video.getIntId());
								start(temp);
							}
						}
					}
				}
			} else {
				DownLoadBean video2 = downloadArray.get(video.getIntId());
				RequestHandle handler = mHashMap.get(video2);
				// A bean already in the list is restarted only when it has no running request.
				if (handler == null || handler.isFinished()) {//异常状态
					start(video2);
				}
			}
		}
	}

	private void start(DownLoadBean video) {
		DownLoadRunnable<DownLoadBean> request = DownloaderFactory.getInstance().getDownloader(6,video);
		// With no runnable, state 7 is sent and nothing is saved or submitted.
		if (request == null) {// 数据有异常
			notifyData(video, 7);
		} else {
			// State 3 reaches handleMsg, which sets downType 0 and adds the bean to downloadArray;
			// on a thread with a Looper this happens before the row below is written.
			notifyData(video, 3);
			// Acts as an upsert keyed on videoId plus uid: an existing row is updated, otherwise a
			// new one is inserted.
			Cursor cursor = DataSupport.findBySQL("select * from DownLoadBean where videoId = ? and uid = ?", video.getVideoId(), video.getUid());
			boolean found = cursor.moveToFirst();
			cursor.close();
			if (found){
				video.updateAll("videoId =? and uid=?",video.getVideoId(),video.getUid());
			}else {
				video.save();
			}
			ThreadPoolFactory.createSingleInstance().submit(request);
			RequestHandle requestHandle = new RequestHandle(request);
			mHashMap.put(video, requestHandle);
		}
		// Runs even when no request was started, so stale handles are cleared on every start.
		checkRemove();
	}

	/**
	 * 移除可回收的请求
	 */
	private void checkRemove() {
		Set<Map.Entry<DownLoadBean, RequestHandle>> mSet = mHashMap.entrySet();
		Iterator<Map.Entry<DownLoadBean, RequestHandle>> iterator = mSet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<DownLoadBean, RequestHandle> entry = iterator.next();
			RequestHandle handler = entry.getValue();
			if (handler.shouldBeGarbageCollected()) {
				iterator.remove();
			}
		}
	}

	@Override
	public boolean isInited() {
		return initStatus.get() == INITED;
	}

	@Override
	public void init() {
		if (!isInited()) {
			initStatus.set(INITING);

			// Only rows of the uid held by the application at this moment are loaded; later
			// queries filter the arrays by the uid they are given.
			List<DownLoadBean> mList = DataSupport.where("uid = ?", StudentApplication.getInstance().uid ).find(DownLoadBean.class);
			if (mList != null) {
				for (DownLoadBean videoBean : mList) {

					// downType 0 goes to the active list; any other value goes to history.
					if (videoBean.getDownType() == 0) {
						downloadArray.append(videoBean.getIntId(), videoBean);
					} else {
						historyArray.append(videoBean.getIntId(), videoBean);
					}

				}
			}
			initStatus.set(INITED);
		}
	}

	protected boolean abortRequest(DownLoadBean file) {
		RequestHandle request = mHashMap.get(file);
		// The handle is removed even when cancelling fails; false means no request was known.
		mHashMap.remove(file);
		return request != null ? request.cancel(true) : false;
	}

	/**
	 * 暂停下载
	 */
	@Override
	public void pause(DownLoadBean file) {
		RequestHandle request = mHashMap.get(file);
		// With the handle gone, a later down on this bean finds none and starts it again; state 4
		// is sent only if a request was running.
		mHashMap.remove(file);
		if (request != null) {
			request.pause();
			notifyData(file,4);
		}

	}

	/**
	 * 暂停所有任务。
	 *
	 */
	@Override
	public void pauseAll() {
		// pause leaves downloadArray unchanged, so indexing by position stays valid here.
		for (int i = 0; i < downloadArray.size(); i++) {
			DownLoadBean t = downloadArray.valueAt(i);
			pause(t);
		}
	}

	/**
	 * 取消下载
	 */
	@Override
	public void cancel(DownLoadBean file) {
		if (file != null) {
			abortRequest(file);

			int id = file.getIntId();
			int posDownload = downloadArray.indexOfKey(id);
			// An id found in neither array makes historyArray.remove a no-op, but the files and
			// rows are still deleted.
			if (posDownload >= 0) {
				downloadArray.remove(id);
			} else {
				historyArray.remove(id);
			}

			deleteFile(file);
			deleteVideoBeanById(file);
		}
	}

	private void deleteFile(DownLoadBean file) {
		File temFile = new File(file.getTempPath());
		File realFile = new File(file.getRealPath());
		if (temFile.exists()) {
			temFile.delete();
		}
		if (realFile.exists()) {
			realFile.delete();
		}
	}

	/**
	 * 取消所有下载
	 */
	@Override
	public void cancelAll() {
		// Rows are deleted and requests stopped, but files stay on disk; the array is cleared only
		// after the loop so the indices stay valid during it.
		for (int i = 0; i < downloadArray.size(); i++) {
			DownLoadBean t = downloadArray.valueAt(i);
			DownLoadBean.deleteAll(DownLoadBean.class, "videoId=? and uid=?", t.getVideoId(),t.getUid());
			abortRequest(t);
		}
		downloadArray.clear();
	}

	/**
	 * 全部开始下载
	 */
	@Override
	public void downAll() {
		for (int i = 0; i < downloadArray.size(); i++) {
			DownLoadBean t = downloadArray.valueAt(i);
			// Each bean is already in downloadArray, so down restarts only those without a running
			// request.
			down(t);
		}
	}


	/**
	 * 获取历史数量
	 * @return
	 */
	public int getHistoryCount(String uid) {
		SparseArray<DownLoadBean> downArray = parseSparseArray(historyArray,uid);
		return downArray != null && downArray.size() > 0 ? downArray.size() : 0;
	}

	/**
	 * 获取下载数量
	 * @return
	 */
	public int getDownloadCount(String uid) {
		SparseArray<DownLoadBean> downArray = parseSparseArray(downloadArray,uid);
		return downArray != null && downArray.size() > 0 ? downArray.size() : 0;
	}

	public int getCount(String uid) {
		// Counts database rows for the uid, including both active and history entries.
		return DataSupport.where("uid = ?",uid).count(DownLoadBean.class);
	}

	public DownLoadBean getDownloadBeanByIndex(int index,String uid) {
		SparseArray<DownLoadBean> downArray = parseSparseArray(downloadArray,uid);
		// The index counts within the uid-filtered array, which SparseArray orders by ascending
		// key.
		return downArray != null && downArray.size() > 0 && index >-1 && index < downArray.size()? downArray.valueAt(index) : null;
	}


	public DownLoadBean getHistoryBeanByIndex(int index,String uid) {
		SparseArray<DownLoadBean> downArray = parseSparseArray(historyArray,uid);
		return downArray != null && downArray.size() > 0 && index >-1 && index < downArray.size()? downArray.valueAt(index) : null;
	}

	/**
	 * 更新下载进度
	 *
	 * @param state 下载状态
	 */
	public void notifyData(DownLoadBean video, int state) {
		long time = System.currentTimeMillis() - preTime;
		// Progress always updates the bean's status, but a message goes out only after 1000 ms;
		// e.g. reports 400 ms and 1200 ms after the last send give one message, at 1200 ms.
		if (state == 1) {// 进度更新，限制通知频率
			video.setStatus(state);
			if (time > UPDATE_TIME) {
				mHandler.obtainMessage(state, video).sendToTarget();
				preTime = System.currentTimeMillis();
			}
		} else if (state != video.getStatus()) {
			video.setStatus(state);
			// Any thread with a Looper handles the change inline, even if it is not the Handler's
			// thread.
			if (Looper.myLooper() != null) {// 当前线程有Looper时直接处理
				handleMsg(mHandler.obtainMessage(state, video));
			} else {
				mHandler.obtainMessage(state, video).sendToTarget();
			}
		}
	}

	private void notifyDate(DownLoadBean t) {
		for (DownLoadObserver<DownLoadBean> observer : mObservers) {
			observer.notifyData(t);
		}
	}

	private void handleMsg(Message msg) {
		DownLoadBean video = (DownLoadBean) msg.obj;
		int id = video.getIntId();
		int pos = downloadArray.indexOfKey(id);
		switch (msg.what) {
			case 3:// 加入下载列表
				video.setDownType(0);
				downloadArray.append(video.getIntId(), video);
				break;
			// The bean moves to history only if it is in the active list; otherwise only downType
			// changes.
			case 9:// 移入历史记录
				video.setDownType(1);
				if (pos >= 0) {
					downloadArray.remove(id);
					historyArray.append(id, video);
				}
				break;
			default:
				break;
		}
		// Observers hear about every state, not only 3 and 9.
		notifyDate(video);
	}

	public void deleteVideoBeanById(DownLoadBean bean) {
		// Deletes the rows only; the in-memory arrays keep the bean.
		DataSupport.deleteAll(DownLoadBean.class, "videoId= ? and uid=?", bean.getVideoId(),bean.getUid());
	}

	public DownLoadBean queryVideoByCid(String cid,String uid) {
		List<DownLoadBean> listdownload = DataSupport.where("courseId = ? and uid = ?",cid,uid).find(DownLoadBean.class);
		// Several rows for the same course and user give only the first.
		return listdownload != null && listdownload.size() > 0 ? listdownload.get(0) : null;
	}

	@Override
	public void release() {

	}

	private SparseArray<DownLoadBean> parseSparseArray(SparseArray<DownLoadBean> downArray,String uid){
		SparseArray<DownLoadBean> sparseArray = new SparseArray<DownLoadBean>();
		for (int i = 0; i < downArray.size(); i++) {
			int key = downArray.keyAt(i);
			DownLoadBean historyDown = downArray.valueAt(i);
			String videoId = historyDown.getVideoId();
			// The key must equal uid and videoId joined as decimal digits and cut to an int: uid
			// "12" with videoId "345" gives 12345; text that is not a valid long throws
			// NumberFormatException.
			long idLong = Long.parseLong(uid + videoId);
			if (key == (int)idLong) {
				sparseArray.put(key,historyDown);
			}
		}
		return sparseArray;
	}

	public static void clearStance() {
		impl = null;
	}
}
