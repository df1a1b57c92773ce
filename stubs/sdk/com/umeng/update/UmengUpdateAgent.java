// A stand-in for the Umeng update SDK's UmengUpdateAgent: not the SDK itself. There is no update service
// here, so a check never finds an update: the listener hears "no update" (1), or "no Wi-Fi" (2) when the
// check is set to Wi-Fi only and the device is not on Wi-Fi, as the SDK reports it.
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static final int STATUS_NO_WIFI = 2;

	private static boolean updateOnlyWifi = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		// Nothing to pop up: there is never an update.
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Checks for an update; the answer reaches the listener on the main thread. */
	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		final int status = updateOnlyWifi && !isWifi(context) ? STATUS_NO_WIFI : STATUS_NO_UPDATE;
		final UpdateResponse response = new UpdateResponse();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(status, response);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		// Only called for status 0, which this stand-in never gives.
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
