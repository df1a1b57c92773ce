/*
 * Shows a challenge exercise as a web page in a WebView and keeps the student's progress in local
 * tables. onCreate builds the per-user DAOs. findViews then turns the intent extras into the page
 * URL and loads it, with cookies copied from the application, when the device is online or the
 * practice has been downloaded. The page reports each event as JSON through the "exerciseclass"
 * JavaScript bridge. setInfo sorts these by type code: it writes action and water rows, uploads
 * answers when online, and stores per-topic results and the next topic number when offline. Upload
 * outcomes go back to the page by calling its named callback with '1' or '0'.
 */
package com.lanvora.shouji.student.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.TopicAnswerModel;
import com.lanvora.shouji.student.bean.TopicBackListModel;
import com.lanvora.shouji.student.bean.TopicBackModel;
import com.lanvora.shouji.student.bean.TopicModel;
import com.lanvora.shouji.student.db.TopicActionDAO;
import com.lanvora.shouji.student.db.TopicDownloadDAO;
import com.lanvora.shouji.student.db.TopicResultDAO;
import com.lanvora.shouji.student.db.TopicWaterDAO;
import com.lanvora.shouji.student.fragment.CourseInfoFragment3;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.QGAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.NetworkUtils;
import shouji.gexing.framework.utils.UiUtils;

/**
 * ChallengeExercisesActivity
 * 
 * 挑战作业
 */
public class ChallengeExercisesActivity extends BaseActivity {
	/**
	 * goodsid, courseid and practiceid start from the intent, and each message in mode "0"
	 * overwrites them. gradeid and subjectid are set only from messages, so they are still null if
	 * a type "5" message arrives first.
	 */
	private String goodsid;
	private String practiceid;
	private String courseid;
	/**
	 * "0" is after-class practice and "1" is exam or answer-viewing mode. It switches to "1" on
	 * the submit signal, or on destroy when the last topic was reached.
	 */
	private String practice_mode;
	private String uid;
	private String gradeid;
	private String subjectid;
	private LinearLayout ll_notopic;

	private Context mContext;

	private FrameLayout container;
	private AnimationDrawable animation;
	private RelativeLayout loading;

	WebView webview;
	private String url;
	/**
	 * These three per-topic counters are reset by each type "1" message and written into the
	 * offline result row.
	 */
	String isViewAnswer = "0";// 是否查看答案；0：未看；1：看过答案
	int tipsCount = 0;// 看提示的次数
	int errorsCount = 0;
	/**
	 * Online this stays 0 until an upload message sets it; offline it comes from the "curTopicNum"
	 * extra. onDestroy compares it with totalTopicNum.
	 */
	private int curTopicNum;
	private int totalTopicNum;

