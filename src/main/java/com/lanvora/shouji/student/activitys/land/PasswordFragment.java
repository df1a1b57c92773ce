/*
 * Lets the user set a new password after SMS verification in the forgot-password flow, then
 * returns to the login screen. The phone number and SMS code come in as fragment arguments, and
 * the commit button sends them with the new password through QGHttpRequest.SetPassRequest.
 */
package com.lanvora.shouji.student.activitys.land;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码界面
 * 
 */
public class PasswordFragment extends BaseFragment implements View.OnClickListener {
	
	private FrameLayout	password_container;
	
	private EditText	et_new_password;
	private String		phonenum;
	private String		smscode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These argument keys match those RegisterCodeFragment puts in its bundle; getArguments()
		// must not be null here.
		phonenum = getArguments().getString("phoneNum");
		smscode = getArguments().getString("smscode");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.password_page, container, false);
		
		initView(view);
		
		return view;
	}
	
	private void initView(View view) {
		password_container = (FrameLayout) view.findViewById(R.id.password_container);
		
		TextView titleName = (TextView) view.findViewById(R.id.title_tv_text);
		titleName.setText(R.string.forget_password_tip);
		view.findViewById(R.id.title_ib_right).setVisibility(View.INVISIBLE);
		
		et_new_password = (EditText) view.findViewById(R.id.et_new_password);
		et_new_password.setHint(R.string.new_password_tip);
		et_new_password.requestFocus();
		view.findViewById(R.id.btn_phone_clear).setOnClickListener(this);
		view.findViewById(R.id.btn_commit).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Read and trimmed before the switch on every click, so a password of only spaces counts
		// as empty.
		String newpassword = et_new_password.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_phone_clear:
			// Despite the button's id, it clears the new-password field on this screen.
			et_new_password.setText("");
			break;
		case R.id.btn_commit:
			if (newpassword == null || ("").equals(newpassword)) {
				ToastUtil.toastShort(getActivity(), getResources().getString(R.string.password_null_tip), 0);
				return;
			}
			
			// The SMS code from the earlier step goes with the request as the proof of phone
			// ownership.
			QGHttpRequest.getInstance().SetPassRequest(getActivity(), phonenum, newpassword, smscode, new QGHttpHandler<String>(getActivity(), password_container) {
				@Override
				public void onGetDataSuccess(String responseString) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						// Only a "result" of exactly "E_SUCCESS" moves on; any other result or a
						// missing key leaves the user on this screen, and malformed JSON is only
						// logged.
						if (jsonObject.has("result")) {
							String result = jsonObject.getString("result");
							if (result.equals("E_SUCCESS")) {
								//密码修改成功之后 ，直接跳转到登录界面
								((TransparentMainActivity) getActivity()).replaceNewFragment(new LoginFragment(), null);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		}
	}
}
