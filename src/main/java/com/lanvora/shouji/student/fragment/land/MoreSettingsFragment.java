/*
 * Shows the tablet "more" screen. When a user is signed in it shows their name, id, points, coins,
 * check-in streak, avatar and unread-message count; otherwise it shows a not-logged-in state.
 * initdata draws the screen from mApp.userinfo when that is present and from mApp.userModel
 * otherwise, and it runs again after logout, after a profile-update broadcast has refetched the
 * profile, and after a check-in broadcast. A click opens an activity, replaces the right-hand
 * panel through LandMainActivity, or, for items that need login, starts the login screen with
 * request code 10. Logout first calls the server, then clears the app-wide login state and
 * preferences, closes the right panel and redraws.
 */
package com.lanvora.shouji.student.fragment.land;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.AboutUsActivity;
import com.lanvora.shouji.student.activitys.ExchangeMyFruitCurrencyActivity;
import com.lanvora.shouji.student.activitys.FeedBackActivity;
import com.lanvora.shouji.student.activitys.MyQuestionActivity;
import com.lanvora.shouji.student.activitys.currency.MyFruitsCurrencyActivity;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.bean.UserInfoModel;
import com.lanvora.shouji.student.bean.UserModel;
import com.lanvora.shouji.student.constant.Constant;
import com.lanvora.shouji.student.fragment.more.land.AppSettingFragment;
import com.lanvora.shouji.student.fragment.more.land.BindListFragment;
import com.lanvora.shouji.student.fragment.more.land.MessageListFragment;
import com.lanvora.shouji.student.fragment.more.land.UserInfoFragment;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;
import com.lanvora.shouji.student.view.QGAlertDialog;
import com.tencent.android.tpush.XGPushManager;

import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.StringUtils;

/**
 * 平板更多页面：个人资料、我的消息、绑定管理、设置在右侧main_container_right中打开，其余打开Activity
 */
public class MoreSettingsFragment extends BaseFragment implements View.OnClickListener {

	// 用户相关信息
	private TextView nickname_tv, uid_tv, message_tv;
	/**
	 * Shows the coin count, while more_set_applecurrency shows the points count.
	 */
	private TextView applenum_tv;
	private ImageView avatar_iv;
	private LinearLayout layout_person;
	private TextView nologin_tv;
	private TextView more_checkin;
	private Button exit_bt;
	private TextView more_set_applecurrency;
	/**
	 * Registered under two filters in onCreateView; the single unregisterReceiver call in
	 * onDestroyView removes both registrations.
	 */
	private MyReceiver myReceiver;
	/**
	 * Avatar options: cache in memory and on disk, downsample by powers of two, and draw with
	 * rounded corners of radius 10.
	 */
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
		view.findViewById(R.id.my_fruit_message_rl).setOnClickListener(this);
		view.findViewById(R.id.layout_my_question).setOnClickListener(this);
		// Kept as a field because initdata shows the button only while a user is signed in.
		exit_bt = (Button) view.findViewById(R.id.set_exit_login_bt);
		exit_bt.setOnClickListener(this);

		more_checkin = (TextView) view.findViewById(R.id.more_checkin);
		more_set_applecurrency = (TextView) view.findViewById(R.id.more_set_applecurrency);
		nickname_tv = (TextView) view.findViewById(R.id.more_set_nickname_tv);
		uid_tv = (TextView) view.findViewById(R.id.more_set_uid_tv);
		// 果币数量
		applenum_tv = (TextView) view.findViewById(R.id.more_set_applenum_tv);
		message_tv = (TextView) view.findViewById(R.id.more_set_message_tv);
		nologin_tv = (TextView) view.findViewById(R.id.no_login_tv);
		avatar_iv = (ImageView) view.findViewById(R.id.more_set_avatar_iv);
		layout_person = (LinearLayout) view.findViewById(R.id.layout_person);

		// The fragment object can outlive its view, so the null check keeps one receiver instance
		// across view recreations.
		if (myReceiver == null) {
			myReceiver = new MyReceiver();
		}
		// 资料修改和签到后刷新
		getActivity().registerReceiver(myReceiver, new IntentFilter("update_user_icon_nick"));
		// Both actions share one receiver, which tells them apart by the intent's action in
		// onReceive.
		getActivity().registerReceiver(myReceiver, new IntentFilter("update_user_check_in"));

