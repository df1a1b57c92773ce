/*
 * Shows the SMS code step for two flows picked by the "action" argument: registration when it is
 * 0, and password reset otherwise. A 60-second CountDownTimer blocks the resend button while it
 * runs; it starts in onCreateView and onResume, stops in onPause, and its onFinish turns resending
 * back on. On submit, registration sends phone, password and code to register and then opens the
 * complete-info screen. Password reset passes phone and code on to PasswordFragment.
 */
package com.lanvora.shouji.student.activitys.land;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.fragment.more.land.CompleteInfoFragment;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.ToastUtil;
import com.lanvora.shouji.student.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册短信验证码界面
 *
 */
public class RegisterCodeFragment extends BaseFragment implements View.OnClickListener
{

	private FrameLayout	register_code_container;

	private EditText	et_phone_code, et_password;
	private TextView	tv_code_time;
	private Button		btn_send_code;

	/**
	 * 0 selects registration; -1, the default when the argument is missing, and any other value
	 * select the reset flow.
	 */
	private int			action	= -1;

	private String		tel;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		tel = bundle.getString("phoneNum");
		// RegisterFragment passes action 0 with the phone number; getArguments() must not be null.
		action = bundle.getInt("action", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.register_code_page, container, false);

		initView(view);
		mApp = StudentApplication.getInstance();
		timer.start();

