/*
 * Base screen that activities extend for shared lifecycle bookkeeping, a title bar and slide
 * transitions. onCreate pushes the activity onto the ActivityManager stack and records the
 * orientation, and onDestroy cancels the request queue's entries tagged with this activity before
 * popping it. initTitleView must run after the layout is set. It routes both title buttons through
 * onClick to leftClick or rightClick, which subclasses override, and the change and hide helpers
 * do nothing until their views are bound.
 */
package com.lanvora.shouji.student.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.utils.ActivityManager;
import com.lanvora.shouji.student.utils.DialogUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Set once in onCreate from the configuration at creation time; nothing in this class
	 * refreshes it.
	 */
	public boolean isLandscape;
	public StudentApplication mApp;
	private TextView practice_mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getScreenManager().pushActivity(this);
		mApp = StudentApplication.getInstance();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			isLandscape = true;
		}else{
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
		
		// Cancels the queue's requests tagged with this activity, so their responses do not arrive
		// after the screen is gone; this runs before the activity leaves the stack.
		StudentApplication.getInstance().getmRequestQueue().cancelAll(this);
		ActivityManager.getScreenManager().popActivity(this);
	}



	/**
	 * Unchecked cast: the caller's target type decides T, so a mismatched view type fails with
	 * ClassCastException at the assignment, not here.
	 */
	public <T> T getViewById(int id) {
		return (T) this.findViewById(id);
	}
	
	public void startActivityForNew(Intent in){
		startActivity(in);
		animationForNew();
	}
	
	public void animationForNew(){
		overridePendingTransition(R.anim.main_translatex100to0, R.anim.main_translatex0tof100);
	}
	public void animationForOld(){
		overridePendingTransition(R.anim.main_translatexf100to0, R.anim.main_translatex0to100);
	}
	
	public void animationForBottom(){
		overridePendingTransition(R.anim.main_translatey100to0, R.anim.main_translatey0tof100);
	}
	public void animationForOTop(){
		overridePendingTransition(R.anim.main_translateyf100to0, R.anim.main_translatey0to100);
	}
	
	@Override
	public void finish() {
		super.finish();
		animationForOld();
	}
	
	private Dialog baseDialog;
	/**
	 * Keeps the returned dialog so dismissDialog can close it; a later call replaces the
	 * reference, so only the latest dialog is reachable here.
	 */
	protected Dialog getDialog(){
		
		baseDialog=DialogUtil.getInstance().getDialog(this);
		return baseDialog;
	}
	protected void dismissDialog(){
		if(baseDialog!=null&&baseDialog.isShowing()){
			baseDialog.dismiss();
		}
	}
	/**
	 * finish already applies animationForOld, so the second call sets the same transition again.
	 */
	protected void backPage(){
		finish();
		animationForOld();
	}
	
	Button title_ib_left,title_ib_right;
	TextView title_tv;
	/**
	 * All four ids must exist in the current layout, and if either button is missing,
	 * setOnClickListener throws NullPointerException. Only this variant binds practice_mode.
	 */
	public void initTitleView() {
		title_ib_left = getViewById(R.id.title_ib_left);
		title_ib_right = getViewById(R.id.title_ib_right);
		title_tv = getViewById(R.id.title_tv_text);
		practice_mode = getViewById(R.id.practice_mode);
		
		title_ib_left.setOnClickListener(this);
		title_ib_right.setOnClickListener(this);
	}
	public void initTitleView(View v) {
		title_ib_left = (Button) v.findViewById(R.id.title_ib_left);
		title_ib_right = (Button) v.findViewById(R.id.title_ib_right);
		title_tv = (TextView) v.findViewById(R.id.title_tv_text);
		
		title_ib_left.setOnClickListener(this);
		title_ib_right.setOnClickListener(this);
	}
	public void hideRightButton(){
		if(title_ib_right!=null)
		title_ib_right.setVisibility(View.GONE);
	}
	public void changeCenterText(String title){
		if(title_tv!=null)
		title_tv.setText(title);
	}
	
	public void showTitleTopic(String num){
		if(practice_mode!=null){
			practice_mode.setVisibility(View.VISIBLE);
			// Only "0" and "1" set a label; any other value shows the view with whatever text it
			// already had.
			if("0".equals(num)){
				practice_mode.setText("挑战模式");
			}else if("1".equals(num)){
				practice_mode.setText("回顾模式");
			}
		}
	}
	
	public void changeRightText(String title){
		if(title_ib_right!=null)
			title_ib_right.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_ib_left:
			leftClick();
			break;
		case R.id.title_ib_right:
			rightClick();
			break;
		}
	}
	protected void rightClick() {
	}

	protected void leftClick() {
		backPage();
	}



	/**
	 * On Back, backPage runs at key down and the event still goes to super.onKeyDown afterwards;
	 * every other key goes straight to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backPage();
		}
		return super.onKeyDown(keyCode, event);
	}
}
