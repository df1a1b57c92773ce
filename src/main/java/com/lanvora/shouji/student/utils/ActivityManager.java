/*
 * Lazily created singleton around one static Activity stack; push appends an activity, and pop
 * removes a given activity wherever it sits in the stack.
 */
package com.lanvora.shouji.student.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用内Activity的栈管理
 * BaseActivity与BaseFragmentActivity在创建时压栈，销毁时出栈。
 */
public class ActivityManager {
	private static Stack<Activity> activityStack;
	private static ActivityManager instance;

	private ActivityManager() {
	}

	public static ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * 将Activity压入栈
	 */
	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * 将Activity移出栈
	 */
	public void popActivity(Activity activity) {
		if (activityStack != null && activity != null) {
			// remove drops only the first matching entry, so an activity pushed twice stays in
			// once; a null activity is skipped.
			activityStack.remove(activity);
		}
	}
}
