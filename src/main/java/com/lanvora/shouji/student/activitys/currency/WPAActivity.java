/*
 * Opens a temporary chat with a fixed account through the Tencent WPA SDK as soon as the screen is
 * created. onCreate creates the Tencent instance and builds a WPA from its token, then asks for
 * the account's online state asynchronously and starts the conversation at once, without waiting
 * for that answer. A nonzero result code from the conversation call is shown in a toast, while the
 * online state is only logged.
 */
package com.lanvora.shouji.student.activitys.currency;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.wpa.WPA;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;

public class WPAActivity extends BaseActivity implements View.OnClickListener {
	// 临时会话的QQ号码
	public static final String QQ = "4000000000";
	WPA mWPA = null;
	Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade_list);
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		mWPA = new WPA(this, mTencent.getQQToken());
		checkUserIsOnline();
		openQQChat();
	}

	/***
	 * 开启临时对话
	 */
	private void openQQChat() {
		// 调用WPA的方法，开启临时会话功能
		int ret = mWPA.startWPAConversation(QQ, "");
		// 判断调用是否成功
		if (ret != 0) {
			Toast.makeText(getApplicationContext(),
					"start WPA conversation failed. error:" + ret,
					Toast.LENGTH_LONG).show();
		} else {
			DebugUtils.error("====开启临时对话成功=====");
		}
	}

	private void checkUserIsOnline() {
		// The response is parsed as JSON and "online" read with optInt, which yields 0 when the
		// key is missing; errors and cancel are ignored.
		mWPA.getWPAUserOnlineState(QQ, new IUiListener() {

			@Override
			public void onError(UiError arg0) {
			}

			@Override
			public void onComplete(Object response) {
				DebugUtils.error("=====返回信息====" + response);
				if (response != null) {
					JSONObject jsonResponse;
					try {
						jsonResponse = new JSONObject(response.toString());
						int onlineStatus = jsonResponse.optInt("online");
						DebugUtils.error("====是否在线====" + onlineStatus);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

}
