// A stand-in for the Tencent XG push SDK's XGPushManager: not the SDK itself. No push service is
// reached: registration succeeds with a token made for this device, the account and tags are kept in
// memory, and unregisterPush clears them.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.LinkedHashSet;
import java.util.Set;

public class XGPushManager {
	private static String token;
	private static String account;
	private static final Set<String> tags = new LinkedHashSet<String>();

	/** Registers this device. */
	public static void registerPush(Context context) {
		register(context, null, null);
	}

	/** Registers this device under an account; the callback gets the device token. */
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		register(context, account, callback);
	}

	private static synchronized void register(Context context, String newAccount, final XGIOperateCallback callback) {
		if (token == null) {
			token = md5(context.getPackageName() + ":"
					+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		if (newAccount != null) {
			account = newAccount;
		}
		if (callback != null) {
			final String answer = token;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(answer, 0);
				}
			});
		}
	}

	/** Stops push for this device: token, account and tags are forgotten. */
	public static synchronized void unregisterPush(Context context) {
		token = null;
		account = null;
		tags.clear();
	}

	public static synchronized void setTag(Context context, String tagName) {
		tags.add(tagName);
	}

	public static synchronized void deleteTag(Context context, String tagName) {
		tags.remove(tagName);
	}

	/** The account the push service holds for this device (null when unregistered); read by tests. */
	public static synchronized String account() {
		return account;
	}

	/** The tags the push service holds for this device; read by tests. */
	public static synchronized Set<String> tags() {
		return new LinkedHashSet<String>(tags);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
