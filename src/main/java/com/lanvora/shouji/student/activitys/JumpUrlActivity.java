/*
 * Shows a web page whose address arrives in the url extra, inside a WebView with JavaScript, DOM
 * storage, a database and an app cache under internal storage. A loading animation overlay sits on
 * the container from onCreate until the web client reports that the page has finished. On large
 * screens it flags the app as a tablet and locks landscape, and that flag decides which main
 * screen the back button starts when leaving.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;

import shouji.gexing.framework.utils.UiUtils;

public class JumpUrlActivity extends BaseActivity {
private FrameLayout container1;
	
	private RelativeLayout loading;
	
	private Context mContext = this;
	private AnimationDrawable animation;
	
	private String practice_mode;
	private String practiceid;
	private String courseid;
	private String goodsid;
	private String gradeid;
	private int curTopicNum;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.acticity_jumpurl);
		
		practice_mode = getIntent().getStringExtra("practice_mode");
		
		 practiceid = getIntent().getStringExtra("practiceid");
		 courseid = getIntent().getStringExtra("courseid");
		goodsid = getIntent().getStringExtra("goodsid");
		// Defaults to 1 when the extra is absent.
		curTopicNum = getIntent().getIntExtra("curTopicNum", 1);
		
		
		// Screens measured above 6 by UiUtils.getScreen mark the app as a tablet, both in the mApp
		// field and in the application singleton, and lock landscape; ispad later picks the main
		// screen opened by the back button.
		mApp.screenInches = UiUtils.getScreen(this);
			
			if (mApp.screenInches > 6) {
				mApp.ispad = true;
				StudentApplication.getInstance().setIspad(true);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			
			
			
		container1 = (FrameLayout) findViewById(R.id.container);
		// The overlay is added before the page starts loading and removed from onPageFinished.
		addLoading();
		
		final String jumpurl = getIntent().getStringExtra("url");
		
		final WebView webview = (WebView) findViewById(R.id.webView);
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Cached copies are used whenever present, even if expired; the network is used only on a
		// cache miss.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		// The DOM database and the app cache share one directory under internal files storage.
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
		
		webview.getSettings().setDatabasePath(cacheDirPath);
		webview.getSettings().setAppCachePath(cacheDirPath);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setAppCacheEnabled(true);
		// 8 * 1024 * 1024 = 8,388,608 bytes is the starting app-cache cap; MyWebChromeClient
		// raises the quota when it is reached.
		webview.getSettings().setAppCacheMaxSize(8*1024*1024);

		webview.getSettings().setAllowContentAccess(true);
		
		
		webview.setWebChromeClient(new MyWebChromeClient());
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				removeLoading();
			}
		});
		
		// setWebViewClient keeps only the latest client, so this one is in effect: links load
		// inside this WebView and onPageFinished removes the overlay.
		webview.setWebViewClient(new webViewClient());
		
		webview.loadUrl(jumpurl);
		
		final TextView title_tv_text = (TextView) findViewById(R.id.title_tv_text);
		title_tv_text.setText("星河书院");
		final Button title_ib_right = (Button) findViewById(R.id.title_ib_right);
		
		// The right title button is hidden only for logged-in users; otherwise its layout state is
		// left as is.
		if (StudentApplication.getInstance().islogin()) {
			if(title_ib_right!=null){
				title_ib_right.setVisibility(View.GONE);
				
				
			}
		}
		
		findViewById(R.id.title_ib_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// One fixed address just closes; every other page starts a main screen
						// chosen by ispad before closing.
						if("http://www.school.example/mobileStudent/scoreDesc".equals(jumpurl)){
							finish();
						}else {
							Intent it;
							if(mApp.ispad){
								it= new Intent(JumpUrlActivity.this, LandMainActivity.class);
							}else {
								it= new Intent(JumpUrlActivity.this, MainActivity.class);
							}
							
							startActivityForNew(it);
							finish();
						}
					}
				});
	}
	
	 @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	    	super.onConfigurationChanged(newConfig);
			setContentView(R.layout.acticity_jumpurl);
	    }
	
	/**
	 * Inflates the overlay once and reuses it on later calls; the animation start is posted to the
	 * image view's queue so it runs after the current UI work rather than inline.
	 */
	public void addLoading() {
		if(mContext!=null){
			if (loading == null) {
				loading = (RelativeLayout) LayoutInflater.from(
						mContext).inflate(R.layout.main_dialog, null);
				if (loading == null)
					return;
				ImageView imageView = (ImageView) loading
						.findViewById(R.id.loading);
				animation = (AnimationDrawable) mContext.getResources()
						.getDrawable(R.drawable.lanvora_progress_dialog);
				 
				imageView
						.setImageDrawable(animation);

				// Binding the callback and making the drawable visible with restart lets it
				// invalidate the image view as frames change.
				animation.setCallback(imageView);
				animation.setVisible(true, true);

				imageView.post(new Runnable() {
					@Override
					public void run() {
						animation.start();
					}
				});
			}
			
			container1.addView(loading);
		}
	
	}
	
	public void removeLoading() {
		// Posting to the main looper lets callers on any thread remove the overlay; removeView
		// does nothing when the overlay is not currently a child.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				if (container1 != null) {
					container1.removeView(loading);
				}

			}
		});
	}

	
	/**
	 * Loads each followed link in this same WebView, returning true so the system does not hand it
	 * elsewhere, and clears the overlay once a page finishes.
	 */
	private class webViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			removeLoading();
		}
	}
/**
 * Doubles the requested space: needing 3 MB grants a 6 MB quota, so the cache keeps growing past
 * the 8 MB start.
 */
private class MyWebChromeClient extends WebChromeClient {  
	        @Override  
	        public void onReachedMaxAppCacheSize(long spaceNeeded,  
	                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {  
	            quotaUpdater.updateQuota(spaceNeeded * 2);  
	        }  
	    }  
	 
	
}
