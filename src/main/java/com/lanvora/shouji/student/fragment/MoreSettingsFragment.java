package com.lanvora.shouji.student.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.AboutUsActivity;
import com.lanvora.shouji.student.activitys.BindListActivity;
import com.lanvora.shouji.student.activitys.ExchangeMyFruitCurrencyActivity;
import com.lanvora.shouji.student.activitys.FeedBackActivity;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.MessageListActivity;
import com.lanvora.shouji.student.activitys.MyQuestionActivity;
import com.lanvora.shouji.student.activitys.SettingActivity;
import com.lanvora.shouji.student.activitys.UserInfoCenterActivity;
import com.lanvora.shouji.student.activitys.currency.MyFruitsCurrencyActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.UserInfoModel;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.QGAlertDialog;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.StringUtils;

/**
 * 更多页面
 */
public class MoreSettingsFragment extends BaseFragment implements View.OnClickListener {

	private FeedbackAgent agent;
	// 用户相关信息
	private TextView nickname_tv, uid_tv, message_tv;
	private TextView applenum_tv;
	private ImageView avatar_iv;
	Intent intent;
	private UserModel userModel;
	private String uid = "";
	LinearLayout layout_person;
	private TextView nologin_tv;
	private TextView more_checkin ;
	private Button exit_bt;
	private TextView more_set_applecurrency;
	private String invisitKey = "";
	private String newfunction = "";
	private String show_invisit = "1";

