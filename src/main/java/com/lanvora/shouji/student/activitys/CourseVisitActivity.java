/*
 * Shows a paged list of the users who viewed one course; the course id and the viewer count arrive
 * as intent extras. Pulling from the end requests the next page of 20 and appends it to list, and
 * the adapter is handed the whole list after each page. A shared page counter is advanced before
 * each request and rolled back by the response handler when nothing arrives. Tapping a row opens
 * that user's profile.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.adapter.CourseVisitAdapter;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.CourseVisitList;
import com.lanvora.shouji.student.bean.CourseVisitModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;

public class CourseVisitActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_tv;
	// 总人数
	private int totalnum = 0;

	private String cid;// 课程id
	private PullToRefreshListView listview;
	private CourseVisitAdapter adapter;
	private ArrayList<CourseVisitModel> list;
	/**
	 * 1-based number of the page most recently requested.
	 */
	private int page = 1;// 页数
	private int size = 20;// 数量
	private FrameLayout container_fl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_visit);
		// 获取传过来的totalnum 以及cid
		totalnum = getIntent().getIntExtra("totalnum", 0);
		cid = getIntent().getStringExtra("cid");

		// 初始话页面
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		title_tv = (TextView) findViewById(R.id.title_tv_text);
		title_tv.setText("有" + totalnum + "个同学看过");
		container_fl = (FrameLayout) findViewById(R.id.activity_course_visit_fl);
		listview = (PullToRefreshListView) findViewById(R.id.cousre_visit_list_listview);
		adapter = new CourseVisitAdapter(this);
		// 设置模式
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 判断下拉刷新还是上拉加载
				if (listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					page = 1;
					list = new ArrayList<CourseVisitModel>();
					getdata(false);
				} else if (listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// The page is advanced before the request. An empty or failed reply rolls it back, so
					// the next pull asks for the same page again.
					page++;
					getdata(false);
				}
			}
		});

		// 条目的响应事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted down by one before indexing list, so position 1 maps to
				// the first entry and position 0 is ignored.
				int select_index = position - 1;
				if (select_index > -1 && list.size() > 0) {
					// 跳转到用户的个人中心
					Intent intent = new Intent(CourseVisitActivity.this,
							UserInfoCenterActivity.class);
					intent.putExtra("uid", list.get(select_index).getUid());
					startActivity(intent);
					animationForNew();
				}
			}
		});
		list = new ArrayList<CourseVisitModel>();
		// The first load passes true as the handler's isdialog argument; later pulls pass false.
		getdata(true);

	}

	private void getdata(boolean isdialog) {
		// No request is sent when cid is null or blank.
		if (cid != null && !cid.trim().equals("")) {
			QGHttpRequest.getInstance().GetCourseVisitUser(this, cid, page + "",
					size + "",
					new QGHttpHandler<CourseVisitList>(this,isdialog,container_fl) {
						// Set when a non-null reply arrives, so onFinish rolls page back only when
						// a request produced no data. An empty page is rolled back in
						// onGetDataSuccess instead, so page drops by one in either case. For
						// example, a failed first load turns page 1 into 0, and the next pull
						// raises it back to 1.
						private boolean received = false;

						@Override
						public void onGetDataSuccess(CourseVisitList data) {
							if (data != null) {
								received = true;
								// 设置顶部的文本信息
								if (data.getView_course_text() != null) {
									// The server's text replaces the count-based title set in
									// onCreate.
									title_tv.setText(data.getView_course_text());
								}
								// 设置数据
								// 当没数据的时候，停止加载
								if (data.getUserlist().size() == 0) {
									page--;
									listview.onRefreshComplete();
								} else {
									// Appends the page at the end and passes the same growing list
									// to the adapter.
									list.addAll(list.size(), data.getUserlist());
									adapter.setList(list);
								}
							}
						}
						@Override
						public void onFinish() {
							super.onFinish();
							if (!received) {
								page--;
							}
							listview.onRefreshComplete();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
			finish();
			animationForOld();
			break;
		default:
			break;
		}
	}

}
