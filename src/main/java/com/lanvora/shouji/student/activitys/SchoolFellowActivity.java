/*
 * Lists schoolmates of the user given by the "uid" extra, loading pages of 20 on pull-up from the
 * end and appending them to one list. Each response may update the count shown in the title, and a
 * short or empty page turns pulling off. Tapping a row opens that user's profile. Leaving through
 * the title button or the back key returns the latest count as "num" with RESULT_OK. Each request
 * records its start time so onFinish can schedule a message that pads the request to at least two
 * seconds.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.adapter.SchoolFellowAdapter;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.SchoolFellowList;
import com.lanvora.shouji.student.bean.SchoolFellowitem;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SchoolFellowActivity extends BaseActivity implements
		View.OnClickListener {
	private String uid, schoolname, schoolnum;
	private TextView title_tv;
	private FrameLayout container_fl;
	private TextView empty_tv;
	private SchoolFellowAdapter adapter;
	private PullToRefreshListView listview;
	private ArrayList<SchoolFellowitem> list;
	/**
	 * Page size sent to the server; a page shorter than this means there is nothing more to fetch.
	 */
	private int size = 20;
	/**
	 * Set around each request, in getdata and onFinish, to measure how long it took.
	 */
	long starttime = 0, endtime = 0;
	private TimerTask task;
	private Timer timer;
	/**
	 * Last non-null response, kept so onfinish can return its count.
	 */
	private SchoolFellowList Fellowlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_visit);
		uid = getIntent().getStringExtra("uid");
		schoolname = getIntent().getStringExtra("schoolname");
		schoolnum = getIntent().getStringExtra("schoolnum");
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		title_tv = (TextView) findViewById(R.id.title_tv_text);
		// The title shows the count from the Intent until a response replaces it.
		if (schoolname != null && schoolnum != null) {
			title_tv.setText(Html.fromHtml("校友<small>( " + schoolnum + " )</small>"));
		}
		container_fl = (FrameLayout) findViewById(R.id.activity_course_visit_fl);
		listview = (PullToRefreshListView) findViewById(R.id.cousre_visit_list_listview);
		empty_tv = (TextView) findViewById(R.id.cousre_visit_list_empty_tv);
		adapter = new SchoolFellowAdapter(this);
		// Only pulling from the end triggers loading, so this list pages forward and never
		// refreshes from the top.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					if (list != null && list.size() > 0) {
						// The next page is keyed by the uid and addtime of the last loaded item.
						// With an empty list, the first page is requested.
						getdata(false, list.get(list.size() - 1).getUid(),
								list.get(list.size() - 1).getAddtime(), true);
					} else {
						getdata(false, "", "", true);
					}
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by one relative to list, so position 1 opens list item 0;
				// position 0 and taps on an empty list are ignored.
				int select_index = position - 1;
				if (select_index > -1 && list.size() > 0) {
					Intent intent = new Intent(SchoolFellowActivity.this,
							UserInfoCenterActivity.class);
					intent.putExtra("uid", list.get(select_index).getUid());
					startActivity(intent);
					animationForNew();
				}

			}
		});
		// Created before the first request so onGetDataSuccess can append to it; the first call
		// passes true for the dialog flag and false for the refresh flag.
		list = new ArrayList<>();
		getdata(true, "", "", false);
	}

	/**
	 * isdialog and isrefresh are handed to QGHttpHandler and getSchoolFellows. lastuid and t are
	 * empty for the first page, and afterwards they are the last item's uid and addtime.
	 */
	private void getdata(boolean isdialog, String lastuid, String t, boolean isrefresh) {
		starttime = System.currentTimeMillis();
		QGHttpRequest.getInstance().getSchoolFellows(SchoolFellowActivity.this, uid, lastuid, t,
				new StringBuilder(String.valueOf(size)).toString(),
				new QGHttpHandler<SchoolFellowList>(SchoolFellowActivity.this, isdialog, container_fl) {

					@Override
					public void onGetDataSuccess(SchoolFellowList data) {
						if (data != null) {
							Fellowlist = data;
							if (data.getSameSchoolUserNum() != null) {
								schoolnum = data.getSameSchoolUserNum();
								title_tv.setText(Html.fromHtml("校友<small>( "
										+ schoolnum + " )</small>"));
							}
							// An empty page shows the empty text only when nothing was loaded
							// before, so a later empty page keeps the existing rows.
							if (data.getSameSchoolUserInfo().size() == 0) {
								if (list.size() == 0) {
									empty_tv.setVisibility(View.VISIBLE);
									empty_tv.setText(data.getEmptyText());
								}
								listview.onRefreshComplete();
								listview.setMode(PullToRefreshBase.Mode.DISABLED);
							} else {
								empty_tv.setVisibility(View.GONE);
								// New rows are appended at the end, then the whole list is handed
								// to the adapter again.
								list.addAll(list.size(),
										data.getSameSchoolUserInfo());
								adapter.setList(list);
								// For example, 12 items against a size of 20 means the end was
								// reached, so pulling is disabled. Exactly 20 leaves it enabled,
								// and a later empty page disables it.
								if (data.getSameSchoolUserInfo().size() < size) {
									listview.onRefreshComplete();
									listview.setMode(PullToRefreshBase.Mode.DISABLED);
								}

							}

						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						listview.onRefreshComplete();
						endtime = System.currentTimeMillis();
						// For example, a request that took 500 ms schedules a message 1500 ms
						// later; one taking 2000 ms or more schedules nothing.
						if (endtime - starttime < 2000) {
							delay(2000 - (endtime - starttime));
						}
					}

				},isrefresh);

	}

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		};
	};

	/**
	 * One Timer is created lazily and reused; each call schedules a task that posts a message with
	 * what 0 to myHandler.
	 */
	public void delay(long mill) {
		if (timer == null) {
			timer = new Timer();
		}

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}
		}, mill);
	}

	@Override
	protected void onDestroy() {
		// Cancelling drops any pending delay task before the activity goes away.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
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
		// The back key is consumed here and routed to onfinish; other keys fall through to the
		// default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onfinish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	protected void onfinish(){
		Intent intent = new Intent();
		// Without any successful response, the result Intent has no "num" extra.
		if(Fellowlist!=null){
			intent.putExtra("num",Fellowlist.getSameSchoolUserNum());
		}
		setResult(RESULT_OK,intent);
		finish();
		animationForOld();
	}
}
