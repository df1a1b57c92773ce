package com.lanvora.shouji.student.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.utils.ActivityManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for the screens that host fragments. Like BaseActivity it registers itself with
 * ActivityManager for its whole lifetime, reports resume and pause to MobclickAgent and cancels
 * its queued requests on destroy. Fragments go into R.id.container unless a subclass overrides
 * startNewFragment.
 */
public class BaseFragmentActivity extends FragmentActivity {
	public boolean isLandscape;
	public StudentApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getScreenManager().pushActivity(this);
		mApp = StudentApplication.getInstance();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			isLandscape = true;
		} else {
			isLandscape = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		StudentApplication.getInstance().getmRequestQueue().cancelAll(this);
		ActivityManager.getScreenManager().popActivity(this);
	}

	public <T> T getViewById(int id) {
		return (T) this.findViewById(id);
	}

	public void animationForNew() {
		overridePendingTransition(R.anim.main_translatex100to0, R.anim.main_translatex0tof100);
	}

	public void animationForOld() {
		overridePendingTransition(R.anim.main_translatexf100to0, R.anim.main_translatex0to100);
	}

	public void animationForBottom() {
		overridePendingTransition(R.anim.main_translatey100to0, R.anim.main_translatey0tof100);
	}

	public void animationForOTop() {
		overridePendingTransition(R.anim.main_translateyf100to0, R.anim.main_translatey0to100);
	}

	/**
	 * Every finish plays the backward slide.
	 */
	@Override
	public void finish() {
		super.finish();
		animationForOld();
	}

	/**
	 * Finishes without the backward slide, for subclasses that play their own animation.
	 */
	public void finish2() {
		super.finish();
	}

	protected void backPage() {
		finish();
		animationForOld();
	}

	/**
	 * 打开新的fragment，加入回退栈
	 * 
	 * @param tag 回退栈及fragment的tag
	 */
	public void startNewFragment(Fragment fragment, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment, tag);
		transaction.addToBackStack(tag);
		transaction.commit();
	}

	/**
	 * 替换当前的fragment，不加入回退栈
	 */
	public void replaceFragment(Fragment fragment, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment, tag);
		transaction.commit();
	}

	/**
	 * 返回上一个fragment
	 */
	public void backFragment() {
		getSupportFragmentManager().popBackStack();
	}
}
