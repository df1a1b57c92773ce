/*
 * Lets the user pick the province where their school is. It requests the area list with the
 * argument "0", fills the adapter with the returned areas, and opens CityListActivity for the
 * tapped province, passing its code and name. list stays null until a non-empty response arrives.
 */
package com.lanvora.shouji.student.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
 * 类名：ProvinceListActivity
 * 功能描述： 选择学校所在省份
 *
 */
public class ProvinceListActivity extends BaseActivity implements View.OnClickListener {

	private ListView listview;
	private ProvinceAdapter adapter;
	private FrameLayout container_rl;
	/**
	 * Shared between the response callback and the click listener. A row's position is used
	 * directly as an index, since this is a plain ListView.
	 */
	private ArrayList<AreaModel> list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_list);
		findViewById(R.id.title_ib_left).setOnClickListener(this);
		findViewById(R.id.title_ib_right).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_tv_text)).setText("学校所在地");
		listview = (ListView) findViewById(R.id.province_list_listview);
		adapter = new ProvinceAdapter(this);
		listview.setAdapter(adapter);
		container_rl = (FrameLayout) findViewById(R.id.container_rl_id);

		QGHttpRequest.getInstance().GetSchoolAreaRequest(this, "0", new QGHttpHandler<AreaAndSchoolModel>(this, container_rl) {

			@Override
			public void onGetDataSuccess(AreaAndSchoolModel data) {
				// A null or empty response leaves list and the adapter unchanged.
				if (data != null && data.getArea().size()>0){
					list = data.getArea();
					adapter.setList(list);
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ProvinceListActivity.this,CityListActivity.class);
				// The code and name travel as the extras "code" and "name".
				intent.putExtra("code", list.get(position).getCode());
				intent.putExtra("name", list.get(position).getName());
				startActivityForNew(intent);
			}
		});
		
	};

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
