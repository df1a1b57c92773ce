// A stand-in for the Umeng analytics SDK's MobclickAgent: not the SDK itself. Sessions, events and error
// reports go nowhere, and there are no online parameters: getConfigParams answers "".
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void reportError(Context context, String error) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