	private MyReceiver myReceiver;
	RelativeLayout my_fruit_message_rl,
					layout_my_question;
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.displayer(new RoundedBitmapDisplayer(10)).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more_settings, container, false);

		view.findViewById(R.id.more_set_avatar_rl).setOnClickListener(this);
		view.findViewById(R.id.more_set_message_rl).setOnClickListener(this);
		view.findViewById(R.id.exchangeMyFruit_rl).setOnClickListener(this);
		view.findViewById(R.id.more_set_bind_rl).setOnClickListener(this);
		view.findViewById(R.id.more_set_setting_rl).setOnClickListener(this);
		view.findViewById(R.id.more_set_feedback_rl).setOnClickListener(this);
		view.findViewById(R.id.more_set_about_rl).setOnClickListener(this);
		view.findViewById(R.id.set_exit_login_bt).setOnClickListener(this);


		my_fruit_message_rl = (RelativeLayout) view.findViewById(R.id.my_fruit_message_rl);
		layout_my_question = (RelativeLayout) view.findViewById(R.id.layout_my_question);

		more_checkin = (TextView) view.findViewById(R.id.more_checkin);
		more_set_applecurrency = (TextView) view.findViewById(R.id.more_set_applecurrency);
		exit_bt = (Button) view.findViewById(R.id.set_exit_login_bt);
		nickname_tv = (TextView) view.findViewById(R.id.more_set_nickname_tv);
		uid_tv = (TextView) view.findViewById(R.id.more_set_uid_tv);
		// 果币数量
		applenum_tv = (TextView) view.findViewById(R.id.more_set_applenum_tv);
		message_tv = (TextView) view.findViewById(R.id.more_set_message_tv);
		nologin_tv = (TextView) view.findViewById(R.id.no_login_tv);
		avatar_iv = (ImageView) view.findViewById(R.id.more_set_avatar_iv);
		layout_person = (LinearLayout) view.findViewById(R.id.layout_person);

		my_fruit_message_rl.setOnClickListener(this);
		layout_my_question.setOnClickListener(this);

		if (myReceiver == null) {
			myReceiver = new MyReceiver();
		}
		// 注册广播
		getActivity().registerReceiver(myReceiver, new IntentFilter("update_user_icon_nick"));
		getActivity().registerReceiver(myReceiver, new IntentFilter("update_user_check_in"));

		// 友盟配置的参数  新功能提示
		show_invisit = MobclickAgent.getConfigParams(getActivity(), "show_invisit");
		if (show_invisit == null || show_invisit.equals("1")) {
			show_invisit = "1";
		}


		newfunction = SpUtils.getFromLocal(getActivity(), "newfuction", "newfuction", "");

		// 初始化数据

		initdata();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		agent = new FeedbackAgent(getActivity());
		agent.sync();
		initdata();
	}

	// 初始化数据
	@SuppressWarnings("deprecation")
	private void initdata() {
		try {
			userModel = mApp.userModel;
			if (userModel != null) {
				QGHttpRequest.getInstance().GetUserInfoHttpRequest(getActivity(),
						mApp.userModel.getUid(), new QGHttpHandler<UserInfoModel>(
								getActivity()) {

							@Override
							public void onGetDataSuccess(UserInfoModel data) {
								if (data!=null){
									mApp.userinfo=data;
									userModel.setQgnum(data.getQgnum());
								}
							}
						});
			}
			// 用户信息
			UserInfoModel model = mApp.userinfo;
			uid = mApp.uid;
			if (StudentApplication.getInstance().islogin()) {

				exit_bt.setVisibility(View.VISIBLE);
				if (userModel.getInviteKey() != null) {
					invisitKey = userModel.getInviteKey();
				}

				if (model != null) {
					String name = "" ;

					if (model.getRealname() != null && !model.getRealname().trim().equals("")) {
						name = model.getRealname();
					} else {
						name = model.getNickname() ;
					}
					nickname_tv.setText(name);
					uid_tv.setText(model.getUid() + "");
					if (model.getQgnum() != null
							&& !"".equals(model.getQgnum())) {
						more_set_applecurrency.setText(" " + model.getQgnum());
					} else {
						more_set_applecurrency.setText(" 0");

					}
					nologin_tv.setVisibility(View.GONE);
					layout_person.setVisibility(View.VISIBLE);

					if (!StringUtils.isEmpty(userModel.getCheckinStep())) {
						more_checkin.setText(userModel.getCheckinStep());
					}

					if (userModel.getQgcoin() != null
							&& !"".equals(userModel.getQgcoin())) {
						applenum_tv.setText(" " + userModel.getQgcoin());
					} else {
						applenum_tv.setText(" 0");

					}
					if (!model.getUserimg().trim().equals("")) {
						ImageLoader.getInstance().displayImage(
								model.getUserimg(), avatar_iv,
								displayImageOptions);
					}
				} else {// 从本地的model 取值
					if (userModel != null) {
						String name = "" ;

						if (userModel.getRealName() != null && !userModel.getRealName().trim().equals("")) {
							name = userModel.getRealName();
						} else {
							name = userModel.getNickName() ;
						}
						nickname_tv.setText(name);
						uid_tv.setText(userModel.getUid() + "");
						if (userModel.getQgnum() != null
								&& !"".equals(userModel.getQgnum())) {
							more_set_applecurrency.setText(" " + userModel.getQgnum());
						} else {
							more_set_applecurrency.setText(" 0");

						}
						nickname_tv.setVisibility(View.VISIBLE);
						uid_tv.setVisibility(View.VISIBLE);
						nologin_tv.setVisibility(View.GONE);
						layout_person.setVisibility(View.VISIBLE);

						if (!StringUtils.isEmpty(userModel.getCheckinStep())) {
							more_checkin.setText(userModel.getCheckinStep());
						}

						if (userModel.getQgcoin() != null
								&& !"".equals(userModel.getQgcoin())) {
							applenum_tv.setText(" " + userModel.getQgcoin());
						} else {
							applenum_tv.setText(" 0");

						}
						if (userModel.getAvatar() != null && !userModel.getAvatar().trim().equals("")) {
							ImageLoader.getInstance().displayImage(
									userModel.getAvatar(), avatar_iv,
									displayImageOptions);
						}
					}
				}
				getMessageNum(uid);

			} else {
				nologin_tv.setVisibility(View.VISIBLE);
				layout_person.setVisibility(View.GONE);
				avatar_iv.setImageDrawable(getResources().getDrawable(
						R.drawable.main_default_head));
				exit_bt.setVisibility(View.GONE);
				getMessageNum("");
				((MainActivity) getActivity()).getMessageNum("");
			}
		} catch (Exception e) {
			Log.e("MoreSettingsFragment", "initdata failed", e);
		}
	}

	// 获取未读私信数量
	private void getMessageNum(String uid) {
		if (uid != null && !uid.trim().equals("")) {
			QGHttpRequest.getInstance().UnReadMeassageHttpRequest(getActivity(),
					uid, new QGHttpHandler<String>(getActivity(),false) {

						@Override
						public void onGetDataSuccess(String data) {

							if (data != null && !data.equals("")&&!data.startsWith("{")) {
								if (Integer.parseInt(data + "") > 0) {
									message_tv.setVisibility(View.VISIBLE);
									message_tv.setText(data+"");
								} else {
									message_tv.setVisibility(View.GONE);
								}
							} else {
								message_tv.setVisibility(View.GONE);
							}
						}
					});
		} else {
			message_tv.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.more_set_bind_rl:
				// 绑定管理
				if (StudentApplication.getInstance().islogin()) {

					intent = new Intent(getActivity(), BindListActivity.class);
					intent.putExtra("uid", uid);
					startActivityForNew(intent);
				} else {
					Intent intent = new Intent(getActivity(), LoginFirstActivity.class);
					startActivityForResult(intent, 10);
					animationForNew();
				}
				break;
			case R.id.more_set_avatar_rl:
				// 个人信息
				if (StudentApplication.getInstance().islogin()) {
					intent = new Intent(getActivity(),
							UserInfoCenterActivity.class);
					intent.putExtra("uid", uid);
					startActivityForNew(intent);
				} else {
					Intent intent = new Intent(getActivity(), LoginFirstActivity.class);
					startActivityForResult(intent, 10);
					animationForNew();
				}
				break;

			case R.id.layout_my_question:
				if (StudentApplication.getInstance().islogin()) {
					// 我的问题
					intent = new Intent(getActivity(), MyQuestionActivity.class);
					startActivityForNew(intent);
				} else {
					Intent intent = new Intent(getActivity(), LoginFirstActivity.class);
					startActivityForResult(intent, 10);
					animationForNew();
				}
				break;
			case R.id.more_set_message_rl:
				// 我的消息
				if (StudentApplication.getInstance().islogin()) {
					intent = new Intent(getActivity(), MessageListActivity.class);
					intent.putExtra("uid", uid);
					startActivityForNew(intent);
				} else {
					Intent intent = new Intent(getActivity(), LoginFirstActivity.class);
					startActivityForResult(intent, 10);
					animationForNew();
				}
				break;
			case R.id.exchangeMyFruit_rl:
				// 我的果币
				if (StudentApplication.getInstance().islogin()) {
					intent = new Intent(getActivity(), ExchangeMyFruitCurrencyActivity.class);
					startActivityForNew(intent);
				} else {
					Intent intent = new Intent(getActivity(), LoginFirstActivity.class);
					startActivityForResult(intent, 10);
					animationForNew();
				}
				break;
			case R.id.my_fruit_message_rl:// 我的果币
				if (StudentApplication.getInstance().islogin()) {
					Intent inetnt = new Intent(getActivity(), MyFruitsCurrencyActivity.class);
					startActivity(inetnt);
				} else {
					Intent intent = new Intent(getActivity(), LoginFirstActivity.class);
					startActivityForResult(intent, 10);
					animationForNew();
				}
				break;
			case R.id.more_set_setting_rl:
				// 设置中心
				intent = new Intent(getActivity(), SettingActivity.class);
				startActivityForNew(intent);
				break;
			case R.id.more_set_feedback_rl:
				// 意见反馈
				agent.sync();
				intent = new Intent(getActivity(), FeedBackActivity.class);
				startActivityForNew(intent);

				break;
			case R.id.more_set_about_rl:
				// 关于我们
				intent = new Intent(getActivity(), AboutUsActivity.class);
				startActivityForNew(intent);

				break;
			case R.id.set_exit_login_bt:
				// 退出
				new QGAlertDialog(getActivity())
						.setTitle("退出登录")
						.setMessage("确认退出当前账号？")
						.setOkButton("确认", new QGAlertDialog.OnClickListener() {
							@Override
							public void OnClick() {
								//退出登录
								exitlogin();
							}
						})
						.setCancelButton("取消", null)
						.show();
				break;
		}

	}

	private void exitlogin() {
		QGHttpRequest.getInstance().exitlogout(getActivity(),
				new QGHttpHandler<String>(getActivity(), true) {

					@Override
					public void onGetDataSuccess(String data) {
						// 清除相应状态
						if (mApp.mTencent != null) {
							mApp.mTencent.logout(getActivity());
						}
						// 清除缓存数据
						SpUtils.clearSp("usermsg", getActivity());
						((MainActivity) getActivity()).title_ib_right.setVisibility(View.VISIBLE);
						// 注销推送服务
						XGPushManager.unregisterPush(getActivity());
						mApp.userModel = null;
						mApp.userinfo = null;
						mApp.uid = "";
						mApp.mobilecookie = "";

						initdata();
						//清除下载数据
						DownLoadClientImpl.clearStance();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action.equals("update_user_icon_nick")) {

				QGHttpRequest.getInstance().GetUserInfoHttpRequest(context,
						mApp.userModel.getUid(), new QGHttpHandler<UserInfoModel>(
								context) {

							@Override
							public void onGetDataSuccess(UserInfoModel data) {
								if (data!=null){
									mApp.userinfo=data;
									nickname_tv.setText(data.getNickname());
									ImageLoader.getInstance().displayImage(data.getUserimg(), avatar_iv, displayImageOptions);
								}
							}
						});
			} else if (action != null
					&& action.equals("update_user_check_in")) {
				initdata();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			Utils.JudgeIfSendRequest(getActivity(),mApp);
		}
	}
}
