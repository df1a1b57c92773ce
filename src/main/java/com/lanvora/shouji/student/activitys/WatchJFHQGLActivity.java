/*
 * Shows a fixed web page explaining how points are earned, in a WebView covered by an animated
 * loading overlay. onCreate first checks whether the screen is over six inches, and if so marks
 * the app as a tablet and forces landscape. It then builds the views, attaches the overlay and
 * starts the page load, in that order because the overlay needs the container and the finished
 * load removes the overlay. Links stay inside the WebView, and each finished page removes the
 * overlay on the main thread.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;

import shouji.gexing.framework.utils.UiUtils;

/**
 * 观看积分获取攻略
 *
 */
public class WatchJFHQGLActivity extends BaseActivity{
private AnimationDrawable animation;
	private Context mContext = this;
	private RelativeLayout loading;
	private FrameLayout container;
	private WebView wview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_jfhqgl);
		mApp.screenInches = UiUtils.getScreen(this);
		// The UiUtils.getScreen result is compared with 6. Above that, both the app field and the
		// application singleton are marked as a tablet.
		if (mApp.screenInches > 6) {
			mApp.ispad = true;
			StudentApplication.getInstance().setIspad(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		initView();
		addLoading();
		initData();
		
	}
	private void initData() {
		getIntent().getStringExtra("url");
		String url = "http://www.studyapp.example/mobileStudent/qgnumList";
		WebSettings wSet = wview.getSettings();
		// Settings and the client are set before loadUrl so the first page already uses them and
		// its completion reaches removeLoading.
		wSet.setJavaScriptEnabled(true);
		wSet.setAllowFileAccess(true);
		wview.setWebViewClient(new webViewClient());
		wview.loadUrl(url);
		
		if(url == null||"".equals(url)){
			removeLoading();
		}
	}
	private void initView() {
		container = (FrameLayout) findViewById(R.id.container);
		wview = (WebView) findViewById(R.id.webView_jifen);
		
		findViewById(R.id.title_ib_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title_tv = (TextView) findViewById(R.id.title_tv_text);
		title_tv.setText("如何获取积分");
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
	}
	public void addLoading() {
		if (mContext != null) {
			// The overlay is inflated only once and then reused; later calls just add it to the
			// container again.
			if (loading == null) {
				loading = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.main_dialog, null);
				if (loading == null) {
					return;
				}
				ImageView imageView = (ImageView) loading.findViewById(R.id.loading);
				animation = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.lanvora_progress_dialog);
				imageView.setImageDrawable(animation);
				// The callback ties the animation to the image view so each frame redraws it.
				animation.setCallback(imageView);
				animation.setVisible(true, true);
				// 通过post在视图上启动动画
				imageView.post(new Runnable() {
					@Override
					public void run() {
						animation.start();
					}
				});
			}
			container.addView(loading);
		}
	}

	/**
	 * 移除loading
	 */
	public void removeLoading() {
		// Posting to the main looper lets removeLoading be called from WebView callbacks or any
		// other thread, since views may only be changed on the main thread.
		Handler _Handler = new Handler(Looper.getMainLooper());
		_Handler.post(new Runnable() {
			@Override
			public void run() {
				if (container != null) {
					container.removeView(loading);
				}
			}
		});

	}
	/**
	 * 在WebView内打开链接，页面加载完成后移除loading
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// This runs for each finished page, including pages reached by following links.
			removeLoading();
		}
	}
}
