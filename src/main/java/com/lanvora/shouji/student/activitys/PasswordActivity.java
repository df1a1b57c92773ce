/*
 * Handles the last step of a password reset. The phone number and SMS verification code arrive as
 * Intent extras. The user types a new password, and submitting sends the phone number, new
 * password and code to the server. The screen closes only when the JSON reply's result is
 * "E_SUCCESS"; otherwise it stays open with no further message.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseActivity implements View.OnClickListener {
	private ViewGroup password_container;
	private TextView title_tv_text;
	private Button title_ib_right;
	private Button btn_get_smscode;
	private EditText et_new_password;
	/**
	 * Read in onCreate after initView, from the extras "tel" and "smscode". Only the submit
	 * request uses them.
	 */
	private String tel;
	private String smscode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_page);
		initView();
		Intent intent=getIntent();
		tel=intent.getStringExtra("tel");
		//验证码
		smscode=intent.getStringExtra("smscode");
	}

	private void initView() {
		password_container = (ViewGroup) findViewById(R.id.password_container);
		Button title_ib_left = (Button) findViewById(R.id.title_ib_left);
		title_ib_left.setOnClickListener(this);
		title_tv_text = (TextView) findViewById(R.id.title_tv_text);
		title_tv_text.setText(R.string.forget_pass_tip);
		title_tv_text.setTextColor(getResources().getColor(
				R.color.home_title_color));
		title_ib_right = (Button) findViewById(R.id.title_ib_right);
		title_ib_right.setText(R.string.next_tip);
		// The right title button gets its text but stays hidden.
		title_ib_right.setVisibility(View.GONE);
		
		et_new_password=(EditText)findViewById(R.id.et_new_password);
		et_new_password.setHint(R.string.new_password_tip);
		
		btn_get_smscode = (Button) findViewById(R.id.btn_get_smscode);
		btn_get_smscode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read and trimmed on every click, including back, but only submit uses the value.
		final String newpassword=et_new_password.getText().toString().trim();
		switch (v.getId()) {
		case R.id.title_ib_left://返回
			finish();
			animationForOld();
			break;
		case R.id.btn_get_smscode://提交新密码
			// After trim the text is never null. An empty or all-whitespace entry shows a short
			// toast instead of sending anything.
			if(newpassword!=null&&!"".equals(newpassword)){
				QGHttpRequest.getInstance().SetPassRequest(this, tel, newpassword, smscode, new QGHttpHandler<Object>(this, password_container){
					@Override
					public void onGetDataSuccess(Object responseString) {
						// The reply is handled as a raw JSON string. A missing "result", any other
						// value or text that does not parse leaves the page open. Parse errors are
						// only printed.
						String data=(String)responseString;
						try {
							JSONObject jsonObject=new JSONObject(data);
							if(jsonObject.has("result")){
								if(jsonObject.getString("result").equals("E_SUCCESS")){
									//设置密码成功
									PasswordActivity.this.finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				});
			}else{
				ToastUtil.toastShort(this,getResources().getString(R.string.password_null_tip), Toast.LENGTH_SHORT);
			}
			break;
		}
	}
}