		return view;
	}

	private void initView(View view)
	{
		register_code_container = (FrameLayout) view.findViewById(R.id.register_code_container);

		View title_ib_left = view.findViewById(R.id.title_ib_left);
		title_ib_left.setOnClickListener(this);

		TextView title_tv_text = (TextView) view.findViewById(R.id.title_tv_text);

		Button title_ib_right = (Button) view.findViewById(R.id.title_ib_right);
		title_ib_right.setVisibility(View.INVISIBLE);

		TextView tv_sms_tip = (TextView) view.findViewById(R.id.tv_sms_tip);
		// The sent-to notice shows the number in blue through Html.fromHtml, and is left unchanged
		// when no number was passed.
		if (tel != null && !("").equals(tel))
		{
			tv_sms_tip.setText(Html.fromHtml("已发送验证码至手机: " + "<font color=#00a3e4>" + tel + "</font>"));
		}
		et_phone_code = (EditText) view.findViewById(R.id.et_phone_code);
		et_phone_code.requestFocus();
		btn_send_code = (Button) view.findViewById(R.id.btn_send_code);
		et_password = (EditText) view.findViewById(R.id.et_password);
		view.findViewById(R.id.btn_register).setOnClickListener(this);

		// For reset the password label and field are hidden and the button reads "next", because
		// the new password is asked for on PasswordFragment.
		if (action == 0)
			title_tv_text.setText(R.string.register_tip);
		else
		{
			title_tv_text.setText(R.string.forget_password_tip);
			view.findViewById(R.id.tv_set_pass).setVisibility(View.GONE);
			view.findViewById(R.id.et_password).setVisibility(View.GONE);
			((Button) view.findViewById(R.id.btn_register)).setText(R.string.next_tip);
		}

		tv_code_time = (TextView) view.findViewById(R.id.tv_code_time);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onPause cancels the countdown, so each return to the screen starts it again.
		timer.start();

		// This local java.util.Timer hides the CountDownTimer field within this method; the task
		// shows the keyboard for the code field after 100 ms, then cancels the Timer so its thread
		// ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_phone_code, 0);
				timer.cancel();
			}
		}, 100);

	};

	/**
	 * Field-initialized so it exists before onCreateView starts it; runs 60000 ms with a tick
	 * every 1000 ms.
	 */
	CountDownTimer	timer	= new CountDownTimer(60000, 1000)
							{
								@Override
								public void onTick(long millisUntilFinished)
								{
									// Each tick greys the button and removes its listener, so the
									// resend button cannot be clicked until onFinish.
									btn_send_code.setBackgroundResource(R.drawable.send_code_bg2);
									btn_send_code.setTextColor(getResources().getColor(R.color.grey));
									btn_send_code.setOnClickListener(null);
									tv_code_time.setVisibility(View.VISIBLE);
									// Seconds come from integer division: 45000 ms left shows 45,
									// and 59999 ms shows 59.
									tv_code_time.setText(Html.fromHtml("请接收短信，大概需要" + "<font color=#00a3e4>" + millisUntilFinished
											/ 1000 + "</font>"
											+ " 秒"));
								}

								@Override
								public void onFinish()
								{
									btn_send_code.setBackgroundResource(R.drawable.send_code_bg3);
									btn_send_code.setTextColor(getResources().getColor(R.color.white));
									// The button is wired only here, so resending becomes possible
									// only once a full countdown ends.
									btn_send_code.setOnClickListener(RegisterCodeFragment.this);
									tv_code_time.setVisibility(View.GONE);
								}
							};

	@Override
	public void onClick(View v)
	{
		String smsCode = et_phone_code.getText().toString().trim();
		// Read for every click; in the reset flow the field is hidden and this value is not used.
		final String password = et_password.getText().toString().trim();
		switch (v.getId())
		{
		case R.id.title_ib_left:
			((TransparentMainActivity) getActivity()).dispachBackKey();
			break;
		case R.id.btn_send_code:
			if (tel != null && !("").equals(tel))
			{
				QGHttpHandler<String> handler = new QGHttpHandler<String>(getActivity(), register_code_container)
				{

					@Override
					public void onGetDataSuccess(String responseString)
					{
						try
						{
							// An answer that comes after the screen has gone starts no countdown on it.
							if (isAdded())
								timer.start();
							JSONObject jsonObject = new JSONObject(responseString);
							if (jsonObject.has("result"))
							{
								String result = jsonObject.getString("result");
								if (result.equals("E_SUCCESS"))
								{

								}
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				};
				// Resending uses the same call that began the flow: the registration SMS for
				// action 0, the password-reset request otherwise.
				if (action == 0)
					QGHttpRequest.getInstance().SendSmsRequest(getActivity(), tel, handler);
				else
					QGHttpRequest.getInstance().GetPassRequest(getActivity(), tel, handler);
			} else
			{
				ToastUtil.toastShort(getActivity(), getResources().getString(R.string.phone_null_tip), 0);
				return;
			}
			break;
		case R.id.btn_register:
			if (smsCode == null || ("").equals(smsCode))
			{
				ToastUtil.toastShort(getActivity(), getResources().getString(R.string.sms_code_null_tip), 0);
				return;
			}

			if (action == 0)
			{
				// Length must be 6 to 12 characters after trimming: "abc12" (5) is rejected, a
				// 12-character password passes.
				if (password == null || ("").equals(password) || password.length() < 6 || password.length() > 12)
				{
					ToastUtil.toastShort(getActivity(), getResources().getString(R.string.password_len_tip), 0);
					return;
				}

				QGHttpRequest.getInstance().RegisterRequest(getActivity(), tel, password, smsCode,
						new QGHttpHandler<UserModel>(getActivity(), register_code_container)
						{
							@Override
							public void onGetDataSuccess(UserModel userModel)
							{
								// The true flag marks a password-based save; the user then goes
								// straight to the complete-info screen under tag "4".
								Utils.saveUserData(getActivity(), userModel, tel, password, true);
								/**完善个人信息*/
								((TransparentMainActivity) getActivity()).replaceNewFragment(new CompleteInfoFragment(), "4");
							}
						});
			} else
			{
				// Keys "phoneNum" and "smscode" are the ones PasswordFragment reads in onCreate.
				Bundle bundle = new Bundle();
				bundle.putString("phoneNum", tel);
				bundle.putString("smscode", smsCode);
				((TransparentMainActivity) getActivity()).replaceNewFragment(new PasswordFragment(), null, bundle);
			}
			break;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stopping here keeps the countdown from touching the button and text after the screen is
		// paused; onResume starts it again.
		if (timer != null)
		{
			timer.cancel();
		}
	}
}
