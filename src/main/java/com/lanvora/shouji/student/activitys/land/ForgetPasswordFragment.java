/*
 * Takes a phone number on the forgot-password screen, checks it on the device, and asks the server
 * to send a verification code for it. The title bar's right button drives the flow. It hides the
 * keyboard and stops with a toast on an empty or badly formed number. Otherwise it sends
 * GetPassRequest, and only a JSON reply whose "result" is "E_SUCCESS" moves on to
 * RegisterCodeFragment. Both title buttons cast the host to TransparentMainActivity, so the
 * fragment must live in that activity.
 */
package com.lanvora.shouji.student.activitys.land;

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
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.TelUtil;

public class ForgetPasswordFragment extends BaseFragment implements
		View.OnClickListener {
	private Button btn_next;
	private EditText et_phone_num;
	private InputMethodManager imm;
	private FrameLayout register_container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.forget_password_page, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		register_container = (FrameLayout) view
				.findViewById(R.id.register_container);
		view.findViewById(R.id.title_ib_left).setOnClickListener(this);
		TextView title_tv_text = (TextView) view
				.findViewById(R.id.title_tv_text);
		title_tv_text.setText(R.string.forget_password_tip);
		Button title_ib_right = (Button) view.findViewById(R.id.title_ib_right);
		title_ib_right.setText(R.string.next_tip);
		title_ib_right.setOnClickListener(this);

		et_phone_num = (EditText) view.findViewById(R.id.et_phone_num);
		// Focuses the number field and toggles the soft keyboard so the user can type at once.
		et_phone_num.requestFocus();
		imm = (InputMethodManager) getActivity().getSystemService(
				getActivity().INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		btn_next = (Button) view.findViewById(R.id.btn_next);
		// The title bar's right button acts as "next" here, so this button stays invisible.
		btn_next.setVisibility(View.INVISIBLE);
		view.findViewById(R.id.btn_phone_clear).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read and trimmed on every click, whichever button was pressed, so leading or trailing
		// spaces never reach the checks or the request.
		final String phoneNum = et_phone_num.getText().toString().trim();
		switch (v.getId()) {
		case R.id.title_ib_left:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
			}
			((TransparentMainActivity) getActivity()).dispachBackKey();
			break;
		case R.id.title_ib_right:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
			}
			if (phoneNum == null || "".equals(phoneNum)) {
				ToastUtil.toastShort(getActivity(), getResources().getString(
						R.string.phone_null_tip), 0);
				break;
			}
			// The number format is left to TelUtil.isTel, and a rejected number gets its own
			// toast.
			if (!TelUtil.isTel(phoneNum)) {
				ToastUtil.toastShort(getActivity(), getResources().getString(
						R.string.phone_error_tip), 0);
				break;
			}
			// 发送获取验证码请求
			QGHttpRequest.getInstance().GetPassRequest(getActivity(),
					phoneNum, new QGHttpHandler(getActivity(),
							register_container) {
						@Override
						public void onGetDataSuccess(Object responseString) {
							try {
								String data = (String) responseString;
								JSONObject jsonObject = new JSONObject(data);
								// A missing "result" key or any other value leaves the user on
								// this screen with no message of its own; an unparsable body is
								// only printed.
								if (jsonObject.has("result")
										&& jsonObject.getString("result")
												.equals("E_SUCCESS")) {
									Bundle bundle = new Bundle();
									// The trimmed number goes to the next fragment under the key
									// "phoneNum".
									bundle.putString("phoneNum", phoneNum);
									((TransparentMainActivity) ForgetPasswordFragment.this.getActivity())
											.replaceNewFragment(
													new RegisterCodeFragment(),
													null, bundle);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			break;
		case R.id.btn_phone_clear:
			// Clears the field but keeps focus and the keyboard state.
			et_phone_num.setText("");
			break;
		}
	}
}
