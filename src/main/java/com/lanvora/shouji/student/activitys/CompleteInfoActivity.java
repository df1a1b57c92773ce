/*
 * Collects nickname, QQ, grade and school, then submits them in one profile update. Nickname and
 * QQ are edited on a separate screen and grade on a grade list; each comes back through
 * onActivityResult under request code 10, 11 or 12. School comes back instead through onNewIntent,
 * after the province list flow that is flagged on the application singleton. The picked values are
 * kept in fields that completeUserInfo validates and sends when the title's right button is
 * pressed. The back key and the left title button only show a reminder, and a successful update
 * opens MainActivity.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.HashMap;

import shouji.gexing.framework.utils.StringUtils;

public class CompleteInfoActivity extends BaseActivity implements View.OnClickListener {
	//页面需要输入的
	private String nickname;
	private String qq;
	/**
	 * Display label for the chosen grade; only gradeid is sent to the server.
	 */
	private String gradeName;
	private String gradeid;
	private String school ;
	/**
	 * Either schoolid or school satisfies the school check, and when both are set the id is the
	 * one sent.
	 */
	private String schoolid ;
	private String des_str = "请完善你的基本资料<br/>以便我们为你提供更精准、优质的服务";
	//UI参数
	private TextView des_tv ;
	private TextView nickname_tv ;
	private TextView qq_tv ;
	private TextView grade_tv ;
	private TextView school_tv ;
	private FrameLayout container_rl ;
	//其他
	private String invisitkay ;
	/**
	 * Read from the application's user model in onCreate and stays null if there is none; it is
	 * passed as is to the child screens and the update request.
	 */
	private String uid ;//用户id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_userinfo);
		if (mApp != null && mApp.userModel != null) {
			uid = mApp.userModel.getUid();
		}
		initTitleView();
		changeCenterText("完善资料");
		changeRightText("确定");
		des_tv = (TextView)findViewById(R.id.complete_userinfo_des_tv);
		nickname_tv = (TextView)findViewById(R.id.complete_userinfo_nicname_tv);
		qq_tv = (TextView)findViewById(R.id.complete_userinfo_qq_tv);
		grade_tv = (TextView)findViewById(R.id.complete_userinfo_grade_tv);
		school_tv = (TextView)findViewById(R.id.complete_userinfo_school_tv);
		// Each row opens its own editor, and onClick picks the editor by these row ids.
		findViewById(R.id.complete_userinfo_nicname_rl).setOnClickListener(this);
		findViewById(R.id.complete_userinfo_qq_rl).setOnClickListener(this);
		findViewById(R.id.complete_userinfo_grade_rl).setOnClickListener(this);
		findViewById(R.id.complete_userinfo_school_rl).setOnClickListener(this);
		// Html.fromHtml renders the <br/> in des_str as a line break.
		des_tv.setText(Html.fromHtml(des_str));
		container_rl = (FrameLayout)findViewById(R.id.container_rl_id);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only extras that are present overwrite the stored school, so a new intent without them
		// keeps the earlier choice; the label is refreshed from the field either way.
		if (intent.getStringExtra("schoolid") != null) {
			schoolid = intent.getStringExtra("schoolid");
		}
		if (intent.getStringExtra("school") != null) {
			school = intent.getStringExtra("school");
		}
		school_tv.setText(school);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.complete_userinfo_nicname_rl:
			// Nickname (code 10) and QQ (code 11) use the same update screen, which gets the
			// current label as its starting text; onActivityResult tells the two apart by the
			// code.
			goUserInfoUpdatePage(nickname_tv.getText().toString(), 10);
			break;
		case R.id.complete_userinfo_qq_rl:
			goUserInfoUpdatePage(qq_tv.getText().toString(), 11);
			break;
		case R.id.complete_userinfo_grade_rl:
			Intent intent = new Intent(this, GradeListActivity.class);
			intent.putExtra("uid", uid);
			// The grade list is opened with noSend set to true, and its pick comes back as grade
			// and gradeName extras under code 12.
			intent.putExtra("noSend",true);
			startActivityForResult(intent, 12);
			animationForNew();
			break;
		case R.id.complete_userinfo_school_rl:{
			// Sets the application-wide flag before entering the province list; the chosen school
			// returns through onNewIntent, and a successful update clears the flag.
			StudentApplication.getInstance().setIsfromCompleteInfo(true);
			Intent i = new Intent(this,ProvinceListActivity.class);
			startActivityForNew(i);
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void rightClick() {
		super.rightClick();
		completeUserInfo();
	}
	
	/*
	 * 完善用户资料
	 * 	
	 * */
	private void completeUserInfo(){
		HashMap<String, String>params = new HashMap<String, String>();
		// Checks run in order and stop at the first empty field with one toast. For example, with
		// nickname set and qq empty, only the QQ message appears and nothing is sent.
		if (StringUtils.isEmpty(nickname)) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isEmpty(qq)) {
			Toast.makeText(this, "qq不能为空", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isEmpty(gradeid)) {
			Toast.makeText(this, "年级不能为空", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isEmpty(school)&&StringUtils.isEmpty(schoolid)) {
			Toast.makeText(this, "学校不能为空", Toast.LENGTH_SHORT).show();

		}else{
		// The id wins over the name: schoolid "12" sends school=12 whatever the name, while an
		// empty id with a name sends the name.
		if (!StringUtils.isEmpty(schoolid)) {
			params.put("school", schoolid);
		}else if (!StringUtils.isEmpty(school)) {
			params.put("school", school);
		}
		params.put("user_id", uid);
		params.put("nickname", nickname);
		params.put("grade", gradeid);
		params.put("qq", qq);
		params.put("key", "");
		updateUserInfo(params);
		}
	}


	/*
	 * 
	 * 前往更新资料页
	 * strText 页面文本显示内容
	 * requestCode 标记
	 * */

	private void goUserInfoUpdatePage(String strText,int requestCode){
		Intent intent =new Intent(this,UserinfoUpdateActivity.class);
		intent.putExtra("fromid", requestCode);
		intent.putExtra("uid", uid);
		intent.putExtra("text",strText);
		startActivityForResult(intent,requestCode);
		animationForNew();
	}
	
	/*
	 * 修改用户个人资料
	 * 
	 * */
	private void updateUserInfo(HashMap<String, String> params) {
		QGHttpRequest.getInstance().UpdateMyInfoRequest(
				CompleteInfoActivity.this, params,
				new QGHttpHandler(CompleteInfoActivity.this,container_rl) {
					@Override
					public void onGetDataSuccess(Object data) {
						if (data!=null) {
							// Only a reply equal to the string "true" clears the complete-info
							// flag and opens MainActivity; any other reply leaves the user on this
							// screen.
							if (data.equals("true")) {
								StudentApplication.getInstance().setIsfromCompleteInfo(false);
								Intent intent = new Intent(CompleteInfoActivity.this,MainActivity.class);
								startActivity(intent);
							}
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks leave the stored values and labels unchanged.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 10:
				nickname = data.getStringExtra("text");
				if (nickname!=null) {
					nickname_tv.setText(nickname);
				}
				break;
			case 11:
				qq = data.getStringExtra("text");
				if (qq!=null) {
					qq_tv.setText(qq);
				}
				break;
			case 12:
				// gradeid is stored even when gradeName is missing; the label then keeps its old
				// text while the stored id changes.
				gradeid = data.getStringExtra("grade");
				gradeName = data.getStringExtra("gradeName");
				if (gradeid!=null&&gradeName!=null) {
					grade_tv.setText(gradeName);
				}
						
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void leftClick() {
		Toast.makeText(this, "请完善资料", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the back key, so it is consumed and does not close the screen; every
		// other key goes to the default handling.
		boolean flag = false ;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, "请完善资料", Toast.LENGTH_SHORT).show();
			flag = true ;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
