package com.lanvora.shouji.student.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtil {

	/**
	 * @param context
	 * @param msg 提示内容
	 * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
	 */
	public static void toastShort(Context context, String msg, int duration) {
		if (context != null) {
			Toast.makeText(context, msg, duration).show();
		}
	}
}
