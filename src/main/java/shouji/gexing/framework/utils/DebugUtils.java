/*
 * Wraps Android logging so that messages and exceptions reach logcat only in DEBUG builds; release
 * builds log nothing.
 */
package shouji.gexing.framework.utils;

import android.util.Log;

import com.lanvora.shouji.student.BuildConfig;

/**
 * 调试日志，只在DEBUG版本输出
 */
public class DebugUtils {
	private static final String TAG = "DebugUtils";

	public static void debug(String msg) {
		if (BuildConfig.DEBUG) {
			// Concatenating with "" turns a null message into the text "null".
			Log.d(TAG, "" + msg);
		}
	}

	public static void error(String msg) {
		error(TAG, msg);
	}

	public static void error(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, "" + msg);
		}
	}

	public static void exception(Throwable e) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, "exception", e);
		}
	}
}
