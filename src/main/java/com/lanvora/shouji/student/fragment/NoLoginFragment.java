/*
 * Shows a login prompt in place of a screen that needs an account and, once login succeeds,
 * replaces itself with that screen. The code passed to newInstance picks the hint text and title,
 * is used as the request code of startActivityForResult, and comes back in onActivityResult to
 * choose the replacement: 0 leads to MyLessonFragment and 10 to the download screen. The host must
 * be MainActivity in portrait or LandMainActivity in landscape, since both are cast without
 * checks.
 */
package com.lanvora.shouji.student.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.LoginFirstActivity;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.land.TransparentMainActivity;
import com.lanvora.shouji.student.base.BaseFragment;
import com.lanvora.shouji.student.http.download.DownLoadClientImpl;

/**
 * 该界面为用户未登录时显示的界面。
 */
public class NoLoginFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView hintView;
	/**
	 * -1 marks a value as not set; RequestCode stays -1 when the argument is missing.
	 */
	private int ImageID=-1,TextID = -1,RequestCode = -1;
	private Button btLogin,btLoginRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are only set by newInstance, so this fragment has to be created through
		// it.
		RequestCode = getArguments().getInt("requestcode", -1);
		switch (RequestCode) {
		case 0:
			//学习页面点击
			ImageID = R.drawable.icon_need_login;
			TextID = R.string.msg_login_for_lesson;
			break;
		case 10:
			//缓存界面
			ImageID = R.drawable.icon_need_login;
			TextID = R.string.download_login_tip;
			break;
		// Unknown codes reuse the hint of code 0.
		default:
			ImageID = R.drawable.icon_need_login;
			TextID = R.string.msg_login_for_lesson;
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_no_login, container, false);
		hintView = (TextView) view.findViewById(R.id.nologin_hint);
		// Every switch branch sets both ids, so these fallbacks repeat the same default resources.
		if (ImageID!=-1) {
			hintView.setCompoundDrawablesWithIntrinsicBounds(0,ImageID,0,0);
		}else {
			hintView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_need_login,0,0);
		}
		if (TextID!=-1) {
			hintView.setText(TextID);
		}else {
			hintView.setText(getResources().getString(R.string.msg_login_for_lesson));
		}

		btLogin = (Button) view.findViewById(R.id.nologin_bt_login);
		btLogin.setOnClickListener(this);

		// In landscape the title bar's right button becomes a second login trigger next to the
		// main button.
		if (isLandscape) {// 如果为横版
			btLoginRight = (Button) view.findViewById(R.id.title_ib_right);
			// 设置单击事件
			btLoginRight.setOnClickListener(this);
			btLoginRight.setVisibility(View.VISIBLE);

			// 设置左上角按钮不显示
			View backImageButton = view.findViewById(R.id.title_ib_left);
			backImageButton.setVisibility(View.INVISIBLE);
			// 设置标题
			TextView title_tv_text = (TextView) view
					.findViewById(R.id.title_tv_text);
			// Codes other than 0 and 10 leave the layout's own title text unchanged.
			if(RequestCode == 0){
				title_tv_text.setText(R.string.title_my_lesson);
			}else if(RequestCode == 10){
				title_tv_text.setText(R.string.download_pad_title);
			}
		}

		return view;

	}
	
	public static NoLoginFragment newInstance(int requestcode) {
		NoLoginFragment fragment = new NoLoginFragment();
		Bundle bundle= new Bundle();
		bundle.putInt("requestcode",requestcode);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons share the same login path.
		case R.id.title_ib_right:
		case R.id.nologin_bt_login:
			goToLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 去登陆
	 */
	private void goToLogin(){
		Intent i = new Intent();
		if (isLandscape){
			i.setClass(getActivity(), TransparentMainActivity.class);
			// Landscape opens TransparentMainActivity with an extra keyed "0"; portrait opens
			// LoginFirstActivity directly.
			i.putExtra("0", "1");
		} else {
			i.setClass(getActivity(), LoginFirstActivity.class);
		}
		// RequestCode is passed as the request code, so the result tells onActivityResult which
		// screen to show after login.
		startActivityForResult(i, RequestCode);
		animationForNew();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the login prompt in place.
		if (resultCode == Activity.RESULT_OK) {//登陆成功
			if (requestCode == 0) {//获取我的课程信息
				if (isLandscape) {//为了平板版本直接加载Myfragment
					((LandMainActivity) getActivity()).replaceNewFragment(
							R.id.main_container,
							MyLessonFragment.newInstance(), null);
				} else {
					((MainActivity) getActivity()).replaceNewFragment(
							MyLessonFragment.newInstance(), null);
				}
			} else if (requestCode == 10) {
				//缓存界面登陆成功之后
				DownLoadClientImpl.clearStance();
				// clearStance runs before the download screen is rebuilt; landscape and portrait
				// use two different DownLoadFragment classes from different packages.
				if (isLandscape) {//为了平板版本直接加载
					((LandMainActivity) getActivity()).replaceNewFragment(
							R.id.main_container,
							com.lanvora.shouji.student.fragment.land.DownLoadFragment.newInstance(), null);
				} else {
					((MainActivity) getActivity()).replaceNewFragment(
							DownLoadFragment.newInstance(), null);
				}
				
			}
		}
	}
}
