package com.lanvora.shouji.student.activitys.land;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragmentActivity;
import com.lanvora.shouji.student.bean.CheckInBean;
import com.lanvora.shouji.student.bean.UserInfoModel;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.fragment.FreeLessonFragment;
import com.lanvora.shouji.student.fragment.MyLessonFragment;
import com.lanvora.shouji.student.fragment.NoLoginFragment;
import com.lanvora.shouji.student.fragment.land.DownLoadFragment;
import com.lanvora.shouji.student.fragment.land.HomeFragment;
import com.lanvora.shouji.student.fragment.land.MoreSettingsFragment;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.QGAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import shouji.gexing.framework.utils.NetworkUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.ToastUtil;

/**
 * Landscape main screen: a left bar of five tabs swaps fragments into main_container, and some
 * tabs also use the right pane main_container_right.
 */
public class LandMainActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	public LinearLayout rl_land_left;
	/**
	 * Indexes 0 to 4 match the setUiChange indexes and the clickFragment values: home, free, my,
	 * lixian, set.
	 */
	private RelativeLayout[] relativeLayouts = new RelativeLayout[5];
	private RelativeLayout rl_home, rl_free, rl_my, rl_lixian, rl_set;
	private ImageView iv_home, iv_free, iv_my, iv_lixian, iv_set;
	private TextView tv_home, tv_free, tv_my, tv_lixian, tv_set;
	public ImageView avatar_iv;
	public TextView nickname_tv, uid_tv, applenum_tv;
	public TextView message_num_tv;
	public Button title_ib_left, title_ib_right;
	public TextView title_tv_text;

	private String newfunction = "";

	private String show_invisit = "1";
	/**
	 * Avatars are cached in memory and on disc, shrunk by powers of two, and drawn with a corner
	 * radius of 10.
	 */
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.showImageForEmptyUri(R.drawable.main_default_head)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.displayer(new RoundedBitmapDisplayer(10)).build();
	/** 用户设置章节信息栏 **/
	public ImageView right_iv;
	public TextView right_tv;
	/**
	 * Index of the tab now highlighted, so setUiChange knows which tab to reset first.
	 */
	private int cur_index;
	/** 用户设置信息 **/
	private UserModel userModel;
	/**
	 * Set only by initUser when logged in. userModel is set only by the timer after a login
	 * finishes.
	 */
	private UserModel usermodel;
	private Timer timer;
	private TimerTask task;
	int mYear = -1;
	int mMonth = -1;
	int mDay = -1;
	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long mExitTime;
	 String update_url="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		cur_index = 0;

		// The version check runs only when the online parameter "pad_is_update" is "true".
		if (MobclickAgent.getConfigParams(this, "pad_is_update").equals("true")) {
			checkVersionUsable();
		}

		show_invisit = MobclickAgent
				.getConfigParams(LandMainActivity.this, "show_invisit");
		// A missing or empty online value falls back to "1", which shows the badge with one extra
		// count.
		if (show_invisit == null || show_invisit.equals(""))
			show_invisit = "1";

		newfunction = SpUtils.getFromLocal(LandMainActivity.this, "newfuction",
				"newfuction", "");

		initView();

		// Must follow initView, because relativeLayouts is filled there.
		refreshState(relativeLayouts[0]);

		MobclickAgent.onEvent(this, "android_pad_enter_num");// 进入首页

		getDataForUserInfo();
	}

	/**
	 * 获取用户信息并更新积分
	 */
	private void getDataForUserInfo() {
		// Nothing to fetch without a logged-in user with a uid.
		if (mApp == null || mApp.userModel == null
				|| mApp.userModel.getUid() == null) {
			return;
		}

		QGHttpRequest.getInstance().GetUserInfoHttpRequest(this,
				mApp.userModel.getUid(),
				new QGHttpHandler<UserInfoModel>(this) {
					@Override
					public void onGetDataSuccess(UserInfoModel data) {

						if (data != null) {
							mApp.userinfo = data;
							// Copies the fresh points to the user model so the next initUser shows
							// them.
							mApp.userModel.setQgnum(data.getQgnum());
						}
					}
				});
	}

	/**
	 * 判断签到是否发送请求
	 */
	private void JudgeIfSendRequest(final Context mContext) {
		int mLocalYear = Utils.getSignInYear(mContext);
		int mLocalMonth = Utils.getSignInMonth(mContext);
		int mLocalDay = Utils.getSignInDay(mContext);
		Map<String, Integer> map = Utils.getCurrentDate();
		if (map != null) {
			mYear = map.get("mYear");
			mMonth = map.get("mMonth");
			mDay = map.get("mDay");
		}
		if (!(mLocalYear == mYear && mLocalMonth == mMonth && mLocalDay == mDay)) {
			QGHttpRequest.getInstance().checkIn(mContext,
					new QGHttpHandler<CheckInBean>(mContext) {
						@Override
						public void onGetDataSuccess(CheckInBean data) {
							if (data != null) {
								if (mApp != null && mApp.userModel != null) {
									mApp.userModel.setCheckinStep(data.step);
								}
								Utils.saveSignInDate(mContext, mYear, mMonth,
										mDay);
								String score = data.getQgnum();
								String day_num = data.getStep();
								showSignInStateDialog(day_num, score);
							}
						}
					});
		}
	}

	/**
	 * 签到状态对话框
	 */
	protected void showSignInStateDialog(String day_num, String score) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_signin);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		dialogWindow.findViewById(R.id.close_sign_in_notifycation)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		TextView info = (TextView) dialogWindow
				.findViewById(R.id.sign_in_info);
		info.setText(Html
				.fromHtml("连续"
						+ day_num
						+ "日签到（中途不可间断哦），可获得<font color='#FFF100'><big><b>"
						+ score + "</b></big></font>积分。"));
		dialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 0 is SCREEN_ORIENTATION_LANDSCAPE. Turning the device to portrait forces the screen
			// back to landscape.
			setRequestedOrientation(0);
		}
	}

	/**
	 * 验证app版本号是否支持
	 */

	private void checkVersionUsable() {
		String min_version;
		min_version = MobclickAgent.getConfigParams(getApplicationContext(),
				"min_version");
		update_url=MobclickAgent.getConfigParams(getApplicationContext(),
				"update_url");
		if (update_url == null||update_url.trim().equals("")) {
			// Used when the online parameter is absent or blank.
			update_url="http://download.example/app";
		}
		// A missing or unparsable min_version stays 0, so the check always passes.
		int min_version_code = 0;
		if (min_version != null && !min_version.equals("")) {
			try {
				min_version_code = Integer.valueOf(min_version);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		int version_code = 0;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version_code = info.versionCode; // 获得版本号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: min_version "12" with versionCode 10 shows the blocking dialog. Every way out
		// of it ends this activity.
		if (version_code < min_version_code) {
			QGAlertDialog dialog = new QGAlertDialog(this).setTitle("应用版本过低")
					.setMessage("您当前的应用版本过低，无法继续使用，请升级到最新版本！")
					.setOkButton("升级", new QGAlertDialog.OnClickListener() {

						@Override
						public void OnClick() {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(update_url);
							intent.setData(content_url);
							startActivity(intent);
							finish();
						}
					}).setCancelButton("退出", new QGAlertDialog.OnClickListener() {

						@Override
						public void OnClick() {
							finish();
						}
					});
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface,
						int keyCode, KeyEvent keyEvent) {
					boolean ret = false;
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// 处理返回键动作
						finish();
						ret = true;
						break;
					default:
						break;
					}
					return ret;
				}
			});
			// Touching outside must not dismiss the dialog, or the user could carry on with a
			// version below the minimum.
			dialog.setCanceledOnTouchOutside(false);
		} else {
			// Supported version: the Umeng update check runs, prompting on mobile data as well as
			// Wi-Fi.
			UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi环境下也提示更新
			UmengUpdateAgent.update(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initUser();
		getDataForUserInfo();
		// Polling starts on every resume and is stopped in onPause.
		startTimer();

	}

	/**
	 * Polls every 5000 ms, starting at once. The body runs on the UI thread because it touches
	 * views.
	 */
	public void startTimer() {
		timer = new Timer();
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() { // UI thread
					@Override
					public void run() {
						if (mApp != null && mApp.userModel != null
								&& NetworkUtils.hasNetWork(getApplicationContext())) {
							getMessageNum(mApp.userModel.getUid());
						}
						// loginFinish is a one-shot flag. Clearing it makes the profile check
						// below run once per login.
						if (mApp.loginFinish == true) {
							mApp.loginFinish = false;
							userModel = mApp.userModel;
							if (usermodel != null) {
								// If nickname, grade, school or QQ is empty or null, opens the
								// profile screen. Its result comes back as request 10.
								if (""
										.equals(LandMainActivity.this.userModel
												.getNickName())
										|| LandMainActivity.this.userModel
												.getNickName() == null
										|| ""
												.equals(LandMainActivity.this.userModel
														.getGrade())
										|| LandMainActivity.this.userModel
												.getGrade() == null
										|| ""
												.equals(LandMainActivity.this.userModel
														.getSchool())
										|| LandMainActivity.this.userModel
												.getSchool() == null
										|| ""
												.equals(LandMainActivity.this.userModel
														.getQq())
										|| LandMainActivity.this.userModel
												.getQq() == null) {
									Intent intent = new Intent(
											LandMainActivity.this,
											TransparentMainActivity.class);
									intent.putExtra("0", "4");
									startActivityForResult(intent, 10);
									animationForBottom();
								}
							}
							initUser();
						}
					}
				});
			}
		};
		// Stopped by stopTimer in onPause, or by the first successful message count.
		timer.schedule(task, 0, 5000);
	}

	public void initUser() {
		if (StudentApplication.getInstance().islogin()) {
			// Only reached when logged in, so usermodel is read here without a null check.
			usermodel = mApp.userModel;
			initAvatar(usermodel.getAvatar(), usermodel.getNickName(),
					usermodel.getRealName());
			uid_tv.setText(usermodel.getUid());
			uid_tv.setVisibility(View.VISIBLE);
			applenum_tv.setText(usermodel.getQgnum());
			applenum_tv.setVisibility(View.VISIBLE);
		} else {
			applenum_tv.setVisibility(View.INVISIBLE);
			uid_tv.setVisibility(View.INVISIBLE);
			nickname_tv.setVisibility(View.INVISIBLE);
			// Logged out: hides the user labels and shows the placeholder avatar.
			avatar_iv.setImageDrawable(getResources().getDrawable(
					R.drawable.land_no_login));
		}
	}

	public void initAvatar(String avatarUrl, String nickname, String realname) {
		if (avatarUrl != null && !avatarUrl.trim().equals("")) {
			ImageLoader.getInstance().displayImage(avatarUrl, avatar_iv,
					displayImageOptions);
		}
		// realname wins over nickname. If both are empty, the old text stays but is made visible.
		if (realname != null && !realname.equals("")) {
			nickname_tv.setText(realname);
		} else if (nickname != null && !nickname.trim().equals("")) {
			nickname_tv.setText(nickname);
		}

		nickname_tv.setVisibility(View.VISIBLE);
	}

	private void initView() {
		rl_land_left = getViewById(R.id.rl_land_left);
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

		avatar_iv = (ImageView) getViewById(R.id.more_set_avatar_iv);
		nickname_tv = (TextView) findViewById(R.id.more_set_nickname_tv);
		uid_tv = (TextView) findViewById(R.id.more_set_uid_tv);
		applenum_tv = (TextView) findViewById(R.id.more_set_applenum_tv);
		avatar_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a logged-out user opens the login screen (extra "0" = "1"). A logged-in
				// user's tap does nothing.
				if (!StudentApplication.getInstance().islogin()) {
					Intent intent = new Intent(LandMainActivity.this,
							TransparentMainActivity.class);
					intent.putExtra("0", "1");
					startActivityForResult(intent, 10);
					animationForBottom();
				}
			}
		});
		message_num_tv = (TextView) getViewById(R.id.main_table_message_num_tv);
		right_tv = (TextView) getViewById(R.id.main_container_right_tv);
		right_iv = (ImageView) getViewById(R.id.main_container_right_iv);
		newfunction = SpUtils.getFromLocal(LandMainActivity.this, "newfuction",
				"newfuction", "");
		// Shows "1" before any server count arrives, so the new-feature mark is visible at once.
		if (newfunction.equals("") || show_invisit.equals("1")) {
			message_num_tv.setVisibility(View.VISIBLE);
			message_num_tv.setText("1");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_home:
			// clickFragment records which tab to reload after request 10 returns. -1 means none:
			// home and free are not reloaded.
			clickFragment = -1;
			refreshState(v);
			break;
		case R.id.rl_free:
			clickFragment = -1;
			refreshState(v);
			break;
		case R.id.rl_my:
			clickFragment = 2;
			refreshState(v);
			break;
		case R.id.rl_lixian:
			clickFragment = 3;
			refreshState(v);
			break;
		case R.id.rl_set:
			clickFragment = 4;
			refreshState(v);
			break;

		}
	}

	private int clickFragment = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 10 is the login or profile screen. The day's check-in is sent, and the tab last
		// clicked among my, lixian and set is rebuilt so it reflects the new login.
		if (requestCode == 10) {
			JudgeIfSendRequest(this);
			switch (clickFragment) {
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
	 * Once true, later calls skip the request and only hide the badge.
	 */
	boolean is_success = false;

	public void getMessageNum(String uid) {
		if (uid != null && !uid.trim().equals("") && !is_success) {
			QGHttpRequest.getInstance().UnReadMeassageHttpRequest(
					LandMainActivity.this, uid,
					new QGHttpHandler<String>(LandMainActivity.this, false) {
						@Override
						public void onGetDataSuccess(String data) {
							// One successful reply ends the polling.
							stopTimer();
							int num = 0;
							// A reply starting with "{" is an object, not a count, and counts as
							// 0.
							if (data != null && !data.equals("")
									&& !data.startsWith("{")) {
								num = Integer.parseInt("" + data);

							}
							// Example: reply "3" with newfunction empty gives a badge of "4".
							if (newfunction.equals("")
									|| show_invisit.equals("1")) {
								num = num + 1;
								is_success = true;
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
			message_num_tv.setVisibility(View.INVISIBLE);
		}
	}

	private void refreshState(View view) {

		FragmentManager fmanager = getSupportFragmentManager();
		// Clears every back-stack entry first, so fragments pushed into the right pane by
		// startNewFragment do not outlive a tab switch.
		fmanager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		switch (view.getId()) {
		case R.id.rl_home:
			isVisibleMainContainerRight(false);
			transaction.replace(R.id.main_container, new HomeFragment());
			setUiChange(0);
			break;
		case R.id.rl_free:
			isVisibleMainContainerRight(false);
			transaction.replace(R.id.main_container, new FreeLessonFragment());
			setUiChange(1);
			break;
		case R.id.rl_my:
			isVisibleMainContainerRight(false);
			transaction.replace(R.id.main_container, new MyLessonFragment());
			setUiChange(2);
			break;
		case R.id.rl_lixian:
			isVisibleMainContainerRight(false);
			transaction.replace(R.id.main_container, new DownLoadFragment());
			setUiChange(3);
			break;
		case R.id.rl_set:
			// Only the settings tab uses the right pane. The badge is hidden there.
			isVisibleMainContainerRight(true);
			transaction.replace(R.id.main_container,
					new MoreSettingsFragment());
			message_num_tv.setVisibility(View.GONE);
			setUiChange(4);
			break;
		default:
			break;
		}
		transaction.commit();

	}

	/**
	 * Sends a full down and up back press, so onKeyDown decides: pop the back stack or start the
	 * exit toast.
	 */
	public void dispachBackKey() {
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

	}

	@Override
	public void startNewFragment(Fragment f, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.main_container_right, f);
		// The tag lets popFragment(name) pop back to this entry.
		transaction.addToBackStack(tag);
		transaction.commit();
		// Applies the change at once, so callers see the new fragment straight after this returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * 替换当前的fragment
	 */
	public void replaceNewFragment(Fragment f, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.main_container_right, f, tag);
		transaction.commit();
	}

	/**
	 * 替换当前容器的fragment
	 * 
	 * @param layoutID 该fragment的容器ID
	 */
	public void replaceNewFragment(int layoutID, Fragment fragment, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(layoutID, fragment, tag);
		transaction.commit();
	}

	public void popFragment() {
		FragmentManager fmanager = getSupportFragmentManager();
		// A null name with INCLUSIVE pops every entry.
		fmanager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Pops the entry with this tag and everything above it.
	 */
	public void popFragment(String name) {
		FragmentManager fmanager = getSupportFragmentManager();
		fmanager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public void needLogin(int position) {
		// Puts NoLoginFragment in the main container without a back-stack entry.
		replaceNewFragment(R.id.main_container,
				NoLoginFragment.newInstance(position), null);
	}

	/**
	 * 是否显示右边
	 */
	public void isVisibleMainContainerRight(boolean visible) {
		FrameLayout main_container_right = (FrameLayout) getViewById(R.id.main_container_right);
		if (visible) {
			main_container_right.setVisibility(View.VISIBLE);
		} else {
			main_container_right.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * Resets the tab in cur_index, then highlights index. An index outside 0 to 4 leaves no tab
	 * highlighted, but cur_index still takes it.
	 */
	private void setUiChange(int index) {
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
		cur_index = index;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		// The exit logic applies only when the back stack is empty. Otherwise super handles the
		// press and pops it.
		if (keyCode == KeyEvent.KEYCODE_BACK	&&getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// Example: a press at t shows the toast. A second press before t + 2000 ms finishes
			// the activity, and a later one shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				mExitTime = System.currentTimeMillis();
				ToastUtil.toastShort(LandMainActivity.this, "再按一次退出青果学院", Toast.LENGTH_SHORT);

			} else {
				finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
}
