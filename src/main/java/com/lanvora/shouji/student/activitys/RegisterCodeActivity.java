/*
 * Shows the SMS verification step that follows either registration (action 0) or password recovery
 * (any other action), with the phone number passed in as "tel". A 60-second CountDownTimer
 * disables the resend button while it runs and re-enables it on finish; it is started on create
 * and resume and cancelled on pause. For registration, the code and a 6–12 character password are
 * sent together, and success stores the user and opens profile completion. For recovery, the code
 * is forwarded to PasswordActivity without a request here. SMSReceiver can fill in a six-digit
 * code once listenSMS has registered it.
 */
package com.lanvora.shouji.student.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.ToastUtil;
import com.lanvora.shouji.student.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCodeActivity  extends BaseActivity implements View.OnClickListener {

	private TextView title_tv_text; 
	private TextView tv_code_time, tv_sms_tip, btn_send_code;
	private EditText et_phone_code;
	private EditText et_password;
	private ViewGroup register_code_container;
	private String tel;
    private int action = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_code_page);
		// Must be read before initView, which chooses the title, button text and visible fields
		// from it; a missing extra gives -1, which takes the recovery branch.
		action = getIntent().getIntExtra("action", -1);
		initView();
		mApp = StudentApplication.getInstance();

		tel = getIntent().getStringExtra("tel");
		String telString = getResources().getString(R.string.sms_set_tip);
		// The sms_set_tip resource is used as a format string with tel as its argument.
		String telNum = String.format(telString, tel);
		tv_sms_tip.setText(telNum);
		// Starts the resend lockout immediately; onResume starts it again.
		timer.start();
	}

	private void initView() {
		register_code_container = (ViewGroup)findViewById(R.id.register_code_container);
		Button title_ib_left = (Button)findViewById(R.id.title_ib_left);
		title_ib_left.setOnClickListener(this);
		title_tv_text = (TextView)findViewById(R.id.title_tv_text);
		Button title_ib_right = (Button)findViewById(R.id.title_ib_right);
		title_ib_right.setVisibility(View.GONE);
		Button btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
        // Any action other than 0 hides the password section and relabels the button; onClick does
        // not use the password in that branch.
        if(action == 0) {
            title_tv_text.setText(R.string.register_phone_tip);
        } else {
            title_tv_text.setText(R.string.forget_pass_tip);
            findViewById(R.id.tv_set_pass).setVisibility(View.GONE);
            findViewById(R.id.ll_password).setVisibility(View.GONE);
            btn_register.setText(R.string.next_tip);
        }
		title_tv_text.setTextColor(getResources().getColor(R.color.home_title_color));
		tv_sms_tip = (TextView)findViewById(R.id.tv_sms_tip);
		et_phone_code = (EditText)findViewById(R.id.et_phone_code);
		btn_send_code = (TextView)findViewById(R.id.btn_send_code);
		et_password = (EditText)findViewById(R.id.et_password);
		tv_code_time = (TextView)findViewById(R.id.tv_code_time);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard request is delayed 100 ms through a one-shot Timer that cancels itself
		// after running; the call runs on the Timer's background thread.
		final Timer timerEdit = new Timer();
		timerEdit.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_phone_code, 0);
				timerEdit.cancel();
			}
		},100);
		// Pairs with the cancel in onPause, so returning to the screen begins a fresh 60-second
		// lockout.
		if (timer != null) {
			timer.start();
		}
	}

	/**
	 * 60 000 ms in total with a tick every 1000 ms; each tick shows the remaining whole seconds,
	 * e.g. 45 300 ms left displays 45.
	 */
	CountDownTimer timer = new CountDownTimer(60*1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btn_send_code.setBackgroundColor(getResources().getColor(R.color.white));
			btn_send_code.setTextColor(getResources().getColor(R.color.black));
			// Removing the listener during the countdown is what blocks resending; onFinish
			// restores this activity as the listener.
			btn_send_code.setOnClickListener(null);
			tv_code_time.setVisibility(View.VISIBLE);
			tv_code_time.setText(Html.fromHtml("请接收短信，大概需要" + "<font color=#00a3e4>"+millisUntilFinished/1000+"</font> 秒"));
		}
		
		@Override
		public void onFinish() {
			btn_send_code.setBackgroundColor(getResources().getColor(R.color.send_code_color));
			btn_send_code.setTextColor(getResources().getColor(R.color.white));
			btn_send_code.setOnClickListener(RegisterCodeActivity.this);
			tv_code_time.setVisibility(View.GONE);
		}
	};
	
	private SMSReceiver smsReceiver ; 
	/**
	 * Registers SMSReceiver for the SMS_RECEIVED broadcast action and keeps the instance in
	 * smsReceiver.
	 */
	private void listenSMS() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		smsReceiver= new SMSReceiver(); 
		registerReceiver(smsReceiver, filter);
	}

	class SMSReceiver extends BroadcastReceiver {
		@Override 
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if(bundle == null) {
				return;
			}
			// Each entry of the "pdus" extra is one raw PDU byte array, decoded into an
			// SmsMessage.
			Object messages[] = (Object[]) bundle.get("pdus"); 
			SmsMessage smsText[] = new SmsMessage[messages.length];
			for (int n = 0; n < messages.length; n++) {
				smsText[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
			}
			for (SmsMessage sms : smsText) {
				String message = sms.getMessageBody();
				// Only messages containing a fixed keyword are considered. The first run of six
				// consecutive digits is taken as the code, e.g. "123456" fills 123456, and a run
				// such as "1234567" gives its first six digits.
				if(message != null && message.contains("青果")) {
					String regExp = "\\d{6}";
					Pattern p = Pattern.compile(regExp);
					Matcher m = p.matcher(message);
					if(m.find()) {
						String code = m.group();
						if(et_phone_code != null && code != null && !code.equals("")) {
							et_phone_code.setText(code);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both fields are read on every click, even for back and resend.
		String smsCode = et_phone_code.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		switch (v.getId()) {
		case R.id.title_ib_left:
			backPage();
			break;
		case R.id.btn_register:
            // Because the input is trimmed, a code of only spaces counts as empty.
            if(smsCode == null || "".equals(smsCode)) {
                ToastUtil.toastShort(this, getResources().getString(R.string.sms_code_null_tip), 0);
				break;
            }
            if(action == 0) {
                // After trimming, the password length must be 6 to 12 inclusive: "abc12" (5
                // characters) and any 13-character entry are both rejected.
                if(password == null || "".equals(password) || password.length() < 6 || password.length() > 12) {
                    ToastUtil.toastShort(this, getResources().getString(R.string.password_len_tip), 0);
                    break;
                }
                QGHttpRequest.getInstance().RegisterRequest(RegisterCodeActivity.this, tel, password, smsCode, new QGHttpHandler<UserModel>(this, register_code_container) {
                    @Override
                    public void onGetDataSuccess(UserModel userModel) {
                        // Stores the user with the number from the Intent and the password just
                        // sent; this screen is not finished after opening the next one.
                        Utils.saveUserData(RegisterCodeActivity.this,userModel, tel,password,true);
                        Intent intent = new Intent(RegisterCodeActivity.this, CompleteInfoActivity.class);
                        startActivityForNew(intent);
                    }
                });
            } else {
                // Recovery passes the number and the entered code on; no request is made from this
                // screen in that branch.
                Intent intent = new Intent(this, PasswordActivity.class);
                intent.putExtra("tel", tel);
                intent.putExtra("smscode",smsCode);
                startActivityForNew(intent);
                finish();
            }
			
			break;
		case R.id.btn_send_code:
			// tel comes only from the Intent, so a missing extra blocks resending.
			if(tel == null || "".equals(tel)) {
				ToastUtil.toastShort(this, getResources().getString(R.string.phone_null_tip), 0);
				break;
			}
			QGHttpHandler handler = new QGHttpHandler(this, register_code_container) {
				@Override
				public void onGetDataSuccess(Object responseString) {
					try {
						// The lockout restarts on any successful response, before the body is
						// parsed.
						timer.start();
						JSONObject jsonObject = new JSONObject((String) responseString);
						if (jsonObject.has("result")) {
							jsonObject.getString("result").equals("E_SUCCESS");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}
			};
			// One handler serves both requests; action picks the registration SMS request or the
			// password-recovery request.
			if (action == 0) {
				QGHttpRequest.getInstance().SendSmsRequest(RegisterCodeActivity.this, tel, handler);
			} else {
				QGHttpRequest.getInstance().GetPassRequest(RegisterCodeActivity.this, tel, handler);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops ticks from touching the views while paused; onResume restarts the countdown from
		// 60 seconds.
		if (timer != null) {
			timer.cancel();
		}
	}
}
