/*
 * Runs the login screen inside TransparentMainActivity, offering phone-and-password login, QQ
 * login through the Tencent SDK, and links to the register and forgot-password screens. Both login
 * paths send a request through QGHttpRequest and finish in the same success steps: save the user
 * data, set RESULT_OK on the activity, register push messages, then either open the complete-info
 * screen or close the activity. Every click, including the host activity's left title area, goes
 * through one onClick switch. mTencent and mApp are set in onCreateView, so clicks rely on the
 * view having been created.
 */
package com.lanvora.shouji.student.activitys.land;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.fragment.more.land.CompleteInfoFragment;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.ToastUtil;
import com.lanvora.shouji.student.utils.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Passed as the container to every QGHttpHandler this screen creates, for both password and QQ
	 * login.
	 */
	private FrameLayout	login_container;
	private EditText	et_phone_num, et_password;
	/**
	 * Created once per view in onCreateView and used only by the QQ button.
	 */
	private Tencent		mTencent;
	
	/**
	 * Checked for null before push registration; its uid is passed to Utils.registerPushMessage.
	 */
	private StudentApplication mApp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_page, container, false);
		
		initView(view);
		mApp = StudentApplication.getInstance();
		// Besides creating the SDK instance, the next line routes the host activity's left title
		// area into this fragment's onClick, where it behaves like cancel.
		mTencent = Tencent.createInstance("100576029", getActivity());
		((TransparentMainActivity) getActivity()).ll_land_left.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initView(View view) {
		login_container = (FrameLayout) view.findViewById(R.id.login_container);
		
		// The fragment's own left title button is hidden, so back and cancel come from the cancel
		// button, the transparent area and the activity's left area.
		view.findViewById(R.id.title_ib_left).setVisibility(View.INVISIBLE);
		TextView title_tv_text = (TextView) view.findViewById(R.id.title_tv_text);
		title_tv_text.setText(R.string.trans_login_title);
		view.findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		
		Button btn_login_cancle = (Button) view.findViewById(R.id.btn_login_cancle);
		btn_login_cancle.setVisibility(View.VISIBLE);
		btn_login_cancle.setOnClickListener(this);
		
		view.findViewById(R.id.tv_login_page_qq).setOnClickListener(this);
		et_phone_num = (EditText) view.findViewById(R.id.et_phone_num);
		et_password = (EditText) view.findViewById(R.id.et_password);
		view.findViewById(R.id.btn_login).setOnClickListener(this);
		view.findViewById(R.id.btn_register).setOnClickListener(this);
		view.findViewById(R.id.btn_forget_password).setOnClickListener(this);
		view.findViewById(R.id.ll_login_transp).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Text is not trimmed, so a username of only spaces passes the empty check and is sent
			// as typed.
			final String username = et_phone_num.getText().toString();
			final String password = et_password.getText().toString();
			
			if (username == null || ("").equals(username)) {
				ToastUtil.toastShort(getActivity(), getResources().getString(R.string.phone_null_tip), 0);
				return;
			}
			if (password == null || ("").equals(password)) {
				ToastUtil.toastShort(getActivity(), getResources().getString(R.string.password_null_tip), 0);
				return;
			}
			QGHttpRequest.getInstance().LoginHttpRequest(getActivity(), username, password, new QGHttpHandler<UserModel>(getActivity(), login_container) {
				@Override
				public void onGetDataSuccess(UserModel userModel) {
					// The final true marks a password login; the QQ path saves the openid and
					// access token with false instead.
					Utils.saveUserData(getActivity(), userModel, username, password, true);
					getActivity().setResult(Activity.RESULT_OK);
					if (mApp != null) {
						Utils.registerPushMessage(getActivity(), mApp.uid, userModel);
					}
					// A user whose profile is incomplete stays in the activity and the
					// complete-info screen replaces this one under tag "4"; otherwise the activity
					// closes.
					if(!Utils.isCompleteUserInfo(userModel)){
						((TransparentMainActivity) getActivity()).replaceNewFragment(new CompleteInfoFragment(), "4");
					}else{
						animationForOld();
						getActivity().finish();
					}
				}
			});
			break;
		case R.id.btn_register:
			((TransparentMainActivity) getActivity()).startNewFragment(new RegisterFragment(), "2");
			break;
		case R.id.btn_forget_password:
			((TransparentMainActivity) getActivity()).startNewFragment(new ForgetPasswordFragment(), "3");
			break;
		case R.id.tv_login_page_qq:
			// The scope string lists the QQ permissions requested; the listener below handles the
			// three SDK outcomes.
			mTencent.login(getActivity(), "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends", new IUiListener() {
				@Override
				public void onError(UiError error) {
					// The SDK may call back after the fragment has left its activity, so the toast
					// is skipped when getActivity() is null.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onComplete(Object response) {
					try {
						// A response that is not a JSONObject, or lacks "openid" or
						// "access_token", throws, and the catch below turns it into an error
						// toast.
						JSONObject json = (JSONObject) response;
						final String openid = json.getString("openid");
						final String access_token = json.getString("access_token");
						QGHttpRequest.getInstance().QQLoginHttpRequest(getActivity(), openid, access_token, new QGHttpHandler<UserModel>(getActivity(), login_container) {
							@Override
							public void onGetDataSuccess(UserModel userModel) {
								// The openid and access token stand in for username and password
								// when saved.
								Utils.saveUserData(getActivity(), userModel, openid, access_token, false);
								getActivity().setResult(Activity.RESULT_OK);
								if (mApp != null) {
									Utils.registerPushMessage(getActivity(), mApp.uid, userModel);
								}
								
								/*
								 * 登陆返回可能会存在信息不完善的情况。需跳转到完善个人信息界面
								 */
								if (!Utils.isCompleteUserInfo(userModel)) {
									((TransparentMainActivity) getActivity()).refreshState(4);
								} else {
									getActivity().finish();
									animationForOld();
								}
								
							}
						});
					} catch (Exception e) {
						// Reuses onError so a parse failure shows the same toast as an SDK error,
						// with code 1000 and a fixed message.
						onError(new UiError(1000, "QQ联合登录失败,请稍后重试", "QQ联合登录失败,请稍后重试"));
					}
				}
				
				@Override
				public void onCancel() {
				}
			});
			
			break;
			
		// These three views share one action: pass a back-key press to the host activity.
		case R.id.ll_login_transp:
		case R.id.ll_land_left:
		case R.id.btn_login_cancle:
			((TransparentMainActivity) getActivity()).dispachBackKey();
			break;
		}
	}
	
}
