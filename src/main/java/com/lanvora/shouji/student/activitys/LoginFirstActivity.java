/*
 * Entry login screen with QQ login, phone login, registration and password reset. QQ login goes
 * through the Tencent SDK, and the openid and access token it returns are then exchanged with the
 * server. Phone login runs LoginActivity for a result. A successful login on either path sets
 * RESULT_OK and finishes this screen.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONObject;

import shouji.gexing.framework.utils.DebugUtils;

public class LoginFirstActivity extends BaseActivity implements View.OnClickListener {
	private ViewGroup login_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginfirst_page);
		initView();

		// Created in each onCreate and stored on the application object, where the QQ button's
		// handler reads it.
		mApp.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

	}

	private void initView() {

		login_container = (ViewGroup) findViewById(R.id.login_container);

		findViewById(R.id.iv_login_left).setOnClickListener(this);
		findViewById(R.id.rl_login_page_qq).setOnClickListener(this);
		findViewById(R.id.btn_phone_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.btn_forget_password).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForNew(intent);
			break;
		case R.id.btn_forget_password:
			Intent forgetIntent = new Intent(this, ForgetPasswordActivity.class);
			startActivityForNew(forgetIntent);
			break;
		case R.id.iv_login_left:
			backPage();
			break;
		case R.id.rl_login_page_qq:
			// Requests the listed scopes; the SDK reports back through this IUiListener.
			mApp.mTencent.login(this, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends", new IUiListener() {

				public void onComplete(Object obj) {
					try {
						// A result that is not a JSONObject, or one without openid or
						// access_token, throws and is turned into onError, which shows the message
						// as a toast.
						JSONObject json = (JSONObject) obj;

						final String openid = json.getString("openid");
						final String access_token = json.getString("access_token");
						QGHttpRequest.getInstance().QQLoginHttpRequest(LoginFirstActivity.this, openid, access_token, new QGHttpHandler<UserModel>(LoginFirstActivity.this, login_container) {

							@Override
							public void onGetDataSuccess(UserModel userModel) {
								// The openid and access token are saved in the places of username
								// and password, with false as the last flag.
								Utils.saveUserData(LoginFirstActivity.this, userModel, openid, access_token, false);
								setResult(RESULT_OK);
								// An incomplete profile opens CompleteInfoActivity; in both cases
								// this screen then finishes.
								if (!Utils.isCompleteUserInfo(userModel)) {
									Intent intent = new Intent(LoginFirstActivity.this, CompleteInfoActivity.class);
									startActivityForNew(intent);
								} else {
									animationForOld();
								}
								finish();
							}
							
							// A server failure is only logged with its response body; no message
							// is shown to the user.
							public void onFailure(int statusCode, Header[] headers, String responseString, java.lang.Throwable throwable) {
								DebugUtils.error("======="+responseString);
							}

						});
					} catch (Exception e) {
						onError(new UiError(1000, "QQ联合登录失败,请稍后重试", "QQ联合登录失败,请稍后重试"));
					}
				}

				@Override
				public void onError(UiError error) {
					Toast.makeText(LoginFirstActivity.this, error.errorMessage, Toast.LENGTH_SHORT).show();
				}

				// Cancelling QQ login does nothing and leaves this screen open.
				@Override
				public void onCancel() {

				}
			});
			break;
		case R.id.btn_phone_login:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			// Request code 10 is matched in onActivityResult.
			startActivityForResult(loginIntent, 10);
			animationForNew();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from request 10 closes this screen, passing RESULT_OK on. LoginActivity
		// sets it after a successful login.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 10) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

}
