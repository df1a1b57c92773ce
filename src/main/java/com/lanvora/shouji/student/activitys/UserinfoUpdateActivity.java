/*
 * Edits or collects one text value for the user profile, with the screen's mode set by the integer
 * extra "fromid". onCreate picks a title, a character limit and an optional hint for each mode,
 * and a text watcher holds the input to that limit while keeping the "count/limit" label current.
 * The submit button rejects blank input, then does one of four things: sends the real name,
 * nickname or school to the server (modes 0–2), hands the text straight back to the caller (10,
 * 11), forwards a school to CompleteInfoActivity (12), or checks an invite code on the server
 * (13). For the server modes, the reply decides whether the result is returned and the screen
 * closed.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import shouji.gexing.framework.utils.StringUtils;

/**
 * 完善信息
 * 
 */
public class UserinfoUpdateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Mode selector from the intent. At -1 or any unnamed value, the limit stays 0 and the submit
	 * button does nothing once the blank check passes.
	 */
	private int fromid = -1;
	private String text = "";
	private String uid;
	private EditText et;
	private TextView et_tv;
	private HashMap<String, String> params;
	/**
	 * The limit is compared with StringUtils.getTextCount, not with String.length.
	 */
	private int maxTextCount;
	/**
	 * Prefix of the counter label. Only mode 0 sets it, so other modes show just the numbers.
	 */
	private String hint = "";
	private FrameLayout container_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_update);
		fromid = getIntent().getIntExtra("fromid", -1);
		text = getIntent().getStringExtra("text");
		uid = getIntent().getStringExtra("uid");
		et = (EditText) findViewById(R.id.userinfo_update_et);
		et_tv = (TextView) findViewById(R.id.userinfo_update_tv);
		et.setText(text);
		et.requestFocus();
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.title_tv_text);
		findViewById(R.id.userinfo_update_delete_iv).setOnClickListener(this);
		findViewById(R.id.userinfo_update_bt).setOnClickListener(this);
		switch (fromid) {
		case 0:
			title_tv.setText("真实姓名修改");
			maxTextCount = 5;
			hint = "仅限中文    ";
			break;
		case 1:
			title_tv.setText("昵称修改");
			maxTextCount = 8;
			break;
		case 2:
			title_tv.setText("选择学校");
			maxTextCount = 20;
			break;
		case 10:
			title_tv.setText("完善昵称");
			maxTextCount = 8;
			break;
		case 11:
			title_tv.setText("完善qq");
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			maxTextCount = 6;
			break;
		case 12:
			title_tv.setText("完善学校");
			maxTextCount = 20;
			break;
		case 13:
			// 邀请码
			title_tv.setText("输入邀请码");
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			maxTextCount = 4;
			break;
		default:
			break;
		}
		// A missing "text" extra is replaced with an empty string so getTextCount receives a
		// non-null value.
		if (text == null) {
			text = "";
		}
		float textCount = StringUtils.getTextCount(text);
		// The count is rounded for display: a count of 3.5 in nickname mode reads "4/8".
		et_tv.setText(hint + Math.round(textCount) + "/" + maxTextCount);
		// This must run after the switch, because the watcher copies maxTextCount into its own
		// field when it is created.
		setListener();

		// Looked up before any click can start a request, so both HTTP handlers receive a non-null
		// container.
		container_rl = (FrameLayout) findViewById(R.id.container_rl_id);

	}

	private void setListener() {
		et.addTextChangedListener(new TextWatcher() {
			private int maxCount = maxTextCount;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 不考虑光标
				String str = s.toString();
				float textCount = StringUtils.getTextCount(str);
				if (textCount > maxCount) {
					// Over the limit, the text is cut and written back. setText re-enters this
					// callback with the shorter text and resets the selection, so the cursor is
					// moved to the end.
					str = StringUtils.getSubStringIfCountOut(str, maxCount);
					et.setText(str);
					et.setSelection(str.length());
				}
				// Recounted so the label reflects the possibly shortened string.
				textCount = StringUtils.getTextCount(str);
				et_tv.setText(hint + Math.round(textCount) + "/" + maxCount);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			finish();
			animationForOld();
			break;
		case R.id.userinfo_update_delete_iv:
			et.setText("");
			break;
		case R.id.userinfo_update_bt:
			// Whitespace-only input counts as empty, but the untrimmed text is what gets sent or
			// returned.
			if (et.getText().toString().trim().equals("")) {
				Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if(fromid == 0 || fromid == 1 || fromid == 2){

				params = new HashMap<String, String>();
				params.put("user_id", uid);
				switch (fromid) {
				case 0:
					// 真实姓名
					// 判断获取到的是不是汉字
					String str = et.getText().toString();
					// Every character must fall in the CJK range U+4E00–U+9FA5, so one space or
					// Latin letter rejects the name before the length check.
					for (int i = 0; i < str.length(); i++) {
						if (!(str.substring(i, i + 1).matches("[\\u4e00-\\u9fa5]+"))) {
							Toast.makeText(this, "真实姓名只能是中文", Toast.LENGTH_SHORT).show();
							return;
						}
					}

					// Length is measured in chars: a two-character name passes, while one
					// character or six characters are refused.
					if (str.length() < 2) {
						Toast.makeText(this, "至少输入2个汉字", Toast.LENGTH_SHORT).show();
						return;
					} else if (str.length() > 5) {
						Toast.makeText(this, "最多5个汉字", Toast.LENGTH_SHORT).show();
						return;
					}
					params.put("realname", et.getText().toString());
					break;
				case 1:
					// 昵称
					params.put("nickname", et.getText().toString());
					break;
				case 2:
					// 学校
					params.put("school", et.getText().toString());
					break;
				default:
					break;
				}
					// For modes 0–2 the result is returned from the server callback, not here.
					updateUserInfo(params);
				}
				if(fromid == 10
						|| fromid == 11){//完善昵称或qq
					// Modes 10 and 11 skip the server and return the text to the starting
					// activity.
					Intent intent = new Intent();
					intent.putExtra("text", et.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
					
				}
				if(fromid == 12){//完善学校
					Intent intent = new Intent(this, CompleteInfoActivity.class);
					intent.putExtra("school", et.getText().toString());
					StudentApplication.getInstance().setIsfromCompleteInfo(false);
					startActivityForNew(intent);
				}
				if(fromid == 13){//邀请码
					// The screen stays open until the server confirms the code.
					checkInvisitKey(et.getText().toString());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证邀请码是否存在
	 * @param visitKey
	 */
	private void checkInvisitKey(String visitKey){
		QGHttpRequest.getInstance().CheckInvisitKey(this, visitKey, new QGHttpHandler<String>(this, container_rl) {
			
			@Override
			public void onGetDataSuccess(String data) {
				try {
					JSONObject dataObj = new JSONObject(data);
					 // Only a trimmed "bool" value of "1" accepts the code. Any other value shows
					 // a toast, and a parse failure is only logged, leaving the screen open with
					 // no message.
					 if (dataObj.getString("bool").trim().equals("1")) {
							Intent intent = new Intent();
							intent.putExtra("text", et.getText().toString());
							setResult(RESULT_OK, intent);
							finish();
					 }else{
						 Toast.makeText(UserinfoUpdateActivity.this, "邀请码不存在", Toast.LENGTH_SHORT).show();

						 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 
			}
		});
		
	}
	/**
	 * 更改我的个人信息
	 */
	private void updateUserInfo(HashMap<String, String> params) {
		QGHttpRequest.getInstance().UpdateMyInfoRequest(this, params,
				new QGHttpHandler<Object>(this, container_rl) {

					@Override
					public void onGetDataSuccess(Object data) {
						// Any reply other than the string "true" is ignored, so the user stays on
						// this screen.
						if (data != null && data.equals("true")) {
							if (fromid == 1) {
								// Nickname changes also notify receivers listening for
								// "update_user_icon_nick".
								sendBroadcast(new Intent("update_user_icon_nick"));
							}
							// School mode updates the cached profile and opens UserInfoActivity
							// without finishing this screen. Real name and nickname modes return
							// the text as the result instead.
							if (fromid == 2) {// 如果是跳转到userInfo的话
								Intent intent = new Intent(
										UserinfoUpdateActivity.this,
										UserInfoActivity.class);
								mApp.userinfo.setSchool(et.getText().toString());
								startActivity(intent);
							} else {

								Intent intent = new Intent();
								intent.putExtra("text", et.getText().toString());
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					}
				});
	}
}
