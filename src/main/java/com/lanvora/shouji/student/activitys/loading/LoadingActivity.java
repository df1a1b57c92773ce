/*
 * Splash screen that classifies the device, then waits a fixed three seconds and opens either the
 * tutorial or the main screen. A screen size above 6.0 inches marks the app as running on a pad
 * and locks the screen to landscape; that flag later picks the landscape or portrait main
 * activity. The stored isFirst flag, which defaults to true when nothing is saved, chooses between
 * the two destinations. It is set to false as soon as the tutorial is chosen, so later launches go
 * straight to the main screen.
 */
package com.lanvora.shouji.student.activitys.loading;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.UiUtils;

/**
 * 启动页Activity
 */
public class LoadingActivity extends BaseActivity {
    /**
     * One-shot timer that delays navigation; onDestroy cancels it, so leaving early stops the
     * delayed jump.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugUtils.debug("LoadingActivity  on create------");

        /*设置屏幕空间*/
        mApp.screenInches = UiUtils.getScreen(this);
        // For example 7.0 inches sets ispad, while 5.5 leaves it unchanged.
        if (mApp.screenInches > 6.0) {
            mApp.ispad = true;
            StudentApplication.getInstance().setIspad(true);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_loading);
        //判断是否是第一次未开启或者是用户清除了本APP的缓存,这样就进行这两步的配置:
        /**
         *   1.如果不是第一次进入，就直接切换到主页面
         *   2.如果是第一次，那么就跳转到介绍界面
         */
        mApp.isFirst = SpUtils.getFromLocal(LoadingActivity.this, "isFirst", Boolean.valueOf(true)).booleanValue();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the timer thread after this single run.
                timer.cancel();
                if (mApp.isFirst) {
                    // Saved before leaving, so a later launch reads false and skips the tutorial.
                    SpUtils.saveToLocal(LoadingActivity.this, "isFirst", Boolean.valueOf(false));
                    goToTips();
                } else {
                    goToMain();
                }
            }
        }, 3000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_loading);
    }

    /**
     * 切换到主要的Activity
     */
    public void goToMain() {
        Intent mIntent = null;
        if (mApp.ispad) {
            mIntent = new Intent(LoadingActivity.this, LandMainActivity.class);
        } else {
            mIntent = new Intent(LoadingActivity.this, MainActivity.class);
        }
        // goToMain and goToTips both finish this activity after starting the next one, so back
        // does not return to the splash.
        startActivityForNew(mIntent);
        finish();
    }

    /**
     * 切换到新手教程Activity
     */
    public void goToTips() {
        Intent intent = new Intent(LoadingActivity.this, TipsActivity.class);
        intent.putExtra("ispad", mApp.ispad);
        startActivityForNew(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
