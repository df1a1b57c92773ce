/*
 * Lists the visitors of the space that belongs to the uid passed in, twenty per page, with pull-up
 * loading keyed on the last visitor's id and visit time. getdata appends each page to list,
 * updates the title count from the response and disables loading once a page is short or empty.
 * Tapping a visitor opens that visitor's space in UserInfoCenterActivity. Leaving by the title
 * button or by the back key goes through onfinish, which returns the latest visit count to the
 * caller as the num extra.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.adapter.UserVisitAdapter;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.UserVisitList;
import com.lanvora.shouji.student.bean.UserVisititem;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 访客界面
 */
public class UserVisitActivity extends BaseActivity implements OnClickListener {

	// 用户的id
	private String uid;
	/**
	 * Count passed in by the caller; the title shows it until a response supplies a newer one.
	 */
	private String visitnum;

	private TextView title_tv;
	// 访客列表
	private PullToRefreshListView listview;

	private TextView empty_tv;

	// 适配器
	private UserVisitAdapter adapter;
	// 对应的实体类
	private ArrayList<UserVisititem> list;

	/**
	 * Last successful response; onfinish reads its count, and it stays null if no request
	 * succeeded.
	 */
	private UserVisitList visitlist;

	private Timer timer;
	// 用来保证刷新的动画最少能进行一秒钟
	long starttime = 0;
	long endtime = 0;

	private FrameLayout container_fl;

	// 每次请求几条数据
	private int size = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_visit);
		uid = getIntent().getStringExtra("uid");
		visitnum = getIntent().getStringExtra("visitnum");
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		title_tv = (TextView) findViewById(R.id.title_tv_text);
		if (visitnum != null) {
			title_tv.setText(Html.fromHtml("\u8bbf\u5ba2<small>( " + visitnum + " )</small>"));
		}
		container_fl = (FrameLayout) findViewById(R.id.activity_course_visit_fl);
		empty_tv = (TextView) findViewById(R.id.cousre_visit_list_empty_tv);
		adapter = new UserVisitAdapter(this);
		listview = (PullToRefreshListView) findViewById(R.id.cousre_visit_list_listview);
		listview.setMode(Mode.PULL_FROM_END);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listview.getCurrentMode() == (Mode.PULL_FROM_START)) {
					list = new ArrayList<UserVisititem>();
					getdata(false, "", "", true);
				} else {
					if (listview.getCurrentMode() == (Mode.PULL_FROM_END)) {
						// Paging uses the id and visit time of the last loaded visitor. With no
						// visitors, the first page is requested.
						if (list != null && list.size() > 0) {
							getdata(false, list.get(list.size() - 1).getId(), list.get(list.size() - 1).getVisittime(), true);
						} else {
							list = new ArrayList<UserVisititem>();
							getdata(false, "", "", true);
						}
					}
				}

			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One header row comes before the visitors, so position 1 maps to list index 0.
				int selectindex = position - 1;
				if (selectindex > -1 && list.size() > 0) {
					Intent intent = new Intent(UserVisitActivity.this, UserInfoCenterActivity.class);
					intent.putExtra("uid", list.get(selectindex).getUid());
					startActivity(intent);
					animationForNew();
				}
			}
		});
		list = new ArrayList<UserVisititem>();
		// The first load shows the dialog and passes isrefresh false; later loads from onRefresh
		// pass true.
		getdata(true, "", "", false);
	}

    /**
     * 获取访客的数据
     * @param isdialog 是否弹出提示
     * @param lastId 上一次分页加载的最后一个item的Id
     * @param t 上一次分页加载的最后一个item的时间
     * @param isrefresh 是否由刷新触发
     */
	private void getdata(boolean isdialog, String lastId, String t, boolean isrefresh) {
		starttime = System.currentTimeMillis();
		QGHttpRequest.getInstance().getUserVisit(this, uid, lastId, t, size + "", new QGHttpHandler<UserVisitList>(this, isdialog, container_fl) {
			@Override
			public void onGetDataSuccess(UserVisitList data) {
				if (data != null) {
					visitlist = data;
					if (data.getVisitSpaceNum() !=null) {
						title_tv.setText(Html.fromHtml("\u8bbf\u5ba2<small>( " + data.getVisitSpaceNum()   + " )</small>"));
					}
					// An empty page stops paging and, if nothing was loaded before, shows the
					// server's empty text.
					if (data.getVisitUsersInfo().size() == 0) {
						if (list.size() == 0) {
							empty_tv.setVisibility(View.VISIBLE);
							empty_tv.setText(data.getEmptyText());
						}
						listview.setMode(Mode.DISABLED);
					}else {
						list.addAll(list.size(), data.getVisitUsersInfo());
						adapter.setList(list);
						// A page shorter than size, for example 7 of 20, is treated as the last
						// one.
						if (data.getVisitUsersInfo().size() < size) {
							listview.setMode(Mode.DISABLED);
						}
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				listview.onRefreshComplete();
				endtime = System.currentTimeMillis();
				// Keeps the refresh animation up for at least one second: a 400 ms reply ends it
				// 600 ms later through delay.
				if (endtime - starttime < 1000 ) {
					delay(1000 - (endtime - starttime) );
				}
			}
		},isrefresh);
	}
	// 创建Handler对象
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// 这里判断一个msg.what
				listview.onRefreshComplete();
			}
		};

	};
	// mill 毫秒后结束刷新动画
	public void delay(long mill) {
		// 开启一个计时器
		if (timer == null) {
			// Created lazily, shared by all delays and cancelled in onDestroy.
			timer = new Timer();
		}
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			onfinish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		switch (keyCode) {
        // Back is consumed and routed through onfinish, so the result is set before the activity
        // finishes.
        case KeyEvent.KEYCODE_BACK ://返回键
            onfinish();
            b = true;
            break;
        default:
        	b = super.onKeyDown(keyCode, event);
            break;
        }

		return b;
	}

	protected void onfinish() {
		// With no successful response no result is set, so the caller receives no data and its
		// count stays unchanged.
		if (visitlist !=null) {
			Intent i = new Intent();
			i.putExtra("num", visitlist.getVisitSpaceNum());
			setResult(RESULT_OK, i);
		}
		finish();
		animationForOld();
	}
}
