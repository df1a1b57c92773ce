/*
 * Shows a paged list of leave-messages for one home user and lets the viewer post a new message
 * there or reply under an existing one. onResume swaps in a fresh infolist and loads the first
 * page, and pull-to-refresh either restarts from the top or fetches the page after the last loaded
 * post id. commemntData picks the posting path from isReplyMessage: getCommitData puts a new
 * message at the top, while getCreateCommentData adds a reply to the comments of the post matching
 * post_Uid. Both paths share isSend and the commit button's enabled state, so only one submission
 * runs at a time.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.adapter.LeaveMsgItemAdapter;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.LeaveWorldListItem;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.FaceView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.SpUtils;
import shouji.gexing.framework.utils.StringUtils;

public class LeaveMsgItemActivity extends BaseActivity implements OnClickListener {
	private PullToRefreshListView listView;
	private LeaveMsgItemAdapter adapter;
	/**
	 * Replaced rather than cleared on resume and pull-down, so getData can tell by identity that a
	 * response belongs to an older list.
	 */
	private List<LeaveWorldListItem> infolist;
	private EditText commiText;
	private Button commit;
	private String homeId;
	private InputMethodManager mInputMethodManager;
	/**
	 * Sent to the server as a string, e.g. "20".
	 */
	private int pageSize = 20;
	private LinearLayout ll_face_page;
	private ImageView qq;
	/**
	 * Reply target passed to CreateComment; this class only reads it.
	 */
	public String to_uid = "";

	public String post_Uid = "";
	/**
	 * True while no submission is in flight; both submit methods set it false before the request
	 * and back to true on success or failure.
	 */
	public boolean isSend = true;
	/**
	 * When true, the commit button sends a reply to to_uid/post_Uid instead of a new message on
	 * homeId.
	 */
	public boolean isReplyMessage = false;
	private String usernameString;
	private FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_msg);
		initData();
		initView();
		setListeners();
	}

	private void initData() {
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		Intent itIntent = getIntent();
		homeId = itIntent.getStringExtra("homeId");
		// With no target user given, the page becomes the viewer's own, which initView turns
		// read-only.
		if (StringUtils.isEmpty(homeId)) {
			homeId = mApp.uid;
		}
		usernameString = itIntent.getStringExtra("name");
		if (StringUtils.isEmpty(usernameString)) {
			usernameString = "";
		}

	}

	/**
	 * 根据登录状态设置输入框提示
	 */
	private void isLogin() {
		boolean islogin = StudentApplication.getInstance().islogin();
		if (!islogin) {
			commiText.setHint("登录后才可以发表留言哦");
		} else {
			commiText.setHint("给" + usernameString + "留言");
		}
	}

	public void initView() {
		container = (FrameLayout) findViewById(R.id.container);
		findViewById(R.id.back).setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.msgs);
		qq = (ImageView) findViewById(R.id.btn_face_img);
		qq.setOnClickListener(this);
		commit = (Button) findViewById(R.id.commit);
		commiText = (EditText) findViewById(R.id.leave_message);
		// On one's own page the field gets no input type and no click listener, and commemntData
		// refuses non-reply posts.
		if (homeId.equals(mApp.uid)) {
			commiText.setInputType(InputType.TYPE_NULL);
			commiText.setHint("不能给自己留言哦");
		} else {
			commiText.requestFocus();
			commiText.setOnClickListener(this);
			isLogin();
		}
		commit.setOnClickListener(this);
		// 表情面板
		ll_face_page = (LinearLayout) findViewById(R.id.ll_face_page);
		ll_face_page.addView(new FaceView(this, commiText));
		adapter = new LeaveMsgItemAdapter(this, infolist, ll_face_page, qq, commiText);
		// Both pull directions are enabled; setListeners tells them apart through getCurrentMode.
		listView.setMode(Mode.BOTH);
		listView.setAdapter(adapter);

	}

	public void setListeners() {
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
					// A new instance makes any still-pending getData response for the old list be
					// discarded.
					infolist = new ArrayList<LeaveWorldListItem>();// 下拉刷新清空
					getData(false);
				} else if (listView.getCurrentMode() == Mode.PULL_FROM_END) {// 上拉加载更多
					// infolist is kept, so getData uses the last loaded post id as the cursor for
					// the next page.
					getData(false);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			backPage();
			break;
		case R.id.btn_face_img:
			// Only opens the login screen if needed; the panel toggle below still runs either way.
			goToLoginFirst();
			if (ll_face_page.getVisibility() == View.GONE) {
				ll_face_page.setVisibility(View.VISIBLE);
				qq.setBackgroundResource(R.drawable.board_face);
				mInputMethodManager.hideSoftInputFromWindow(commiText.getWindowToken(), 0); // 隐藏软键盘
			} else {
				ll_face_page.setVisibility(View.GONE);
				qq.setBackgroundResource(R.drawable.img_face);
				mInputMethodManager.showSoftInput(commiText, 0); // 显示软键盘

			}
			break;
		case R.id.leave_message:
			goToLoginFirst();
			if (ll_face_page.getVisibility() == View.VISIBLE) {
				ll_face_page.setVisibility(View.GONE);
				qq.setBackgroundResource(R.drawable.img_face);
			}
			mInputMethodManager.showSoftInput(commiText, 0); // 显示软键盘
			break;
		case R.id.commit:
			goToLoginFirst();
			commemntData();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交评论数据
	 */
	private void commemntData() {
		// With no window token the field is not attached, so nothing is sent.
		if (commiText.getWindowToken() != null) {
			Date date = new Date(System.currentTimeMillis());
			if (!isReplyMessage) {
				if (!homeId.equals(mApp.uid)) {
					// Only non-blank trimmed text is sent; blank input just replaces the hint.
					if (commiText.getText().toString().trim() != null && !"".equals(commiText.getText().toString().trim())) {
						getCommitData(true, date);
					} else {
						commiText.setHint("留言不能为空");
					}
				}
			} else {
				if (commiText.getText().toString().trim() != null && !"".equals(commiText.getText().toString().trim())) {
					getCreateCommentData(to_uid, date);
				} else {
					commiText.setHint("回复不能为空");
				}
			}

		}
	}

	/**
	 * 如果没有登录就去登录页面
	 */
	public void goToLoginFirst() {
		if (!StudentApplication.getInstance().islogin()) {
			Intent itIntent = new Intent(this, LoginFirstActivity.class);
			startActivityForResult(itIntent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login request (code 0) is handled even with no result data; other codes return early
		// when data is null.
		if (data == null && requestCode != 0) {
			return;
		}
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// After a successful login the hint changes to the normal prompt and the list is
				// reloaded with a progress dialog.
				Utils.JudgeIfSendRequest(this, mApp);
				getData(true);// 刷新界面
				commiText.setHint("给" + usernameString + "留言");
				commiText.setTextSize(15f);
				mInputMethodManager.hideSoftInputFromWindow(commiText.getWindowToken(), 0); // 隐藏软键盘
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 给留言评论
	 */
	private void getCreateCommentData(String to_uid, Date date) {
		DebugUtils.error("======to_uid====" + to_uid + "=====isSend=====" + isSend);
		// A second tap while a request is pending only shows the "sending" toast.
		if (isSend) {
			isSend = false;
			commit.setEnabled(false);
			QGHttpRequest.getInstance().CreateComment(this, to_uid, post_Uid, commiText.getText().toString().trim(),
					new QGHttpHandler<LeaveWorldListItem>(this, true) {

						@Override
						public void onGetDataSuccess(LeaveWorldListItem item) {
							isSend = true;
							commit.setEnabled(true);
							// The reply is added to every loaded post whose id equals post_Uid; if
							// none is loaded, the reply is not shown locally.
							for (int i = 0; i < infolist.size(); i++) {
								if (post_Uid.equals(infolist.get(i).getPost_id())) {
									infolist.get(i).getComments().add(item);
								}
							}
							adapter.setList(infolist);
							cancleInput();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							commit.setEnabled(true);
							isSend = true;
							// The base handler runs before the button and flag are restored,
							// followed by a failure toast.
							super.onFailure(statusCode, headers, responseString, throwable);
							DebugUtils.error("===失败错误信息===" + responseString);
							Toast.makeText(LeaveMsgItemActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			Toast.makeText(this, R.string.str_sendding, Toast.LENGTH_SHORT).show();
		}
	}

	public void getCommitData(Boolean isdialog, Date date) {
		DebugUtils.error("======to_uid====" + to_uid + "=====isSend=====" + isSend);
		if (isSend) {
			isSend = false;
			commit.setEnabled(false);
			QGHttpRequest.getInstance().PublishLeaveWorld(this, homeId, commiText.getText().toString().trim(),
					new QGHttpHandler<LeaveWorldListItem>(this, isdialog) {

						@Override
						public void onGetDataSuccess(LeaveWorldListItem item) {
							commit.setEnabled(true);
							isSend = true;
							// Puts the new message at index 0 ahead of the loaded ones, e.g. [A,
							// B] becomes [new, A, B].
							List<LeaveWorldListItem> list = new ArrayList<LeaveWorldListItem>();
							list.add(item);
							list.addAll(list.size(), infolist);
							infolist = list;
							adapter.setList(infolist);
							cancleInput();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							commit.setEnabled(true);
							isSend = true;
							super.onFailure(statusCode, headers, responseString, throwable);
							DebugUtils.error("===失败错误信息===" + responseString);
							Toast.makeText(LeaveMsgItemActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			Toast.makeText(this, R.string.str_sendding, Toast.LENGTH_SHORT).show();
		}
	}

	protected void cancleInput() {
		// Clears the text, hides the keyboard and closes the face panel after a successful send.
		commiText.setText(null);
		mInputMethodManager.hideSoftInputFromWindow(commiText.getWindowToken(), 0); // 隐藏软键盘
		if (ll_face_page.getVisibility() == View.VISIBLE) {
			ll_face_page.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground discards the loaded list and fetches the first page again.
		infolist = new ArrayList<LeaveWorldListItem>();
		getData(true);
		Utils.cancleNotification(2, this);
	}

	public void getData(Boolean isdialog) {
		// Captured so the callback can check whether infolist was replaced while the request was
		// pending.
		final List<LeaveWorldListItem> requestList = infolist;
		// The cursor is "" for the first page, otherwise the last item's post id; e.g. with 20
		// items loaded it is the id of item 19.
		QGHttpRequest.getInstance().GetLeavewordList(this, homeId, infolist.size() == 0 ? "" : infolist.get(infolist.size() - 1).getPost_id(), pageSize + "",
				new QGHttpHandler<ArrayList<LeaveWorldListItem>>(this, isdialog, container) {
					@Override
					public void onGetDataSuccess(ArrayList<LeaveWorldListItem> data) {
						// Data is appended only if the list instance is unchanged; stale or empty
						// responses just end the refresh animation.
						if (data != null && data.size() > 0 && requestList == infolist) {
							infolist.addAll(infolist.size(), data);
							adapter.setList(infolist);
							listView.onRefreshComplete();
						} else {
							listView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// Ends the pull animation so the list is not left stuck refreshing after
						// an error.
						listView.onRefreshComplete();
					}
				});
	}

	/**
	 * 点击空白处键盘消失
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent is reached only by touches no child view consumed, so tapping
		// empty space hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Removes the stored "post_Uid" value under "replyMessage" when the screen is destroyed.
		SpUtils.deleteLocalValue(LeaveMsgItemActivity.this, "replyMessage", "post_Uid");// 删除该用户的留言id
		super.onDestroy();
	}

}
