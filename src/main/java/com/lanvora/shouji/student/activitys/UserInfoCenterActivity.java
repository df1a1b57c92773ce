/*
 * Shows a user's space page: a header with profile details and counts above a pull-up-to-load list
 * of videos. It shows the uid passed in the intent or, when none is given, the signed-in user.
 * initview builds the views, wires the listeners and calls getdata for the first page. Each
 * response appends videos to list, fills the header through initheader and is stored in
 * userinfospace, which later clicks read. Further pages are requested with the last video's id and
 * update time, and loading stops once a page returns fewer than size items. The visitor and
 * schoolfellow screens hand back new counts through onActivityResult.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.land.LandLessonActivity;
import com.lanvora.shouji.student.adapter.UserInfoSpaceVideoAdapter;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.UserInfoModel;
import com.lanvora.shouji.student.bean.UserInfoSapce;
import com.lanvora.shouji.student.bean.UserInfoSapceVideobean;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.Utils;
import com.lanvora.shouji.student.view.OpenBigImage;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import shouji.gexing.framework.utils.StringUtils;

/**
 * 用户首页
 */
public class UserInfoCenterActivity extends BaseActivity implements OnClickListener {

	private FrameLayout container_fl;
	private View headView;

	private UserInfoSpaceVideoAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Every loaded video in display order; the paging keys come from its last element, and the
	 * item-click handler indexes into it.
	 */
	private ArrayList<UserInfoSapceVideobean> list;
	Intent intent;
	private Button right_bt;

	/**
	 * Page size sent with each request; a page shorter than this is taken as the last one.
	 */
	private int size = 20;

	private Timer timer;
	// 用来保证刷新的动画最少能进行一秒钟
	long starttime = 0;
	long endtime = 0;

	private TextView title_tv;
	// 头像
	private ImageView avatar_iv;
	// 姓名
	private TextView nickname_tv;
	// 学号
	private TextView uid_tv;
	// 个性签名
	private TextView des_tv;
	// 年级
	private TextView grade_tv;
	// 学校
	private TextView school_tv;
	// 年龄
	private TextView age_tv;
	// 赞
	private TextView zan_tv;
	// 留言
	private TextView liuyan_tv;
	// 访客
	private TextView visit_tv;
	// 校友
	private TextView xiaoyou_tv;
	// 目标人的uid
	private String to_uid;

	/**
	 * Display name chosen in initheader, the real name or else the nickname, and passed to the
	 * message screen.
	 */
	String name;