	private TopicActionDAO topicActionDao;
	private TopicWaterDAO topicWaterDao;
	private TopicDownloadDAO topicDownloadDao;
	private TopicResultDAO topicResultDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_exercises);
		mContext = this;
		uid = mApp.uid;
		mApp.screenInches = UiUtils.getScreen(this);
		// A screen size above 6 marks the device as a pad, both on the application field and
		// through the singleton, and forces landscape.
		if (mApp.screenInches > 6) {
			mApp.ispad = true;
			StudentApplication.getInstance().setIspad(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置横屏
		}
		// Every DAO is scoped to uid, so uid must be read before they are built.
		topicActionDao = new TopicActionDAO(mContext, uid);
		topicWaterDao = new TopicWaterDAO(mContext, uid);
		topicDownloadDao = new TopicDownloadDAO(mContext, uid);
		topicResultDao = new TopicResultDAO(mContext, uid);
		findViews();
	}

	private void findViews() {
		container = (FrameLayout) findViewById(R.id.container);
		webview = (WebView) findViewById(R.id.webView);
		initTitleView();
		hideRightButton();
		changeCenterText(getString(R.string.str_challenge_exercises));
		ll_notopic = (LinearLayout) findViewById(R.id.ll_notopic);
		// initData fills practice_mode and url, which the next two calls read.
		initData();
		showTitleTopic(practice_mode);
		setCache();
	}

	private void initData() {
		practice_mode = getIntent().getStringExtra("practice_mode");
		practiceid = getIntent().getStringExtra("practiceid");
		courseid = getIntent().getStringExtra("courseid");
		goodsid = getIntent().getStringExtra("goodsid");
		// Stays 1 until the page reports a non-empty total topic count.
		totalTopicNum = 1;
		// Online always opens the first topic. Offline, a stored topic above 1 is added as a
		// fragment, so curTopicNum 3 gives "...&goodsid=G#3" and resumes there, while 1 or a
		// missing extra gives no fragment.
		if (NetworkUtils.hasNetWork(mContext)) {
			url = "http://www.learnsite.example/mobileStudent/practice?practiceid=" + practiceid + "&courseid="
					+ courseid + "&goodsid=" + goodsid;
		} else {
			curTopicNum = getIntent().getIntExtra("curTopicNum", 1);
			if (curTopicNum <= 1) {
				url = "http://www.learnsite.example/mobileStudent/practice?practiceid=" + practiceid + "&courseid="
						+ courseid + "&goodsid=" + goodsid;
			} else {
				url = "http://www.learnsite.example/mobileStudent/practice?practiceid=" + practiceid + "&courseid="
						+ courseid + "&goodsid=" + goodsid + "#" + curTopicNum;
			}
		}

	}

	/**
	 * Online the page always loads. Offline it loads only if topicDownloadDao.find reports the
	 * practice as downloaded; otherwise the WebView container is hidden and the no-topic layout is
	 * shown.
	 */
	private void setCache() {
		if (NetworkUtils.hasNetWork(mContext)) {
			addLoading();
			initWebView();
		} else if (!NetworkUtils.hasNetWork(mContext)) {
			if (topicDownloadDao.find(goodsid, courseid, practiceid, mApp.uid) == false) {
				container.setVisibility(View.GONE);
				ll_notopic.setVisibility(View.VISIBLE);
			} else {
				addLoading();
				initWebView();
			}
		}
	}

	@SuppressLint({ "JavascriptInterface", "NewApi" })
	private void initWebView() {
		// LOAD_CACHE_ELSE_NETWORK, together with DOM storage, the database and the app cache under
		// files/webcache, lets a page that was cached before replay offline. 8388608 bytes is an 8
		// MiB app cache cap.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存，没有缓存时才请求网络
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
		webview.getSettings().setDatabasePath(cacheDirPath);
		webview.getSettings().setAppCachePath(cacheDirPath);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setAppCacheMaxSize(8388608L);
		webview.getSettings().setAllowContentAccess(true);
		// MyWebChromeClient raises the app cache quota whenever it fills.
		webview.setWebChromeClient(new MyWebChromeClient());// // 让JS提示框可用
		// Every link is reloaded inside this WebView instead of an external browser. Each finished
		// page load removes the loading overlay.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				onFinish();
			}

		});
		webview.getSettings().setLightTouchEnabled(false);
		// Page scripts reach the bridge methods under the name "exerciseclass".
		webview.addJavascriptInterface(new ChanllengeExercisesJSToAndroid(), "exerciseclass");
		webview.getSettings().setBlockNetworkImage(false);
		// Cookies are synced before loadUrl so that the first request already carries the login
		// session.
		synCookies(this, url);
		webview.loadUrl(url);
	}

	// 同步一下cookie
	@SuppressWarnings("deprecation")
	public static void synCookies(Context context, String url) {
		// When logged in, each stored cookie is copied as name=value with a fixed domain, and no
		// path or expiry is kept. When logged out, all WebView cookies are cleared instead.
		if (StudentApplication.getInstance().islogin()) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			List<Cookie> cookies = StudentApplication.getInstance().getCookie();
			for (int i = 0; i < cookies.size(); i++) {
				cookieManager.setCookie(url, cookies.get(i).getName() + "=" + cookies.get(i).getValue()
						+ "; Domain=.learnsite.example; ");
			}
		} else {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		}
	}

	/**
	 * Bridge methods are called on a WebView background thread rather than the UI thread, which is
	 * why setInfo posts its WebView calls.
	 */
	private class ChanllengeExercisesJSToAndroid {
		public ChanllengeExercisesJSToAndroid() {

		}

		@JavascriptInterface
		public void goScoreRule() {

		}

		@JavascriptInterface
		public String getPracticeMode() {
			return practice_mode;
		}

		/**
		 * setInfo handles one JSON event from the page, and its type code picks the branch: "1"
		 * start, "2" hint, "3" view answer, "4" answer, "5" submit. Null or empty json is ignored
		 * completely.
		 */
		@JavascriptInterface
		public void setInfo(String json) {
			ArrayList<TopicAnswerModel> answers = (ArrayList<TopicAnswerModel>) topicResultDao.getAnswerOfTopicDesc(uid,
					goodsid, courseid, practiceid);

			if (json != null && !"".equals(json)) {
				final TopicModel exerceise = GsonToList(json);
				String totalnum = exerceise.getTotalTopicNum();
				if (totalnum != null && !"".equals(totalnum)) {
					// Throws NumberFormatException if the page sends a non-numeric total.
					totalTopicNum = Integer.parseInt(totalnum);
				}
				TopicAnswerModel answer = new TopicAnswerModel();
				if ("0".equals(practice_mode)) { // 课后练习
					topicActionDao.findAllExercises();
					// The submit signal switches to mode "1", resets the stored topic to 1, opens
					// the answer screen and returns the new mode to the caller under
					// PRACTICE_MODE. The return skips the offline result saving below.
					if ("5".equals(exerceise.getType())) { // 收到提交信号，切换为查看答案模式并跳转到答案页面
						practice_mode = "1";
						topicDownloadDao.update(goodsid, courseid, practiceid, practice_mode, uid, 1);
						Intent it = new Intent(ChallengeExercisesActivity.this, ShowTopicAnswerActivity.class);
						it.putExtra("courseid", courseid);
						it.putExtra("goodsid", goodsid);
						it.putExtra("practiceid", practiceid);
						it.putExtra("gradeid", gradeid);
						it.putExtra("subjectid", subjectid);
						startActivityForNew(it);

						Intent it2 = new Intent();
						it2.putExtra("practice_mode", practice_mode);
						setResult(CourseInfoFragment3.PRACTICE_MODE, it2);
						finish();
						return;
					} else {
						// The water row must be added first, because addDataToActionDB looks up
						// that row's id to link the action.
						if ("1".equals(exerceise.getType())) { // 收到开始作答的信号,把此题放进TopicWaterDAO的表里
							addTataToWaterTable(exerceise);
							isViewAnswer = "0";
							tipsCount = 0;
							errorsCount = 0;
						}
						addDataToActionDB(exerceise);
						// These ids are taken from the message, so later uploads, DAO updates and
						// result rows use the page's ids.
						courseid = exerceise.getCoursId();
						goodsid = exerceise.getGoodsId();
						practiceid = exerceise.getPracticeId();

						gradeid = exerceise.getGradeId();
						subjectid = exerceise.getSubjectId();

						// Hints are counted only while offline.
						if ("2".equals(exerceise.getType())) { // 如果收到查看提示的信号,看了几次提示就要把几加一
							if (!Utils.hasNet(ChallengeExercisesActivity.this)) {
								tipsCount++;
							}
						}

						// Online, the answer is uploaded and the page learns the outcome later.
						// Offline, the page is told '1' at once and the next topic number is
						// stored, wrapping after the last: current 2 of 5 stores 3, and current 5
						// of 5 gives 6 > 5, so it stores 1.
						if ("4".equals(exerceise.getType())) { // 如果收到答题信号,把题目数据与答案数据上传服务器同时在经过网络后将题目数据与答案数据全部删除
							if (Utils.hasNet(ChallengeExercisesActivity.this)) {
								curTopicNum = exerceise.getCurTopicNum();
								uploadChoiceExerciseImpl(exerceise);
							} else {
								// Below API 19 the WebView is called directly. From API 19 on,
								// WebView calls must come from its own thread, so the work is
								// posted.
								if (android.os.Build.VERSION.SDK_INT < 19) {
									String callname = exerceise.getCallback();
									webview.loadUrl("javascript:" + callname + "('" + 1 + "')");
									int curnum = exerceise.getCurTopicNum() + 1;
									if (curnum > totalTopicNum) {
										curnum = 1;
									}
									topicDownloadDao.update(goodsid, courseid, practiceid, practice_mode, uid, curnum);

								} else {
									webview.post(new Runnable() {
										@Override
										public void run() {
											String callname = exerceise.getCallback();
											webview.loadUrl("javascript:" + callname + "('" + 1 + "')");
											int curnum = exerceise.getCurTopicNum() + 1;
											if (curnum > totalTopicNum) {
												curnum = 1;
											}
											topicDownloadDao.update(goodsid, courseid, practiceid, practice_mode, uid,
													curnum);
										}
									});
								}

								// A wrong answer, where isRight is "0", adds to errorsCount only
								// while offline.
								if ("0".equals(exerceise.getIsRight())) {
									errorsCount++;
								}

							}
						}

						// Viewing an answer is handled only when the page supplies a callback
						// name. isViewAnswer becomes "1" only on the offline path.
						if ("3".equals(exerceise.getType())) { // 查看答案数据信息，有网络时上传后再删除
							if (exerceise.getCallback() != null && !"".equals(exerceise.getCallback())) {
								if (Utils.hasNet(ChallengeExercisesActivity.this)) {
									curTopicNum = exerceise.getCurTopicNum();
									uploadChoiceExerciseImpl(exerceise);
								} else {
									if (android.os.Build.VERSION.SDK_INT < 19) {
										String callname = exerceise.getCallback();
										webview.loadUrl("javascript:" + callname + "('" + 1 + "')");
										int curnum = exerceise.getCurTopicNum() + 1;
										if (curnum > totalTopicNum) {
											curnum = 1;
										}
										topicDownloadDao.update(goodsid, courseid, practiceid, practice_mode, uid,
												curnum);
										TopicModel kaoshi = topicDownloadDao.findTopicWater(goodsid, courseid,
												practiceid, uid);
										if (kaoshi != null) {
											kaoshi.getCurTopicNum();
										}
									} else {
										webview.post(new Runnable() {
											@Override
											public void run() {
												String callname = exerceise.getCallback();
												webview.loadUrl("javascript:" + callname + "('" + 1 + "')");
												int curnum = exerceise.getCurTopicNum() + 1;
												if (curnum > totalTopicNum) {
													curnum = 1;
												}
												topicDownloadDao.update(goodsid, courseid, practiceid, practice_mode,
														uid, curnum);
											}
										});
									}
									isViewAnswer = "1";
								}
							}
						}
					}
				} else if ("1".equals(practice_mode)) {// 考试练习
					// In mode "1" only the submit signal matters. It shows a notice whose button
					// closes the screen.
					if ("5".equals(exerceise.getType())) {
						new QGAlertDialog(mContext).setTitle(R.string.app_name)
								.setMessage(R.string.donetopic)
								.setOkButton(R.string.button_iknow, new QGAlertDialog.OnClickListener() {

									@Override
									public void OnClick() {
										finish();
									}

								}).show();
					}
				}

				// Offline in mode "0", every message with a current topic in range upserts that
				// topic's result row.
				if (Utils.hasNet(ChallengeExercisesActivity.this) == false && "0".equals(practice_mode)) {// 把结果信息保存数据库
					// Without a total, the range check falls back to the current topic itself. For
					// example, current 4 with no total passes, while current 0 never passes.
					int totalnums = exerceise.getCurTopicNum();

					if (exerceise.getTotalTopicNum() != null) {
						totalnums = Integer.parseInt(exerceise.getTotalTopicNum());
					}
					if (exerceise.getCurTopicNum() <= totalnums && exerceise.getCurTopicNum() > 0) {
						answer.setUid(uid);
						answer.setGradeid(gradeid);
						answer.setSubjectid(subjectid);
						answer.setGoodsid(goodsid);
						answer.setCourseid(courseid);
						answer.setPracticeid(practiceid);
						answer.setTopicNum(exerceise.getCurTopicNum() + "");
						answer.setTipsCount(tipsCount + "");
						answer.setIsViewAnswer(isViewAnswer);
						answer.setErrorNum(errorsCount);
						answer.setQgNum(exerceise.getQgnum());
						// Rows are keyed by user, goods, course, practice and topic number. An
						// existing row gets its counts overwritten; otherwise a new row is added.
						if (topicResultDao.find(uid, goodsid, courseid, practiceid, exerceise.getCurTopicNum() + "")) {
							topicResultDao.update(uid, goodsid, courseid, practiceid, exerceise.getCurTopicNum() + "",
									tipsCount + "", errorsCount, isViewAnswer, exerceise.getQgnum());
						} else {
							topicResultDao.addTopicResult(answer);
						}
					}

				}

			}
		}

		/**
		 * Gson maps the JSON fields onto TopicModel. Malformed JSON makes fromJson throw.
		 */
		public TopicModel GsonToList(String json) {// 解析收到的题目信息
			Gson gson = new Gson();
			TopicModel ExerceiseAction = gson.fromJson(json, TopicModel.class);
			return ExerceiseAction;
		}

	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Sets the new quota to twice the space requested, so a request for 1 MB grants 2 MB.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	public void uploadChoiceExercise(final TopicModel exerceise, final UploadImpl upload) {// 上传答案信息
		// Finds the topic's water row id and collects every action row linked to it. These are
		// sent as a single batch with the "1" argument. getId is called on the lookup result
		// directly, so a water row for the topic must exist.
		int insertid = topicWaterDao.findTopicWater(exerceise.getGradeId(), exerceise.getSubjectId(),
				exerceise.getGoodsId(), exerceise.getCoursId(), exerceise.getPracticeId(), exerceise.getTopicId())
				.getId();

		ArrayList<TopicModel> actions = (ArrayList<TopicModel>) topicActionDao.getAllActiconOfTopic(
				exerceise.getGradeId(), exerceise.getSubjectId(), exerceise.getGoodsId(), exerceise.getCoursId(),
				insertid);
		ArrayList<ArrayList<TopicModel>> lists = new ArrayList<ArrayList<TopicModel>>();
		lists.add(actions);
		DebugUtils.error("DBtest:" + lists.size());
		QGHttpRequest.getInstance().uploadTopicData(mContext, "1", lists,
				new QGHttpHandler<TopicBackListModel>(mContext, true) {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						upload.uploadFail();
					}

					@Override
					public void onGetDataSuccess(TopicBackListModel data) {
						// Success requires a non-empty practice data list in which every result is
						// "ok". A null response, an empty list or any other result reports
						// failure.
						if (data != null && !"".equals(data)) {
							ArrayList<TopicBackModel> datas = (ArrayList<TopicBackModel>) data.getPracticeDatas();
							if (datas != null && datas.size() > 0) {
								boolean allOk = true;
								for (int i = 0; i < datas.size(); i++) {
									String result = datas.get(i).getResult();
									if ("ok".equals(result)) {
									} else {
										allOk = false;
									}
								}
								// The page is told of success before the local action rows for the
								// topic are deleted.
								if (allOk) {
									upload.uploadSuccess(true);
									deleteDbByAllIds(exerceise);
									return;
								}
							}
						}
						upload.uploadFail();
					}
				});

	}

	/**
	 * Passes the upload outcome to the page by calling its callback function with '1' on success
	 * and '0' on failure, on the WebView thread from API 19 on.
	 */
	public void uploadChoiceExerciseImpl(final TopicModel exerceise) {// 调用上传答案信息

		uploadChoiceExercise(exerceise, new UploadImpl() {

			@Override
			public void uploadSuccess(boolean uploadSuccess) {
				DebugUtils.error("first");
				if (android.os.Build.VERSION.SDK_INT < 19) {
					String callname = exerceise.getCallback();
					webview.loadUrl("javascript:" + callname + "('" + 1 + "')");
				} else {
					webview.post(new Runnable() {
						@Override
						public void run() {
							String callname = exerceise.getCallback();
							DebugUtils.error("two");
							webview.loadUrl("javascript:" + callname + "('" + 1 + "')");
							DebugUtils.error("three");
						}
					});
				}
			}

			@Override
			public void uploadFail() {
				if (android.os.Build.VERSION.SDK_INT < 19) {
					String callname = exerceise.getCallback();
					webview.loadUrl("javascript:" + callname + "('" + 0 + "')");
				} else {
					webview.post(new Runnable() {
						@Override
						public void run() {
							String callname = exerceise.getCallback();
							webview.loadUrl("javascript:" + callname + "('" + 0 + "')");
						}
					});
				}
			}
		});
	}

	/**
	 * The callback pair that uploadChoiceExercise reports through.
	 */
	interface UploadImpl {
		public void uploadSuccess(boolean uploadSuccess);

		public void uploadFail();

	}

	/**
	 * Stamps the current uid, inserts the action row, then writes the id of the topic's water row
	 * onto it. This relies on a type "1" message having created that water row earlier.
	 */
	public void addDataToActionDB(TopicModel exerceise) {// 数据添加到动作表
		exerceise.setUid(uid);
		topicActionDao.addTopicAction(exerceise);
		int insertid = topicWaterDao.findTopicWater(exerceise.getGradeId(), exerceise.getSubjectId(),
				exerceise.getGoodsId(), exerceise.getCoursId(), exerceise.getPracticeId(), exerceise.getTopicId())
				.getId();
		topicActionDao.update(exerceise.getGradeId(), exerceise.getSubjectId(), exerceise.getGoodsId(),
				exerceise.getCoursId(), exerceise.getPracticeId(), exerceise.getTopicId(), insertid);
	}

	/**
	 * Inserts the water row, reads back its id, and writes that id onto both the water row and the
	 * topic's action rows.
	 */
	private void addTataToWaterTable(TopicModel exerceise) {// 数据添加到水表
		topicWaterDao.addTopicWater(exerceise);
		int insertid = topicWaterDao.findTopicWater(exerceise.getGradeId(), exerceise.getSubjectId(),
				exerceise.getGoodsId(), exerceise.getCoursId(), exerceise.getPracticeId(), exerceise.getTopicId())
				.getId();
		topicWaterDao.update(exerceise.getGradeId(), exerceise.getSubjectId(), exerceise.getGoodsId(),
				exerceise.getCoursId(), exerceise.getPracticeId(), exerceise.getTopicId(), insertid);
		topicActionDao.update(exerceise.getGradeId(), exerceise.getSubjectId(), exerceise.getGoodsId(),
				exerceise.getCoursId(), exerceise.getPracticeId(), exerceise.getTopicId(), insertid);
	}

	// 添加页面加载的加载条控件
	public void addLoading() {
		// The overlay is inflated and its frame animation set up only once, then reused. Each call
		// attaches it to the container. The animation starts in a post so that it begins after the
		// image view is attached.
		if (mContext != null) {
			if (loading == null) {
				loading = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.main_dialog, null);
				if (loading == null) {
					return;
				}
				ImageView imageView = (ImageView) loading.findViewById(R.id.loading);
				animation = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.lanvora_progress_dialog);
				imageView.setImageDrawable(animation);
				animation.setCallback(imageView);
				animation.setVisible(true, true);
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

	// 页面全部加载完毕
	public void onFinish() {// 隐藏加载框
		// Runs after every finished page load, through the WebViewClient.
		removeLoading();
	}

	// 消掉页面加载的加载条控件
	public void removeLoading() {// 移走页面加载的加载条控件
		// Posted to the main looper so that callers on any thread can remove the overlay.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (container != null)
					container.removeView(loading);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Deletes the topic's action rows for this user once the server accepted them all.
	 */
	public void deleteDbByAllIds(TopicModel exerceise) {
		topicActionDao.deleteDbByAllIds(exerceise.getGradeId(), exerceise.getSubjectId(), exerceise.getGoodsId(),
				exerceise.getCoursId(), exerceise.getTopicId(), uid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving while on the last topic switches the practice to mode "1" and resets the stored
		// topic to 1. Online with no upload yet, curTopicNum 0 differs from totalTopicNum 1, so
		// nothing is written.
		if (curTopicNum == totalTopicNum) {
			practice_mode = "1";
			topicDownloadDao.update(goodsid, courseid, practiceid, practice_mode, uid, 1);
		}
	}

}
