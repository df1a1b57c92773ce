/*
 * Lists the areas under a region and opens that area's school list on tap. The region code and
 * title name arrive as intent extras; onCreate sends the code through QGHttpRequest, whose handler
 * fills the adapter with the response's area entries. The item click handler reads the same list
 * field by position and passes the chosen area's code and name on to SchoolListActivity.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.adapter.ProvinceAdapter;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.AreaAndSchoolModel;
import com.lanvora.shouji.student.bean.AreaModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;

import java.util.ArrayList;

/**
 * 省市地区列表
 * 
 */
public class AreaListActivity extends BaseActivity implements
		OnClickListener {

	private ListView listview;
	private ProvinceAdapter adapter;
	private String code, name;
	private FrameLayout container_rl;
	private ArrayList<AreaModel> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_list);
		// code selects which region's children the server returns; name is only shown as the
		// title.
		code = getIntent().getStringExtra("code");
		name = getIntent().getStringExtra("name");
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.title_tv_text);
		title_tv.setText(name);

		listview = (ListView) findViewById(R.id.province_list_listview);
		adapter = new ProvinceAdapter(this);
		listview.setAdapter(adapter);

		container_rl = (FrameLayout) findViewById(R.id.container_rl_id);

		// The handler also receives container_rl, the layout's container frame; only the success
		// case is overridden, so other outcomes are left to QGHttpHandler.
		QGHttpRequest.getInstance().GetSchoolAreaRequest(this, code,
				new QGHttpHandler<AreaAndSchoolModel>(this, container_rl) {

					@Override
					public void onGetDataSuccess(AreaAndSchoolModel data) {
						// An empty area list leaves both list and the adapter untouched, so the
						// screen stays empty.
						if (data != null && data.getArea().size() > 0) {
							list = data.getArea();
							adapter.setList(list);
						}
					}
				});
		// listview点击
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AreaListActivity.this,
						SchoolListActivity.class);
				// position is looked up in list, the same object that was passed to
				// adapter.setList.
				intent.putExtra("code", list.get(position).getCode());
				intent.putExtra("name", list.get(position).getName());
				startActivityForNew(intent);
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
