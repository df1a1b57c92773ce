// A stand-in for the Umeng common SDK's Log: not the SDK itself; it writes to android.util.Log.
package com.umeng.socom;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
