/*
 * Shows the parents bound to a student. The student uid arrives as an intent extra and is sent
 * with QGHttpRequest's bound-parents request; the handler either gives the returned list to the
 * adapter or, when nothing comes back, swaps the list view for an empty-state layout. The left
 * title button leaves through the base class's backPage.
 */
package com.lanvora.shouji.student.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.adapter.BindAdapter;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.BindRelationModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;

/**
 * 绑定家长列表
 * 
 */
public class BindListActivity extends BaseActivity implements
		OnClickListener {

	private ListView listview;
	private BindAdapter adapter;
	private String uid;
	private FrameLayout container_rl;
	private LinearLayout none_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_list);
		// uid identifies whose bound parents are fetched.
		uid = getIntent().getStringExtra("uid");
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.title_tv_text);
		title_tv.setText("绑定家长");

		listview = (ListView) findViewById(R.id.bind_list_listview);
		none_ll = (LinearLayout) findViewById(R.id.bind_list_ll_none);
		adapter = new BindAdapter(this);
		listview.setAdapter(adapter);

		container_rl = (FrameLayout) findViewById(R.id.container_rl_id);
		// container_rl goes to the handler alongside the activity; only the success callback is
		// overridden here.
		QGHttpRequest.getInstance().GetBindParentsRequest(this, uid,
				new QGHttpHandler<ArrayList<BindRelationModel>>(this,
						container_rl) {

					@Override
					public void onGetDataSuccess(
							ArrayList<BindRelationModel> data) {
						// Both a null result and an empty list take the else branch: the ListView
						// is hidden and bind_list_ll_none is shown in its place.
						if (data != null && data.size() > 0) {
							adapter.setList(data);
						} else {
							listview.setVisibility(View.GONE);
							none_ll.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ib_left:
		    backPage();
			break;

		default:
			break;
		}
	}
}
