// A stand-in for the Tencent QQ SDK's Tencent (QQ sign-in): not the SDK itself. There is no QQ app or QQ
// server here, so login answers at once with an openid made for this device and app id and a fresh access
// token; the app then signs in through its own server as usual.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
	// Token lifetime in seconds, as the QQ sign-in answers it.
	private static final long EXPIRES_IN = 7776000L;
	private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();

	private final QQToken token;

	private Tencent(String appId) {
		this.token = new QQToken(appId);
	}

	/** One instance per app id, as the SDK keeps it. */
	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent tencent = instances.get(appId);
		if (tencent == null) {
			tencent = new Tencent(appId);
			instances.put(appId, tencent);
		}
		return tencent;
	}

	/**
	 * Signs in: the listener gets {"ret":0,"openid":…,"access_token":…,"expires_in":…} on the main thread,
	 * as after the QQ authorisation page.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject answer = new JSONObject();
		try {
			String openid = md5(token.getAppId() + ":" + Settings.Secure.getString(activity.getContentResolver(),
					Settings.Secure.ANDROID_ID));
			String accessToken = md5(UUID.randomUUID().toString());
			answer.put("ret", 0);
			answer.put("openid", openid);
			answer.put("access_token", accessToken);
			answer.put("expires_in", EXPIRES_IN);
			token.setOpenId(openid);
			token.setAccessToken(accessToken);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
		return 0;
	}

	/** Forgets the openid and token the last login gave. */
	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null);
	}

	public QQToken getQQToken() {
		return token;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
