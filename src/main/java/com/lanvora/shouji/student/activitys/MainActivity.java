/*
 * Main screen: a title bar above main_container, and five bottom tabs that each build a new
 * fragment in the container and move the highlight. cur_index records the highlighted tab.
 * setUiChange reads it to reset the old tab, and onActivityResult reads it to choose which tab to
 * rebuild after login. onResume shows or hides the login button and requests the unread message
 * count, which getMessageNum shows in message_num_tv. The title bar views are public so fragments
 * can change them, and refreshState sets them for every tab except home. The first back press
 * shows a toast, and a second press within two seconds finishes the screen.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragmentActivity;
import com.lanvora.shouji.student.fragment.DownLoadFragment;
import com.lanvora.shouji.student.fragment.FreeLessonFragment;
import com.lanvora.shouji.student.fragment.HomeFragment;
import com.lanvora.shouji.student.fragment.MoreSettingsFragment;
import com.lanvora.shouji.student.fragment.MyLessonFragment;
import com.lanvora.shouji.student.fragment.NoLoginFragment;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.utils.ToastUtil;
import com.lanvora.shouji.student.utils.Utils;

/**
 * Portrait main screen: a title bar over main_container and a bottom bar of five tabs that swap
 * fragments into main_container.
 */
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Indexes 0 to 4 match the setUiChange indexes: home, free, my, lixian, set.
	 */
	private RelativeLayout[] relativeLayouts = new RelativeLayout[5];
	/**
	 * The same five views are also kept in relativeLayouts, which onActivityResult uses to rebuild
	 * a tab by index.
	 */
	private RelativeLayout rl_home, rl_free, rl_my, rl_lixian, rl_set;
	private ImageView iv_home, iv_free, iv_my, iv_lixian, iv_set;
	private TextView tv_home, tv_free, tv_my, tv_lixian, tv_set;
	/**
	 * Unread message badge; it is visible only while the count is above zero.
	 */
	public TextView message_num_tv;
	/** 标题栏，HomeFragment与MoreSettingsFragment也会修改 **/
	public Button title_ib_left, title_ib_right;
	public ImageView iv_home_title;
	public TextView title_tv_text;
	/**
	 * Index of the tab now highlighted, so setUiChange knows which tab to reset first.
	 */
	private int cur_index;
	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Starting at 0 means the first setUiChange(0) resets the home tab and then highlights it
		// again, which leaves every other tab untouched.
		cur_index = 0;

		initView();

		// Must follow initView, because relativeLayouts is filled there.
		refreshState(relativeLayouts[0]);
	}

	private void initView() {
		title_ib_left = getViewById(R.id.title_ib_left);
		title_ib_right = getViewById(R.id.title_ib_right);
		iv_home_title = getViewById(R.id.iv_home_title);
		title_tv_text = getViewById(R.id.title_tv_text);
		title_ib_right.setOnClickListener(this);

		rl_home = getViewById(R.id.rl_home);
		rl_free = getViewById(R.id.rl_free);
		rl_my = getViewById(R.id.rl_my);
		rl_lixian = getViewById(R.id.rl_lixian);
		rl_set = getViewById(R.id.rl_set);
		relativeLayouts[0] = rl_home;
		relativeLayouts[1] = rl_free;
		relativeLayouts[2] = rl_my;
		relativeLayouts[3] = rl_lixian;
		relativeLayouts[4] = rl_set;
		// All five tabs share this activity as their listener, and onClick sends each of them to
		// refreshState by id.
		for (RelativeLayout relativeLayout : relativeLayouts) {
			relativeLayout.setOnClickListener(this);
		}

		iv_home = getViewById(R.id.iv_home);
		tv_home = getViewById(R.id.tv_home);
		iv_free = getViewById(R.id.iv_free);
		tv_free = getViewById(R.id.tv_free);
		iv_my = getViewById(R.id.iv_my);
		tv_my = getViewById(R.id.tv_my);
		iv_lixian = getViewById(R.id.iv_lixian);
		tv_lixian = getViewById(R.id.tv_lixian);
		iv_set = getViewById(R.id.iv_set);
		tv_set = getViewById(R.id.tv_set);

		message_num_tv = getViewById(R.id.main_table_message_num_tv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login button shows only while logged out.
		if (StudentApplication.getInstance().islogin()) {
			title_ib_right.setVisibility(View.GONE);
			getMessageNum(mApp.userModel.getUid());
		} else {
			title_ib_right.setVisibility(View.VISIBLE);
			getMessageNum("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_home:
		case R.id.rl_free:
		case R.id.rl_my:
		case R.id.rl_lixian:
		case R.id.rl_set:
			refreshState(v);
			break;
		case R.id.title_ib_right:
			// 登录，结果以请求码10返回
			Intent intent = new Intent(this, LoginFirstActivity.class);
			// The request code 10 is matched in onActivityResult to rebuild the tabs that depend
			// on login.
			startActivityForResult(intent, 10);
			animationForNew();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 10 is the login screen: the day's check-in is sent, and the tabs whose content
		// depends on the login are rebuilt.
		if (requestCode == 10) {
			Utils.JudgeIfSendRequest(this, mApp);
			// This runs for any resultCode. Tabs 0 and 1 keep their current fragments; only tabs
			// 2, 3 and 4 are rebuilt.
			switch (cur_index) {
			case 2:
				refreshState(relativeLayouts[2]);
				break;
			case 3:
				// The download client instance is cleared before the download tab is rebuilt.
				DownLoadClientImpl.clearStance();
				refreshState(relativeLayouts[3]);
				break;
			case 4:
				refreshState(relativeLayouts[4]);
				break;
			}
		}
	}

	/**
	 * 未读消息数，显示在"更多"上；uid为空时隐藏
	 */
	public void getMessageNum(String uid) {
		// A null, empty or blank uid hides the badge and sends no request.
		if (uid != null && !uid.trim().equals("")) {
			QGHttpRequest.getInstance().UnReadMeassageHttpRequest(
					MainActivity.this, uid,
					new QGHttpHandler<String>(MainActivity.this, false) {
						@Override
						public void onGetDataSuccess(String data) {
							int num = 0;
							// A reply starting with "{" is an object, not a count, and counts as
							// 0.
							if (data != null && !data.equals("")
									&& !data.startsWith("{")) {
								// For example, the reply "3" shows a badge reading 3, while "0" or
								// an empty reply hides the badge.
								num = Integer.parseInt("" + data);
							}
							if (num > 0) {
								message_num_tv.setVisibility(View.VISIBLE);
								message_num_tv.setText("" + num);
							} else {
								message_num_tv.setVisibility(View.GONE);
							}
						}
					});
		} else {
			message_num_tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call commits a new fragment instance, so tapping the tab that is already selected
	 * rebuilds its content instead of keeping it.
	 */
	private void refreshState(View view) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// HomeFragment sets up the title bar itself; the other tabs show their name.
		if (view.getId() != R.id.rl_home) {
			title_ib_left.setVisibility(View.GONE);
			iv_home_title.setVisibility(View.GONE);
			title_tv_text.setVisibility(View.VISIBLE);
		}
		switch (view.getId()) {
		case R.id.rl_home:
			// The home branch changes only the fragment and the highlight; the title views keep
			// whatever state they had until HomeFragment changes them.
			transaction.replace(R.id.main_container, new HomeFragment());
			setUiChange(0);
			break;
		case R.id.rl_free:
			title_tv_text.setText(R.string.title_fress_lesson);
			transaction.replace(R.id.main_container, new FreeLessonFragment());
			setUiChange(1);
			break;
		case R.id.rl_my:
			title_tv_text.setText(R.string.title_my_lesson);
			transaction.replace(R.id.main_container, new MyLessonFragment());
			setUiChange(2);
			break;
		case R.id.rl_lixian:
			title_tv_text.setText(R.string.download_title);
			transaction.replace(R.id.main_container, new DownLoadFragment());
			setUiChange(3);
			break;
		case R.id.rl_set:
			title_tv_text.setText("更多");
			transaction.replace(R.id.main_container,
					new MoreSettingsFragment());
			setUiChange(4);
			break;
		default:
			break;
		}
		// The title text and the tab highlight change at once, but the fragment swap takes effect
		// when the committed transaction runs.
		transaction.commit();
	}

	/**
	 * 替换当前的fragment
	 */
	public void replaceNewFragment(Fragment f, String tag) {
		// Unlike refreshState, this does not call setUiChange, so the tab highlight and cur_index
		// stay as they were.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.main_container, f, tag);
		transaction.commit();
	}

	public void needLogin(int position) {
		// Puts NoLoginFragment in the main container without a back-stack entry.
		replaceNewFragment(NoLoginFragment.newInstance(position), null);
	}

	/**
	 * Resets the tab in cur_index, then highlights index.
	 */
	private void setUiChange(int index) {
		// Example: going from cur_index 2 to index 4, the my tab goes back to its unpressed icon
		// and white text, the set tab gets its pressed icon and the main_btm_sel colour, and
		// cur_index becomes 4.
		switch (cur_index) {
		case 0:
			iv_home.setImageResource(R.drawable.icon_home_unpress);
			tv_home.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			iv_free.setImageResource(R.drawable.icon_free_unpress);
			tv_free.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			iv_my.setImageResource(R.drawable.icon_my_unpress);
			tv_my.setTextColor(getResources().getColor(R.color.white));
			break;
		case 3:
			iv_lixian.setImageResource(R.drawable.icon_lixian_unpress);
			tv_lixian.setTextColor(getResources().getColor(R.color.white));
			break;
		case 4:
			iv_set.setImageResource(R.drawable.icon_set_unpress);
			tv_set.setTextColor(getResources().getColor(R.color.white));
			break;
		}
		switch (index) {
		case 0:
			iv_home.setImageResource(R.drawable.icon_home_press);
			tv_home.setTextColor(getResources().getColor(R.color.main_btm_sel));
			break;
		case 1:
			iv_free.setImageResource(R.drawable.icon_free_press);
			tv_free.setTextColor(getResources().getColor(R.color.main_btm_sel));
			break;
		case 2:
			iv_my.setImageResource(R.drawable.icon_my_press);
			tv_my.setTextColor(getResources().getColor(R.color.main_btm_sel));
			break;
		case 3:
			iv_lixian.setImageResource(R.drawable.icon_lixian_press);
			tv_lixian
					.setTextColor(getResources().getColor(R.color.main_btm_sel));
			break;
		case 4:
			iv_set.setImageResource(R.drawable.icon_set_press);
			tv_set.setTextColor(getResources().getColor(R.color.main_btm_sel));
			break;
		}
		// cur_index is updated even when index is outside 0 to 4, in which case no tab is
		// highlighted.
		cur_index = index;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second press within 2000 ms finishes the activity.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				// mExitTime starts at 0, so the first back press always shows the toast and
				// records its time.
				mExitTime = System.currentTimeMillis();
				ToastUtil.toastShort(MainActivity.this, "再按一次退出"
						+ getResources().getString(R.string.app_name), Toast.LENGTH_SHORT);
			} else {
				finish();
			}
			// The back key is always consumed here, whether the press shows the toast or finishes
			// the screen.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
