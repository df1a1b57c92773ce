/*
 * Runs the first step of password recovery by reusing the registration layout, retitling it and
 * collecting a phone number. A tap on the SMS-code button checks that the trimmed number is
 * non-empty and passes TelUtil.isTel, then sends it with GetPassRequest. Only a response whose
 * result field is E_SUCCESS moves on to RegisterCodeActivity, carrying the number as the tel
 * extra. Any other result leaves the user on this screen with no message.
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
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.StringUtils;
import shouji.gexing.framework.utils.TelUtil;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private ViewGroup register_container;
	private Button title_ib_right;

	private TextView title_tv_text;
	private EditText et_phone_num;
	private Button btn_get_smscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_page);
		initView();
	}

	/**
	 * Adapts the shared registration layout for this flow: the right title button is hidden, the
	 * phone hint is replaced, and the SMS-code button is forced visible and wired to this
	 * listener.
	 */
	private void initView() {
		register_container = (ViewGroup) findViewById(R.id.register_container);
		Button title_ib_left = (Button) findViewById(R.id.title_ib_left);
		title_ib_left.setOnClickListener(this);
		title_tv_text = (TextView) findViewById(R.id.title_tv_text);
		title_tv_text.setText(R.string.forget_pass_tip);
		title_tv_text.setTextColor(getResources().getColor(
				R.color.home_title_color));
		title_ib_right = (Button) findViewById(R.id.title_ib_right);
		title_ib_right.setText(R.string.next_tip);
		title_ib_right.setVisibility(View.GONE);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_phone_num.setHint(R.string.forget_pass_hint);
		btn_get_smscode = (Button) findViewById(R.id.btn_get_smscode);
		btn_get_smscode.setVisibility(View.VISIBLE);
		btn_get_smscode.setOnClickListener(this);
		Button btn_phone_clear = (Button) findViewById(R.id.btn_phone_clear);
		btn_phone_clear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_smscode:// 获取验证码
			// Input is trimmed before checking, so a field holding only spaces becomes an empty
			// string and gets the empty-number tip rather than the format tip.
			String phoneNum = et_phone_num.getText().toString().trim();
			if (!StringUtils.isEmpty(phoneNum)) {
				if (TelUtil.isTel(phoneNum)) {
					checkPhoneIsExist(phoneNum);
				} else {
					ToastUtil.toastShort(this,
							getResources().getString(R.string.phone_error_tip),
							0);
				}

			} else {
				ToastUtil.toastShort(this,
						getResources().getString(R.string.phone_null_tip), 0);
			}
			break;
		case R.id.btn_phone_clear:
			et_phone_num.setText("");
			break;

		case R.id.title_ib_left:
			backPage();
			break;
		default:
			break;
		}

	}

	/**
	 * phoneNum is final so the anonymous handler can put it into the next screen's intent; the
	 * container view goes to the handler along with the activity.
	 */
	private void checkPhoneIsExist(final String phoneNum){
		QGHttpRequest.getInstance().GetPassRequest(this, phoneNum, new QGHttpHandler(this, register_container) {
			
			@Override
			public void onGetDataSuccess(Object responseString) {
				try {
					String data = (String) responseString;
					JSONObject jsonObject = new JSONObject(data);
					// A missing result key and any value other than E_SUCCESS are treated alike,
					// so nothing happens; parse failures are only printed.
					if (jsonObject.has("result")
							&& jsonObject.getString("result").equals(
									"E_SUCCESS")) {
						Intent intent = new Intent(ForgetPasswordActivity.this,
								RegisterCodeActivity.class);
						intent.putExtra("tel", phoneNum);
						startActivityForNew(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
