/*
 * Shows the page from the extra "url" in a WebView with JavaScript and DOM storage on, switching
 * to landscape when "island" is true. Before loading, synCookies copies the app's login cookies
 * into the WebView cookie store, or clears the store when the user is logged out. Links open
 * inside the same WebView, the progress bar follows page loading, and the page title becomes the
 * screen title. The back key steps through the web history before leaving the screen.
 */
package com.lanvora.shouji.student.activitys;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.constant.Constant;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 网页(活动、购买、充值)：extra "url" 为地址，"island" 为true时横屏。
 * 离开时以RESULT_OK返回，为购买或充值而打开它的页面据此重新获取数据。
 */
public class WebViewActivity extends BaseActivity {
	private WebView webview;
	private ProgressBar progressbar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is requested before setContentView, so the layout is built for the
		// orientation it will be shown in.
		if (getIntent().getBooleanExtra("island", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.activity_webview);
		initTitleView();
		hideRightButton();
		changeCenterText("");

		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressbar.setProgress(newProgress);
				// For example, at 40 the bar is visible and shows 40; at 100 it is hidden.
				progressbar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				changeCenterText(title);
			}
		});

		// With no url extra, nothing is loaded and only the empty WebView shows.
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			synCookies(url);
			webview.loadUrl(url);
		}
	}

	/**
	 * 网页使用与接口相同的登录cookie
	 */
	@SuppressWarnings("deprecation")
	private void synCookies(String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (mApp.islogin()) {
			List<Cookie> cookies = mApp.getCookie();
			// Each login cookie is set on the page url as name=value; the COOKIE_KEY entry
			// carrying mobilecookie is set after them.
			for (int i = 0; i < cookies.size(); i++) {
				cookieManager.setCookie(url, cookies.get(i).getName() + "="
						+ cookies.get(i).getValue());
			}
			cookieManager.setCookie(url, Constant.COOKIE_KEY + "=" + mApp.mobilecookie);
		} else {
			// When logged out, every stored cookie is removed, so the page gets no cookies from an
			// earlier session.
			cookieManager.removeAllCookie();
		}
	}

	@Override
	protected void backPage() {
		// The result is set before the finish inside super.backPage, so the calling screen
		// receives RESULT_OK.
		setResult(RESULT_OK);
		super.backPage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 网页内能后退时先后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		webview.destroy();
		super.onDestroy();
	}
}
