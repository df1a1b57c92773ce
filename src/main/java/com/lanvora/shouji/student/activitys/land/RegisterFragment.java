/*
 * Collects a phone number and password for registration and checks both before sending anything.
 * The next button registers at once with no SMS code, keeps the returned user on the shared
 * application object, saves the credentials locally and opens the complete-info screen. A second
 * path, on the right title button, validates only the phone, requests a registration SMS and moves
 * to RegisterCodeFragment with action 0. Each path that leaves the screen hides the soft keyboard
 * first.
 */
package com.lanvora.shouji.student.activitys.land;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.fragment.more.land.CompleteInfoFragment;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.TelUtil;

/**
 * 注冊界面
 * 
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
	
	private FrameLayout	register_container;
	private EditText	et_phone_num, et_password;
	/**
	 * Fetched in initView and used to toggle the keyboard on entry and hide it before each
	 * navigation.
	 */
	private InputMethodManager imm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_page, container, false);
		
		initView(view);
		
		return view;
	}
	
	private void initView(View view) {
		register_container = (FrameLayout) view.findViewById(R.id.register_container);
		
		view.findViewById(R.id.title_ib_left).setOnClickListener(this);
		TextView titleName = (TextView) view.findViewById(R.id.title_tv_text);
		titleName.setText(R.string.register_tip);
		Button title_ib_right = (Button) view.findViewById(R.id.title_ib_right);
		title_ib_right.setText(R.string.next_tip);
		// Set up as "next" with a listener but hidden, so the SMS path below runs only while this
		// button is visible.
		title_ib_right.setVisibility(View.GONE);
		title_ib_right.setOnClickListener(this);
		
		et_phone_num = (EditText) view.findViewById(R.id.et_phone_num);
		et_phone_num.requestFocus();
		et_password = (EditText) view.findViewById(R.id.et_password);
		view.findViewById(R.id.btn_next).setOnClickListener(this);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard for the phone field, which just took focus.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		view.findViewById(R.id.btn_phone_clear).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			/**
			 * 点击下一步按钮
			 */
			if (imm.isActive()) {
				// Uses the window token of the currently focused view to close the keyboard before
				// the screen changes.
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			final String phoneNu = et_phone_num.getText().toString().trim();
			final String password = et_password.getText().toString().trim();
			
			if (phoneNu == null || ("").equals(phoneNu)) {
				// Checks run in order and stop at the first failure: empty phone, then phone
				// format via TelUtil.isTel, then password length of 6 to 12.
				ToastUtil.toastShort(getActivity(), getResources().getString(R.string.phone_null_tip), 0);
				return;
			} else if (!TelUtil.isTel(phoneNu)) {
				ToastUtil.toastShort(getActivity(), getResources().getString(R.string.phone_error_tip), 0);
				return;
			} else if (password == null || ("").equals(password) || password.length() < 6 || password.length() > 12) {
				ToastUtil.toastShort(getActivity(), getResources().getString(R.string.password_len_tip), 0);
				return;
			}
			// The SMS code is null here, since this path registers without the code step.
			QGHttpRequest.getInstance().RegisterRequest(getActivity(), phoneNu, password, null, new QGHttpHandler<UserModel>(getActivity(), register_container) {
				@Override
				public void onGetDataSuccess(UserModel userModel) {
					// The verify value from the response becomes the session cookie, and the whole
					// model is kept on mApp for later screens.
					mApp.mobilecookie = userModel.getVerify();
					mApp.userModel = userModel;
					// Phone and password go to the "usermsg" preferences under "userName" and
					// "password".
					SpUtils.saveToLocal(getActivity(), "usermsg", "userName", phoneNu);
					SpUtils.saveToLocal(getActivity(), "usermsg", "password", password);
					/** 完善用户信息 */
					((TransparentMainActivity) getActivity()).replaceNewFragment(new CompleteInfoFragment(), "4");
				}
			});
			break;
		case R.id.btn_phone_clear:
			et_phone_num.setText("");
			break;
		case R.id.title_ib_left:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			((TransparentMainActivity) getActivity()).dispachBackKey();
			break;
		case R.id.title_ib_right:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			// Only the phone is checked on this path; the password is set later on
			// RegisterCodeFragment.
			final String phoneNum = et_phone_num.getText().toString().trim();
			
			if (phoneNum == null || ("").equals(phoneNum)) {
				ToastUtil.toastShort(getActivity(), getResources().getString(R.string.phone_null_tip), 0);
				return;
			} else if (!TelUtil.isTel(phoneNum)) {
				ToastUtil.toastShort(getActivity(), getResources().getString(R.string.phone_error_tip), 0);
				return;
			}
			
			QGHttpRequest.getInstance().SendSmsRequest(getActivity(), phoneNum, new QGHttpHandler<String>(getActivity(), register_container) {
				@Override
				public void onGetDataSuccess(String responseString) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						if (jsonObject.has("result")) {
							String result = jsonObject.getString("result");
							// RegisterCodeFragment opens only on "E_SUCCESS", with action 0 to
							// pick its registration flow and the phone number to show and resend
							// to.
							if (result.equals("E_SUCCESS")) {
								Bundle bundle = new Bundle();
								bundle.putInt("action", 0);
								bundle.putString("phoneNum", phoneNum);
								((TransparentMainActivity) getActivity()).startNewFragment(new RegisterCodeFragment(), null, bundle);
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