	/**
	 * Last successful response; null until one arrives, and read by clicks on the avatar, like,
	 * visitor and schoolfellow views.
	 */
	private UserInfoSapce userinfospace;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the signed-in uid when the extra is missing or empty, so the page then
		// shows the user's own space.
		to_uid = getIntent().getStringExtra("uid");
		if (StringUtils.isEmpty(to_uid)) {
			to_uid = mApp.uid;
		}
		initview();
	}

	private void initview() {
		setContentView(R.layout.activity_user_info_new);
		list = new ArrayList<UserInfoSapceVideobean>();
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		right_bt = (Button) findViewById(R.id.title_ib_right);
		title_tv = (TextView) findViewById(R.id.title_tv_text);
		right_bt.setOnClickListener(this);
		// The right button is shown only on the user's own page, where it opens UserInfoActivity.
		if (mApp.uid.equals(to_uid)) {
			right_bt.setVisibility(View.VISIBLE);
			right_bt.setText("\u7f16\u8f91");
		}else {
			right_bt.setVisibility(View.GONE);
		}
		container_fl = (FrameLayout) findViewById(R.id.container_rl_id);
		listView = (PullToRefreshListView) findViewById(R.id.activity_user_info_new_listview);
		headView = LayoutInflater.from(this).inflate(R.layout.activity_user_info_new_header, null);
		// Stays invisible until initheader runs with a response, so the blank fields are not shown
		// while loading.
		headView.setVisibility(View.INVISIBLE);
		listView.getRefreshableView().addHeaderView(headView);
		// Only pulling up from the end is enabled, so onRefresh normally takes the paging branch
		// below.
		listView.setMode(Mode.PULL_FROM_END);
		adapter = new UserInfoSpaceVideoAdapter(this);
		listView.setAdapter(adapter);
		avatar_iv = (ImageView) headView.findViewById(R.id.user_center_avatar_iv);
		avatar_iv.setOnClickListener(this);
		nickname_tv = (TextView) headView.findViewById(R.id.user_center_name_tv);
		uid_tv = (TextView) headView.findViewById(R.id.user_center_uid_tv);
		des_tv = (TextView) headView.findViewById(R.id.user_center_des_tv);
		grade_tv = (TextView) headView.findViewById(R.id.user_center_grade_tv);
		school_tv = (TextView) headView.findViewById(R.id.user_center_school_tv);
		age_tv = (TextView) headView.findViewById(R.id.user_center_age_tv);
		zan_tv = (TextView) headView.findViewById(R.id.user_center_zan_tv);
		liuyan_tv = (TextView) headView.findViewById(R.id.user_center_liuyan_tv);
		visit_tv = (TextView) headView.findViewById(R.id.user_center_visit_tv);
		xiaoyou_tv = (TextView) headView.findViewById(R.id.user_center_xiaoyou_tv);
		zan_tv.setOnClickListener(this);
		liuyan_tv.setOnClickListener(this);
		visit_tv.setOnClickListener(this);
		xiaoyou_tv.setOnClickListener(this);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
					// A pull from the start drops the loaded videos and asks for the first page
					// again.
					list = new ArrayList<UserInfoSapceVideobean>();
					getdata(false, "", "");
				} else {
					if (listView.getCurrentMode() == Mode.PULL_FROM_END) {
						// Paging continues from the id and update time of the last loaded video.
						// While list is empty, the first page is requested again.
						if (list != null && list.size() > 0)
							getdata(false, list.get(list.size() - 1).getId(), list.get(list.size() - 1).getUpdateTime());
						else
							getdata(false, "", "");
					}
				}

			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the list view's header rows before the videos; subtracting two
				// maps position 2 to list index 0, and smaller positions are ignored.
				int selectindex = position - 2;
				if (selectindex > -1 && list.size() > 0) {
					UserInfoSapceVideobean goodsinfo = list.get(selectindex);
					Intent intent;
					// isLandscape is inherited from BaseActivity and picks the landscape or the
					// portrait lesson screen.
					if(isLandscape) {
						intent = new Intent(UserInfoCenterActivity.this, LandLessonActivity.class);
					}else {
						intent = new Intent(UserInfoCenterActivity.this, LessonActivity.class);
					}
					intent.putExtra("goodsid", goodsinfo.getGoodsId());
					intent.putExtra("courseid", goodsinfo.getCourseId());
					intent.putExtra("chaptername", goodsinfo.getTitle());
					intent.putExtra("subjectname", goodsinfo.getSubject());
					intent.putExtra("gradename", goodsinfo.getGrade());
					intent.putExtra("fragmenttype", 2);
					startActivityForNew(intent);
				}
			}
		});
		// The first load shows the request dialog and sends empty paging keys.
		getdata(true, "", "");
	}
	
	/**
	 * 再次启动时调用
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When this activity is reused with a new intent, every view is rebuilt and the data
		// reloads from the first page for the new uid.
		to_uid = intent.getStringExtra("uid");
		initview();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// On the user's own page, name, grade and school are taken from the app-wide user info
		// each time the screen resumes, replacing what the last response set.
		if (to_uid.equals(mApp.uid)) {
			UserInfoModel userinfo = mApp.userinfo;
			if (userinfo != null) {
				if (!StringUtils.isEmpty(userinfo.getRealname())) {
					nickname_tv.setText(userinfo.getRealname());
					title_tv.setText(userinfo.getRealname());
				}else {
					nickname_tv.setText(userinfo.getNickname());
					title_tv.setText(userinfo.getNickname());
				}
				grade_tv.setText("\u5e74\u7ea7 : " + userinfo.getGrade_name());
				school_tv.setText("\u5b66\u6821 : " + userinfo.getSchool());
			}
		}
		Utils.cancleNotification(3, this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 初始化头
	 */
	private void initheader(UserInfoSapce data) {
		// Any exception while filling the header is caught, so the fields after the failing one
		// keep their previous text.
		try {
			headView.setVisibility(View.VISIBLE);
			if (data.getAvatar() !=null) {
				ImageLoader.getInstance().displayImage(data.getAvatar(), avatar_iv);
			}
			// A missing or empty real name falls back to the nickname; the choice is kept in name
			// for the message screen.
			if (data.getRealname() == null || data.getRealname().equals("")) {
				name = data.getNickname();
			}else {
				name = data.getRealname();
			}
			nickname_tv.setText(name);
			title_tv.setText(name);
			uid_tv.setText(data.getUid());
			zan_tv.setText(data.getZannum());
			liuyan_tv.setText(Html.fromHtml("\u7559\u8a00<br/><font color='#777c8b' ><small>(" + data.getLiuyannum() + ")</small></font>"));
			visit_tv.setText(Html.fromHtml("\u8bbf\u5ba2<br/><font color='#777c8b' ><small>(" + data.getVisitnum() + ")</small></font>"));
			xiaoyou_tv.setText(Html.fromHtml("\u6821\u53cb<br/><font color='#777c8b' ><small>(" + data.getSchoolnum() + ")</small></font>"));
			des_tv.setText(data.getDes());
			grade_tv.setText("\u5e74\u7ea7 : " + data.getGrade());
			school_tv.setText("\u5b66\u6821 : " + data.getSchool());
			age_tv.setText("\u5e74\u9f84 : " + data.getAge() + "\u5c81");
		} catch (Exception e) {
		}

	}

	/**
	 * 获取要显示的数据
	 */
	private void getdata(boolean isdialog, String lastId, String t) {
		// Request start time; onFinish measures from it to keep the refresh animation up for at
		// least one second.
		starttime = System.currentTimeMillis();
		QGHttpRequest
		.getInstance()
		.GetSimpleSpace(this, to_uid, lastId, t, size + "",
				new QGHttpHandler<UserInfoSapce>(this, isdialog, container_fl) {
					@Override
					public void onGetDataSuccess(UserInfoSapce data) {
						listView.onRefreshComplete();
                        if(listView.getVisibility() == View.GONE) listView.setVisibility(View.VISIBLE);

						// A non-empty page is appended after the videos already loaded. For
						// example, 20 loaded plus a page of 12 gives 32, and because 12 < 20
						// further loading is disabled.
						if (data != null && data.getWatchvideoList().size() > 0) {
							list.addAll(list.size(), data.getWatchvideoList());
							adapter.setList(list);
							initheader(data);
							userinfospace = data;
							if (data.getWatchvideoList().size() < size) {
								listView.onRefreshComplete();
								listView.setMode(Mode.DISABLED);
							}
						}else if (data != null && data.getWatchvideoList().size() == 0) {
							if (list.size() == 0) {
								initheader(data);
								userinfospace = data;
								adapter.setempty(data.getEmptyText());
							}
							listView.onRefreshComplete();
							listView.setMode(Mode.DISABLED);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						listView.onRefreshComplete();
						// Example: a reply after 300 ms schedules delay(700), so the animation
						// ends one second after the request began.
						endtime = System.currentTimeMillis();
						if (endtime - starttime < 1000) {
							delay(1000 - (endtime - starttime));
						}
					}
				});
	}
	// 创建Handler对象
	Handler myHandler = new Handler() {
		// Runs on the UI thread, where the activity's fields are initialised, so the timer's
		// message can safely touch the list view.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// 这里判断一个msg.what
				listView.onRefreshComplete();
			}
		};

	};
	// mill 毫秒后结束刷新动画
	public void delay(long mill) {
		// 开启一个计时器
		if (timer == null) {
			// One timer is created lazily and reused for every delay; onDestroy cancels it.
			timer = new Timer();

		}

		// The TimerTask runs on the timer's background thread, so it only posts message 0 instead
		// of touching views.
		timer.schedule(new TimerTask() {
			public void run() {
				android.os.Message msg = new android.os.Message();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}
		}, mill);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 点赞
	 * @param isdialog
	 */
	public void clickzan(boolean isdialog) {
		// Liking applies only to other users; on one's own page a toast is shown instead.
		if (!to_uid.equals(mApp.uid)) {
			QGHttpRequest.getInstance().PraiseSpace(this, to_uid, new QGHttpHandler(this, isdialog, container_fl) {
				@Override
				public void onGetDataSuccess(Object data) {
					if (data.equals("E_SUCCESS")) {
						// 赞
						Toast.makeText(UserInfoCenterActivity.this, "\u8d5e\uff0b1", Toast.LENGTH_SHORT).show();
						// Adds one to the count from the last response, so "12" is shown as 13.
						zan_tv.setText((Integer.parseInt(userinfospace.getZannum()) + 1) + "" );
					}
				}
			});
		}else {
			Toast.makeText(this, R.string.str_not_follow_me, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:// 左上角
			finish();
			animationForOld();
			break;
		case R.id.title_ib_right:// 右上角
			intent = new Intent(this, UserInfoActivity.class);
			startActivityForNew(intent);
			break;
		case R.id.user_center_avatar_iv:// 大图显示头像
			OpenBigImage.getInstance().initPopupWindow(this, container_fl, userinfospace.getAvatar());
			break;
		case R.id.user_center_zan_tv:// 赞
			clickzan(true);
			break;
		case R.id.user_center_liuyan_tv:// 留言
			intent = new Intent(this, LeaveMsgItemActivity.class);
			intent.putExtra("homeId", to_uid);
			intent.putExtra("name", name);
			startActivityForNew(intent);
			break;
		case R.id.user_center_visit_tv:// 访客
			intent = new Intent(this, UserVisitActivity.class);
			intent.putExtra("uid", to_uid);
			intent.putExtra("visitnum", new StringBuilder(String.valueOf(userinfospace.getVisitnum())).toString());
			// Request code 0 matches the visitor case in onActivityResult, which takes back the
			// updated count.
			startActivityForResult(intent, 0);
			animationForNew();
			break;
		case R.id.user_center_xiaoyou_tv:// 校友
			intent = new Intent(this, SchoolFellowActivity.class);
			intent.putExtra("uid", to_uid);
			intent.putExtra("schoolname", new StringBuilder(String.valueOf(userinfospace.getSchool())).toString());
			intent.putExtra("schoolnum", new StringBuilder(String.valueOf(userinfospace.getSchoolnum())).toString());
			// Request code 1 matches the schoolfellow case in onActivityResult.
			startActivityForResult(intent, 1);
			animationForNew();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when the child screen returned an intent carrying a num extra; otherwise the
		// counters keep their text.
		if (data != null) {
			switch (requestCode) {
			case 0:// 访客
				try {
					if (data.getStringExtra("num") != null) {
						visit_tv.setText(Html.fromHtml("\u8bbf\u5ba2<br/><font color='#777c8b' ><small>(" + data.getStringExtra("num" ) + ")</small></font>"));
					}
				} catch (Exception e) {
				}
				break;
			case 1:// 校友
				try {
					if (data.getStringExtra("num") != null) {
						xiaoyou_tv.setText(Html.fromHtml("\u6821\u53cb<br/><font color='#777c8b' ><small>(" + data.getStringExtra("num") + ")</small></font>"));
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	}
}
