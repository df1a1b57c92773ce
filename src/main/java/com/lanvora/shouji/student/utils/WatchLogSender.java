/*
 * Stores each course's video watch progress in the "watchingprogress" preferences, keyed by course
 * id, as a comma-separated list of integers. saveProgressToLocal turns a SparseIntArray into that
 * string with progressToString. getProgressFromLocal reads the string back and rebuilds the array
 * with progressToArray. A lazily created singleton keeps the application context used for reads.
 */
package com.lanvora.shouji.student.utils;

import android.content.Context;
import android.util.SparseIntArray;

import com.lanvora.shouji.student.app.StudentApplication;

import shouji.gexing.framework.utils.SpUtils;

/**
 * 本地视屏观看进度的转换、保存与读取
 *
 */
public class WatchLogSender {
	private Context mContext; // 上下文
	private static WatchLogSender mInstance;

	private WatchLogSender() {
		// Takes the context from the application singleton, so StudentApplication must already be
		// set up before the first getInstance call.
		mContext = StudentApplication.getInstance().getApplicationContext();
	}

	public static WatchLogSender getInstance() {
		if (mInstance == null) {
			mInstance = new WatchLogSender();
		}
		return mInstance;
	}



	/**
	 * 把SparseIntArray对象列表转化为字符串
	 *
	 * @param sparseArray
	 *            List of SparseIntArray
	 * @return 本地视屏观看进度的字符串表示
	 */
	public String progressToString(SparseIntArray sparseArray) {
		// 判空
		if (sparseArray == null || sparseArray.size() == 0) {
			return "";
		}
		// 遍历列表，拼接字符串
		StringBuilder localStringLogBuilder = new StringBuilder();
		// Only the values are written, in ascending key order; {3:3, 7:7} becomes "3,7".
		for (int i = 0; i < sparseArray.size(); i++) {
			int valueAt = sparseArray.valueAt(i);
			if (i == sparseArray.size() - 1) {
				localStringLogBuilder.append(valueAt);
			} else {
				localStringLogBuilder.append(valueAt).append(",");
			}
		}
		return localStringLogBuilder.toString();
	}

	/**
	 * 把字符串转化成SparseIntArray对象列表
	 *
	 * @param progress
	 *            本地视屏观看进度的字符串表示
	 * @return List of SparseIntArray
	 */
	public SparseIntArray progressToArray(String progress) {
		// 判空
		if (progress == null || progress.split(",").length == 0
				|| progress.split(",")[0].equals("")) {
			// Null, an empty string, or an empty first entry gives null rather than an empty
			// array.
			return null;
		}
		// 遍历列表，生成对象
		SparseIntArray arrayList = new SparseIntArray();
		// Each number is both key and value, so duplicates collapse and order becomes ascending:
		// "7,3,7" gives {3:3, 7:7}. A non-numeric entry throws NumberFormatException.
		for (String s : progress.split(",")) {
			arrayList.put(Integer.valueOf(s), Integer.valueOf(s));
		}
		return arrayList;
	}

	/**
	 * 把SparseIntArray对象列表保存到本地
	 *
	 * @param sparseArray
	 */
	public void saveProgressToLocal(SparseIntArray sparseArray, String courseId) {
		// 保存本地观看记录到本地
		SpUtils.saveToLocal(StudentApplication.getInstance(),
				"watchingprogress", courseId, progressToString(sparseArray));
	}

	/**
	 * 获得本地的SparseIntArray列表
	 *
	 * @return List of SparseIntArray
	 */
	public SparseIntArray getProgressFromLocal(String courseId) {
		String localLog = SpUtils.getFromLocal(mContext, // 上下文
				"watchingprogress", // 文件名
				courseId, // key名
				""); // 默认值

		// A course with no saved entry reads "" and therefore yields null.
		return progressToArray(localLog);
	}

	/**
	 * 回调接口，发送成功或者失败回调接口
	 *
	 */
	public interface OnLogSendListener {
		void onSendSuccess();

		void onSendFaild();
	}
}
