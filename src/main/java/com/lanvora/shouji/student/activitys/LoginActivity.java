/*
 * Phone-number login screen. It pre-fills the number from the device, checks that both fields are
 * non-empty and sends them through QGHttpRequest. On success it saves the user data, registers
 * push messages, sets RESULT_OK and finishes, first opening CompleteInfoActivity if the profile is
 * incomplete.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.ToastUtil;
import com.lanvora.shouji.student.utils.Utils;

import shouji.gexing.framework.utils.StringUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button title_ib_left, title_ib_right, btn_login;
	private EditText et_phone_num, et_password;
	private TextView title_tv_text;
	private ViewGroup login_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		initView();
		initPhoneData();
	}

	private void initView() {

		login_container = (ViewGroup) findViewById(R.id.login_container);

		title_ib_left = (Button) findViewById(R.id.title_ib_left);
		title_ib_left.setOnClickListener(this);

		title_tv_text = (TextView) findViewById(R.id.title_tv_text);
		title_tv_text.setText(R.string.home_login_tip);
		title_tv_text.setTextColor(getResources().getColor(R.color.home_title_color));

		title_ib_right = (Button) findViewById(R.id.title_ib_right);
		title_ib_right.setText(R.string.register_tip);
		title_ib_right.setVisibility(View.GONE);

		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
	}

	private void initPhoneData() {
		// An empty phone leaves the field blank; otherwise the cursor is put after the last digit.
		String phone = Utils.getPhoneNumber(this);
		if (!StringUtils.isEmpty(phone)) {
			et_phone_num.setText(phone);
			et_phone_num.setSelection(phone.length());
		}
	}

	@Override
	public void onClick(View v) {

		// Read on every click, the back button included, so the success callback can capture them
		// as finals.
		final String username = et_phone_num.getText().toString();
		final String password = et_password.getText().toString();
		switch (v.getId()) {
		case R.id.title_ib_left:
			finish();
			animationForOld();
			break;
		case R.id.btn_login:

			// A blank field shows a toast, and break skips the request.
			if (username == null || "".equals(username)) {
				ToastUtil.toastShort(this, getResources().getString(R.string.phone_null_tip), 0);
				break;
			}

			if (password == null || "".equals(password)) {
				ToastUtil.toastShort(this, getResources().getString(R.string.password_null_tip), 0);
				break;
			}

			// The handler receives this activity and login_container along with the request.
			QGHttpRequest.getInstance().LoginHttpRequest(this, username, password, new QGHttpHandler<UserModel>(this, login_container) {

				@Override
				public void onGetDataSuccess(UserModel userModel) {
					// The typed username and password are saved with true as the last flag, where
					// the QQ path passes false.
					Utils.saveUserData(LoginActivity.this, userModel, username, password, true);
					setResult(RESULT_OK);
					// Push registration runs only when mApp is set and uses its uid.
					if (mApp != null) {
						Utils.registerPushMessage(LoginActivity.this,mApp.uid, userModel);
					}
					// An incomplete profile opens CompleteInfoActivity with request code 10 and
					// the new-page animation; either way this screen finishes.
					if (!Utils.isCompleteUserInfo(userModel)) {
						Intent intent = new Intent(LoginActivity.this, CompleteInfoActivity.class);
						startActivityForResult(intent, 10);
						animationForNew();
					} else {
						animationForOld();
					}
					finish();
				}

			});

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When request 10 returns, with any result code, Utils.JudgeIfSendRequest runs.
		if (requestCode == 10) {
			Utils.JudgeIfSendRequest(this, mApp);
		}
	}
}
