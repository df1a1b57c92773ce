/*
 * Collects a phone number and password for registration, prefilling the number from the device,
 * and validates them before any network call. The register button runs registerUser, which on a
 * successful response stores the user data and replaces this screen with the profile-completion
 * screen. sendCode instead asks the server for an SMS code and hands the number to
 * RegisterCodeActivity with action 0. Both paths write phoneNum and password first, and the
 * asynchronous success handlers read those fields later.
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

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.framework.utils.TelUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set from the trimmed input just before each request; the success handlers read these fields
	 * rather than local copies, so a second tap before the response arrives changes what gets
	 * saved.
	 */
	String phoneNum = "";
	String password = "";
	private EditText et_phone_num,et_password;
	private Button title_ib_right;
	private TextView title_tv_text;
	private ViewGroup register_container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_register_page);
		
		initView();
		initPhoneData();
	}

	/**
	 * Only fills the field when the device reports a non-empty number; the cursor goes to the end
	 * so typing appends, e.g. an 11-digit number leaves the cursor at position 11.
	 */
	private void initPhoneData() {
		String phone = Utils.getPhoneNumber(this);
		if(!StringUtils.isEmpty(phone)){
			et_phone_num.setText(phone);
			et_phone_num.setSelection(phone.length());
		}
	}

	private void initView() {
		register_container = (ViewGroup)findViewById(R.id.register_container);
		Button title_ib_left = (Button)findViewById(R.id.title_ib_left);
		title_ib_left.setOnClickListener(this);
		title_tv_text = (TextView)findViewById(R.id.title_tv_text);
		title_tv_text.setText(R.string.register_phone_tip);
		title_tv_text.setTextColor(getResources().getColor(R.color.home_title_color));
		title_ib_right = (Button)findViewById(R.id.title_ib_right);
		title_ib_right.setText(R.string.next_tip);
		// INVISIBLE keeps the button's layout space while hiding it.
		title_ib_right.setVisibility(View.INVISIBLE);
		
		findViewById(R.id.btn_phone_clear).setOnClickListener(this);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_phone_clear:
			et_phone_num.setText("");
			break;
		case R.id.title_ib_left:
			backPage();
			break;
		case R.id.title_ib_right:
			sendCode();
			break;
		case R.id.btn_register:
			registerUser();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order: empty number, then number format via TelUtil.isTel, then the password
	 * rule in StringUtils.isVerificationPassword. The first failure shows its own toast and
	 * nothing is sent. The request passes null where RegisterCodeActivity passes an SMS code.
	 */
	private void registerUser() {
		phoneNum = et_phone_num.getText().toString().trim();
		password = et_password.getText().toString().trim();
		if(!StringUtils.isEmpty(phoneNum)){
			if(TelUtil.isTel(phoneNum)){
				if(StringUtils.isVerificationPassword(password)){
					QGHttpRequest.getInstance().RegisterRequest(RegisterActivity.this, phoneNum, password, null, new QGHttpHandler<UserModel>(this, register_container) {
						@Override
						public void onGetDataSuccess(UserModel userModel) {
							// Saves the returned user with the same number and password that were
							// sent; finish then removes this screen so back navigation does not
							// return to the form.
							Utils.saveUserData(RegisterActivity.this,userModel,phoneNum,password,true);
							Intent intent = new Intent(RegisterActivity.this, CompleteInfoActivity.class);
							startActivityForNew(intent);
							
							finish();
						}
					});
				}else{
					ToastUtil.toastShort(RegisterActivity.this, getResources().getString(R.string.password_len_tip), 0);
				}
			}else{
				ToastUtil.toastShort(RegisterActivity.this, getResources().getString(R.string.phone_error_tip), 0);
			}
		}else{
			ToastUtil.toastShort(RegisterActivity.this, getResources().getString(R.string.phone_null_tip), 0);
		}
	}


	/**
	 * Same number checks as registerUser but no password check; the password is read only to keep
	 * the field current.
	 */
	private void sendCode() {


		phoneNum = et_phone_num.getText().toString().trim();
		password = et_password.getText().toString().trim();
		if(!StringUtils.isEmpty(phoneNum)){
			if(TelUtil.isTel(phoneNum)){
				QGHttpRequest.getInstance().SendSmsRequest(RegisterActivity.this, phoneNum, new QGHttpHandler(this, register_container) {
					@Override
					public void onGetDataSuccess(Object responseString) {
						try {
							String data = (String) responseString;
							JSONObject jsonObject = new JSONObject(data);
							// Only an explicit "result" of "E_SUCCESS" moves on; any other reply
							// leaves the user on this screen, and a body that is not JSON is only
							// logged.
							if (jsonObject.has("result") && jsonObject.getString("result").equals("E_SUCCESS")) {
								Intent intent = new Intent(RegisterActivity.this, RegisterCodeActivity.class);
								// action 0 makes RegisterCodeActivity use its registration layout
								// and requests.
								intent.putExtra("action", 0);
								intent.putExtra("tel", phoneNum);
								startActivityForNew(intent);
								finish();
							}
						}catch (JSONException e){
							e.printStackTrace();
						}
					}
				});
			}else{
				ToastUtil.toastShort(RegisterActivity.this, getResources().getString(R.string.phone_error_tip), 0);
			}
		}else{
			ToastUtil.toastShort(RegisterActivity.this, getResources().getString(R.string.phone_null_tip), 0);
		}
	}


}
