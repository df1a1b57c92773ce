/*
 * Invite-friends screen that shows the current user's invite count and, on the button, shares the
 * user's invite key and content.
 */
package com.lanvora.shouji.student.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.utils.LanvoraShare;

/**
 * 邀请好友界面
 */
public class SettingInvisitActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Taken from mApp.userModel in onCreate; onClick reads mApp.userModel again instead of this
	 * field.
	 */
	private UserModel usermodel;
	private TextView num_tv,des_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_invisit);
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		findViewById(R.id.set_invisit_bt).setOnClickListener(this);
		usermodel = mApp.userModel;
		num_tv = (TextView)findViewById(R.id.set_invisit_num_text);
		des_tv = (TextView)findViewById(R.id.set_invisit_text);
		try {
			if (usermodel != null) {
					// A status_free ending in "1" shows only the invite count; any other value
					// shows count/max with the server's free-invite text. Any exception, such as a
					// null field, is swallowed and leaves the layout texts.
					if (usermodel.getStatus_free().endsWith("1")) {
						num_tv.setText(usermodel.getInvite_count());
						des_tv.setText("朋友");
					}else {
						num_tv.setText(usermodel.getInvite_count() + "/" + usermodel.getInvite_max());
						des_tv.setText(usermodel.getInvite_free_text());
					}
				}
		}catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_invisit_bt:
			// Without a user model, the button does nothing.
			if(mApp.userModel != null)
				LanvoraShare.visitfriends(this ,mApp.userModel.getInviteKey(),mApp.userModel.getInviteFriendsContent());
			break;
		case R.id.title_ib_left:
			finish();
			animationForOld();
			break;
		default:
			break;
		}
	}
}
