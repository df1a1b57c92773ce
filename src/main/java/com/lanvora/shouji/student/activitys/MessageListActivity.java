/*
 * Shows a paged list of the user's messages that can be pulled from either end. Each onResume, and
 * each pull from the top, resets to page 1 with an empty list. A pull from the bottom asks for the
 * next page. Results are appended to list and handed to the adapter. The page and list fields are
 * shared between the refresh listener and the response callbacks. Tapping a row opens
 * MessageInfoActivity with the uid and that message's type and id.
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
import com.lanvora.shouji.student.adapter.MessageAdapter;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.MessageModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.Utils;

import java.util.ArrayList;

/**
 * 类名：MessageListActivity
 * 功能描述： 消息列表
 *
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<MessageModel> list;
	private PullToRefreshListView listView;
	private MessageAdapter adapter;
	private String uid;
	/**
	 * Pages start at 1. page is raised before a load-more request and lowered again when that
	 * request brings back an empty page or no data.
	 */
	private int page = 1;
	private int pagesize = 10;
	/**
	 * Index into list, derived from the tapped row's position.
	 */
	private int select_index;
	private FrameLayout container_rl;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		uid = getIntent().getStringExtra("uid");
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_tv_text)).setText("我的消息");
		container_rl = (FrameLayout) findViewById(R.id.container_rl_id);
		adapter = new MessageAdapter(this);
		listView = (PullToRefreshListView) findViewById(R.id.message_list_listview);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					page = 1;
					// A fresh list is needed because successful responses append to it rather than
					// replace it.
					list = new ArrayList<MessageModel>();
					getData(false);
				} else if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					page++;
					getData(false);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view counts a row before the first message, so position 1 maps to list
				// index 0. The row at position 0 is ignored.
				select_index = position-1;
				if (select_index>-1 && list.size()>0) {
					Intent intent = new Intent(MessageListActivity.this,MessageInfoActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("type", list.get(select_index).getType());
					intent.putExtra("messageid", list.get(select_index).getMessage_id());
					startActivity(intent);
					animationForNew();
				}
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		page = 1;
		// Runs on every return to this screen, for example after viewing a message, so the first
		// page is reloaded into a new list.
		list = new ArrayList<MessageModel>();
		getData(true);
		Utils.cancleNotification(1, this);
	};
	
	private void getData(boolean isdiaolog) {
		QGHttpRequest.getInstance().MessageListHttpRequest(this, uid, page+"", pagesize+"", 
				"", new QGHttpHandler<ArrayList<MessageModel>>(this,isdiaolog,container_rl) {
			private boolean received;

			@Override
			public void onGetDataSuccess(ArrayList<MessageModel> data) {
				// A null reply leaves received false, so onFinish steps page back. For example, if
				// a pull-up from page 2 to page 3 returns an empty list, page goes back to 2 and
				// the next pull asks for page 3 again.
				if (data != null) {
					received = true;
					if (data.size() == 0) {
						page--;
						adapter.setList(list);
						listView.onRefreshComplete();
					} else {
						// Appends to the end, so pages build up in request order.
						list.addAll(list.size(), data);
						adapter.setList(list);
					}
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				if (!received) {
					// Nothing arrived, so the next pull asks for the same page again.
					page--;
				}
				listView.onRefreshComplete();
			}
		});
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
