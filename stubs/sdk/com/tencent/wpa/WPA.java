// A stand-in for the Tencent QQ SDK's WPA (QQ temporary chat with a QQ number): not the SDK itself.
// The chat is handed to the QQ app through its mqqwpa:// link; the online state needs Tencent's server,
// which is not here, so it answers an error.
package com.tencent.wpa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class WPA {
	/** No app on the device handles the QQ chat link (QQ is not installed). */
	public static final int ERROR_NO_QQ = -1;
	/** Tencent's online-state service can't be reached. */
	public static final int ERROR_NO_SERVICE = -2;

	private final Context context;

	public WPA(Context context, QQToken token) {
		this.context = context;
	}

	/** Opens a temporary QQ chat with qq in the QQ app: 0 when opened, ERROR_NO_QQ when no app takes it. */
	public int startWPAConversation(String qq, String sigt) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1"));
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return ERROR_NO_QQ;
		}
		context.startActivity(intent);
		return 0;
	}

	/** Asks whether qq is online; without Tencent's service the listener gets an error. */
	public void getWPAUserOnlineState(String qq, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_NO_SERVICE, "online state service not available", null));
			}
		});
	}
}