		// Runs only after every view has been looked up, because initdata writes into all of them.
		initdata();

		return view;
	}

	// 初始化数据
	private void initdata() {
		// Login state comes from StudentApplication, but the data comes from mApp; the uid and
		// coin count are always read from userModel, so userModel must be set whenever this branch
		// runs, even if a profile exists.
		if (StudentApplication.getInstance().islogin()) {
			UserModel userModel = mApp.userModel;
			UserInfoModel model = mApp.userinfo;
			exit_bt.setVisibility(View.VISIBLE);
			nologin_tv.setVisibility(View.GONE);
			layout_person.setVisibility(View.VISIBLE);
			String name;
			String avatar;
			String qgnum;
			// 有完整资料时用资料，否则用登录返回的信息
			if (model != null) {
				// Uses the real name when it is present and falls back to the nickname, e.g.
				// realname "" and nickname "abc" shows abc.
				name = StringUtils.isEmpty(model.getRealname()) ? model.getNickname() : model.getRealname();
				avatar = model.getUserimg();
				qgnum = model.getQgnum();
			} else {
				name = StringUtils.isEmpty(userModel.getRealName()) ? userModel.getNickName() : userModel.getRealName();
				avatar = userModel.getAvatar();
				qgnum = userModel.getQgnum();
			}
			nickname_tv.setText(name);
			uid_tv.setText(userModel.getUid());
			// An empty or null count is shown as " 0"; a count of "15" is shown as " 15".
			more_set_applecurrency.setText(" " + (StringUtils.isEmpty(qgnum) ? "0" : qgnum));
			applenum_tv.setText(" " + (StringUtils.isEmpty(userModel.getQgcoin()) ? "0" : userModel.getQgcoin()));
			if (!StringUtils.isEmpty(userModel.getCheckinStep())) {
				more_checkin.setText(userModel.getCheckinStep());
			}
			// Without an avatar address the view keeps the image it already shows; only the
			// logged-out branch resets it to the default head.
			if (!StringUtils.isEmpty(avatar)) {
				ImageLoader.getInstance().displayImage(avatar, avatar_iv, displayImageOptions);
			}
			// Runs on every initdata call, so each redraw also refreshes the unread badge.
			getMessageNum(userModel.getUid());
		} else {
			nologin_tv.setVisibility(View.VISIBLE);
			layout_person.setVisibility(View.GONE);
			avatar_iv.setImageDrawable(getResources().getDrawable(R.drawable.main_default_head));
			exit_bt.setVisibility(View.GONE);
			// In the logged-in branch the badge's visibility is set only when getMessageNum
			// returns, so the logged-out branch must hide it here.
			message_tv.setVisibility(View.GONE);
		}
	}

	// 获取未读私信数量
	private void getMessageNum(String uid) {
		QGHttpRequest.getInstance().UnReadMeassageHttpRequest(getActivity(),
				uid, new QGHttpHandler<String>(getActivity(), false) {

					@Override
					public void onGetDataSuccess(String data) {
						// Shows the badge only when data parses to a number above zero; null,
						// empty and text starting with '{' are checked first and hide it, e.g. "3"
						// shows 3 and "0" hides it.
						if (data != null && !data.equals("") && !data.startsWith("{")
								&& Integer.parseInt(data) > 0) {
							message_tv.setVisibility(View.VISIBLE);
							message_tv.setText(data);
						} else {
							message_tv.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// This fragment expects LandMainActivity as its host, both for the right-panel methods and
		// for the login result.
		LandMainActivity activity = (LandMainActivity) getActivity();
		// The first switch handles items open to everyone and returns; any click that falls
		// through needs a signed-in user.
		switch (v.getId()) {
			case R.id.more_set_setting_rl:
				// 设置
				showRight(new AppSettingFragment(), Constant.FRAGMENT_TAG_INFOSET);
				return;
			case R.id.more_set_feedback_rl:
				// 意见反馈
				startActivityForNew(new Intent(activity, FeedBackActivity.class));
				return;
			case R.id.more_set_about_rl:
				// 关于我们
				startActivityForNew(new Intent(activity, AboutUsActivity.class));
				return;
			case R.id.set_exit_login_bt:
				// 退出
				new QGAlertDialog(activity)
						.setTitle("退出登录")
						.setMessage("确认退出当前账号？")
						.setOkButton("确认", new QGAlertDialog.OnClickListener() {
							@Override
							public void OnClick() {
								exitlogin();
							}
						})
						.setCancelButton("取消", null)
						.show();
				return;
		}
		// 以下需要登录；登录结果由LandMainActivity按请求码10处理，重建本页
		if (!StudentApplication.getInstance().islogin()) {
			Intent intent = new Intent(activity, TransparentMainActivity.class);
			intent.putExtra("0", "1");
			// Started from the activity, not from the fragment, so the result reaches the
			// activity's onActivityResult.
			activity.startActivityForResult(intent, 10);
			activity.animationForBottom();
			return;
		}
		// Of these login-only items, three replace the right panel and three start activities.
		switch (v.getId()) {
			case R.id.more_set_avatar_rl:
				// 个人资料
				showRight(new UserInfoFragment(), Constant.FRAGMENT_TAG_USERINFO);
				break;
			case R.id.more_set_message_rl:
				// 我的消息
				showRight(new MessageListFragment(), Constant.FRAGMENT_TAG_MESSAGELIST);
				break;
			case R.id.more_set_bind_rl:
				// 绑定管理
				showRight(new BindListFragment(), Constant.FRAGMENT_TAG_BINDLIST);
				break;
			case R.id.layout_my_question:
				// 我的问题
				startActivityForNew(new Intent(activity, MyQuestionActivity.class));
				break;
			case R.id.my_fruit_message_rl:
				// 我的果币
				startActivityForNew(new Intent(activity, MyFruitsCurrencyActivity.class));
				break;
			case R.id.exchangeMyFruit_rl:
				// 兑换果币
				startActivityForNew(new Intent(activity, ExchangeMyFruitCurrencyActivity.class));
				break;
		}
	}

	/**
	 * 在右侧打开，先清掉右侧回退栈中的页面
	 */
	private void showRight(Fragment fragment, String tag) {
		LandMainActivity activity = (LandMainActivity) getActivity();
		activity.popFragment();
		activity.replaceNewFragment(R.id.main_container_right, fragment, tag);
	}

	private void exitlogin() {
		// Local state is cleared only in onGetDataSuccess, so if the logout request fails the user
		// stays signed in on this device.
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
						// 注销推送服务
						XGPushManager.unregisterPush(getActivity());
						// QGClient sends a cookie only while mobilecookie is non-empty, so
						// resetting it to "" stops the cookie on later requests.
						mApp.userModel = null;
						mApp.userinfo = null;
						mApp.uid = "";
						mApp.mobilecookie = "";
						//清除下载数据
						DownLoadClientImpl.clearStance();

						// 右侧的个人页面随之关闭
						LandMainActivity activity = (LandMainActivity) getActivity();
						// Pops the right-panel back stack, then removes any fragment still in
						// main_container_right, so no user page stays open after logout.
						activity.popFragment();
						Fragment right = getFragmentManager().findFragmentById(R.id.main_container_right);
						if (right != null) {
							getFragmentManager().beginTransaction().remove(right).commit();
						}
						// The activity refreshes its own user state first, and then initdata
						// redraws this page from the cleared fields.
						activity.initUser();
						initdata();
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the two registrations made in onCreateView.
		getActivity().unregisterReceiver(myReceiver);
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A profile change with a signed-in user refetches the full profile before redrawing.
			// A check-in broadcast, or a profile change while userModel is null, just redraws from
			// the data already held.
			if ("update_user_icon_nick".equals(intent.getAction()) && mApp.userModel != null) {
				// 资料已修改，重新获取
				QGHttpRequest.getInstance().GetUserInfoHttpRequest(context,
						mApp.userModel.getUid(), new QGHttpHandler<UserInfoModel>(context, false) {

							@Override
							public void onGetDataSuccess(UserInfoModel data) {
								// A null result keeps the old profile and skips the redraw.
								if (data != null) {
									mApp.userinfo = data;
									initdata();
								}
							}
						});
			} else {
				initdata();
			}
		}
	}
}
